/*
 * Stand-in for the logistics platform's HTTP backends (server_url: api/wlpt and api/common,
 * fss_server_url, lfs_server_url, server_imgurl), which cannot be had here. One small program on
 * 127.0.0.1, its port taken from the app's own string resource server_url, its data kept in memory
 * and seeded from the JSON files in stubs/server/data. Every answer is computed from the request
 * and that data, in the envelopes the app parses. Each area of the app adds its routes in a class
 * of its own, registered in the constructor.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** where the ports are set: the app's string resources server_url, fss_server_url, lfs_server_url */
    public static final Path SETTINGS = Paths.get("src/main/res/values/strings.xml");
    public static final Path DATA = Paths.get("stubs/server/data");
    static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public final Store store;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** the address of each request, path and query, as an HTTP server's access log keeps it */
    public final List<String> accessLog = java.util.Collections.synchronizedList(new ArrayList<>());

    public StubServer(Set<Integer> ports) throws IOException {
        store = new Store(DATA);
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::dispatch);
            servers.add(server);
        }
        new AuthRoutes(this).register();
        new AccountRoutes(this).register();
        new LineRoutes(this).register();
        new AdvanceRoutes(this).register();
        new StatementRoutes(this).register(); // ahead of WaybillRoutes: fsspya/waybill/getList before fsspya/waybill/*
        new WaybillRoutes(this).register();
        new MineRoutes(this).register();
        new TaskRoutes(this).register();
        new HomeRoutes(this).register();
    }

    /** the ports of the backends' addresses in the app's strings.xml */
    public static Set<Integer> configuredPorts() throws IOException {
        String xml = new String(Files.readAllBytes(SETTINGS), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"(server_url|fss_server_url|lfs_server_url)\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(xml);
        Set<Integer> ports = new TreeSet<>();
        while (m.find()) {
            ports.add(Integer.parseInt(m.group(2)));
        }
        if (ports.isEmpty()) {
            throw new IOException("no backend address with a port in " + SETTINGS);
        }
        return ports;
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer(configuredPorts());
        for (HttpServer server : s.servers) {
            server.start();
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /**
     * A route by its path after the host, without a leading slash and query: "api/wlpt/user/login".
     * A trailing "*" matches any rest of the path, which the handler reads from Request.rest.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * The credential check every request goes through, as HttpRequestHelper relies on it: api/wlpt
     * requests name the account by USERNAME and PASSWORD, fss and lfs ones by the bearer token of
     * the fss login; the requests made before logging in are open.
     */
    private boolean authorized(String path, Request request) {
        if (path.startsWith("api/wlpt/")) {
            return isOpen(path) || AuthRoutes.wlptUser(store, request) != null;
        }
        if (path.startsWith("fss/") || path.startsWith("lfs/")) {
            return isOpen(path) || AuthRoutes.fssUser(store, request) != null;
        }
        return true;
    }

    private static boolean isOpen(String path) {
        return OPEN.contains(path) || OPEN.stream().anyMatch(p -> p.endsWith("*") && path.startsWith(p.substring(0, p.length() - 1)));
    }

    /**
     * the routes open without credentials: those HttpRequestHelper lets go without them, the logins,
     * and those the app calls without them (added by the route classes; a trailing "*" opens a prefix)
     */
    public static final java.util.Set<String> OPEN = new java.util.HashSet<>(java.util.Arrays.asList(
            "api/wlpt/user/login", "fss/login", "api/wlpt/user/reg", "api/wlpt/sms/sendRegVerCode",
            "api/wlpt/user/forgetPassWord", "api/wlpt/user/forgetPaymentPassWord",
            "api/wlpt/sms/sendFindPwdVerCode", "api/wlpt/agreement/getAgreement",
            "api/wlpt/cdscartype/getCdsCarTypeList", "api/wlpt/park/listAll", "api/wlpt/company/listAll"));

    private Object answer(String path, Request request) throws Exception {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String key = route.getKey();
            boolean prefix = key.endsWith("*");
            String base = prefix ? key.substring(0, key.length() - 1) : key;
            if (prefix ? path.startsWith(base) : path.equals(base)) {
                request.rest = path.substring(base.length());
                return route.getValue().handle(request);
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        accessLog.add(exchange.getRequestURI().toString());
        byte[] out;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Request request = new Request(exchange);
            Object answer = authorized(path, request) ? answer(path, request) : Envelope.unauthorized();
            if (answer == null) {
                status = 404;
                answer = Envelope.fss(404, "no such route: " + path, null);
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = new String(out, 0, Math.min(out.length, 15), StandardCharsets.UTF_8).equals("<!DOCTYPE html>")
                        ? "text/html;charset=UTF-8" : "application/octet-stream";
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("[stub] " + exchange.getRequestMethod() + " /" + path + " " + request.params + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(Envelope.fss(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stub] backends on 127.0.0.1, ports " + configuredPorts());
    }
}
