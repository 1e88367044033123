/*
 * Part of the backend stand-in (see StubServer): logging in to api/wlpt and to fss, the
 * credential checks later requests go through, agreements, and uploads.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthRoutes {
    public static final String DRIVER_ROLE = "c15936986fe34dc18d64ff4aef92e201";
    private final StubServer server;
    private final Store store;

    AuthRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("api/wlpt/user/login", this::login);
        server.route("fss/login", this::fssLogin);
        server.route("api/wlpt/agreement/getAgreement", this::agreement);
        server.route("api/common/upload", this::upload);
        server.route("upload/*", r -> store.upload(r.rest));
    }

    /**
     * The account that api/wlpt's USERNAME and PASSWORD (the MD5 the app sends) name, or null.
     */
    public static Map<String, Object> wlptUser(Store store, Request r) {
        Map<String, Object> user = store.find("users", "Phone", r.param("USERNAME"));
        if (user != null && r.param("PASSWORD") != null && r.param("PASSWORD").equals(user.get("PASSWORD"))) {
            return user;
        }
        return null;
    }

    /** the fss account of the "Authorization: Bearer token" header, or null */
    public static Map<String, Object> fssUser(Store store, Request r) {
        String header = r.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return store.tokenUser(header.substring("Bearer ".length()));
    }

    /** the row without its secrets: the passwords */
    public static Map<String, Object> withoutSecrets(Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        copy.remove("PASSWORD");
        copy.remove("PAYMENT_PASSWORD");
        copy.remove("password");
        return copy;
    }

    private Object login(Request r) {
        Map<String, Object> user = wlptUser(store, r);
        if (user == null) {
            return Envelope.wlptFail("账号或密码错误，请重新输入");
        }
        return Envelope.wlpt(withoutSecrets(user));
    }

    /**
     * fss takes its own password (LoginActivity sends it), or the account's platform password
     * (FillverificationCodeActivity sends the one it logged in to the platform with)
     */
    private Object fssLogin(Request r) {
        Map<String, Object> account = store.find("fssUsers", "userName", r.param("username"));
        Map<String, Object> platform = store.find("users", "Phone", r.param("username"));
        String password = r.param("password");
        if (account == null || !String.valueOf(account.get("password")).equals(password)
                && (platform == null || !String.valueOf(platform.get("PASSWORD")).equals(password))) {
            return Envelope.fss(500, "用户不存在/密码错误", null);
        }
        Map<String, Object> answer = Envelope.fss(200, "操作成功", null);
        answer.put("token", store.newToken(account));
        return answer;
    }

    private Object agreement(Request r) {
        Map<String, Object> agreement = store.find("agreements", "CODE", r.param("CODE"));
        if (agreement == null) {
            return Envelope.wlptFail("协议不存在");
        }
        return Envelope.wlpt(agreement);
    }

    /** stores each uploaded file; answers their stored names, served back under upload/ */
    private Object upload(Request r) {
        List<Map<String, Object>> saved = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("FIELDNAME", file.getKey());
            item.put("RAWNAME", file.getKey());
            item.put("FILENAME", store.saveUpload(r.fileNames.get(file.getKey()), file.getValue()));
            saved.add(item);
        }
        if (saved.isEmpty()) {
            return Envelope.wlptFail("没有上传文件");
        }
        return Envelope.wlpt(saved);
    }
}
