/*
 * Part of the backend stand-in (see StubServer): the data, kept in memory. Tables of rows are
 * seeded from the JSON files in stubs/server/data (each file an object of table name to rows);
 * beside them the store keeps the SMS codes sent, the login tokens and the uploaded files (seeded
 * from stubs/server/data/upload).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Store {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 1000;

    Store(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                Map<String, List<Map<String, Object>>> data = GSON.fromJson(
                        new String(Files.readAllBytes(file), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
                for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
                    table(e.getKey()).addAll(e.getValue());
                }
            }
        }
        // the photos that the seed data names, served back under upload/ as uploaded ones are
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.resolve("upload"))) {
            for (Path file : files) {
                uploads.put(file.getFileName().toString(), Files.readAllBytes(file));
            }
        }
    }

    /** the rows of a table, created empty when missing */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** the rows whose column equals the value, compared as text */
    public synchronized List<Map<String, Object>> where(String table, String column, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (Objects.equals(text(row.get(column)), text(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** the first row whose column equals the value, or null */
    public synchronized Map<String, Object> find(String table, String column, Object value) {
        List<Map<String, Object>> rows = where(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** a new six-digit code for the phone and purpose, printed to the log in place of the SMS */
    public synchronized String sendSmsCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("[sms] " + purpose + " code for " + phone + ": " + code);
        return code;
    }

    /** whether the code is the one last sent for the phone and purpose; a code is good once */
    public synchronized boolean checkSmsCode(String phone, String purpose, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.equals(smsCodes.get(key))) {
            smsCodes.remove(key);
            return true;
        }
        return false;
    }

    public synchronized String newToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public synchronized Map<String, Object> tokenUser(String token) {
        return tokens.get(token);
    }

    public synchronized String saveUpload(String originalName, byte[] content) {
        String ext = originalName != null && originalName.contains(".") ? originalName.substring(originalName.lastIndexOf('.')) : "";
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        uploads.put(name, content);
        return name;
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    public static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
