package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend server, which is not in the repo. It listens on 127.0.0.1
 * port 80 (the hosts file stubs/hosts points every host the app names here) and serves the paths
 * the app's ApiClient posts to, answering from the data files in stubs/data and from the
 * request's parameters. State (sessions, users, SMS codes) lives in memory from the start.
 */
public final class BackendServer {

    interface Route {
        Object answer(Request request);
    }

    /** One user account: a device's own, or one registered by phone. */
    static final class User {
        String uCode;
        String phone;
        String password;
        String deviceId;
    }

    /** A session from the auth call: the device and app it was made for. */
    static final class Session {
        final String deviceId;
        final String channel;
        final String apkType;

        Session(String deviceId, String channel, String apkType) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.apkType = apkType;
        }
    }

    static final class Request {
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        final String sessionId;
        String setCookie;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = cookie == null ? null : Pattern.compile("JSESSIONID\\s*=\\s*([^;\\s]+)").matcher(cookie);
            String id = m != null && m.find() ? m.group(1) : params.get("Cookie");
            sessionId = id == null || id.isEmpty() || "null".equals(id) ? null : id;
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The path's segments after the route's own path. */
        String[] tail(String routePath) {
            String rest = path.substring(routePath.length());
            return rest.replaceAll("^/+|/+$", "").split("/+");
        }
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();

    private static HttpServer server;
    private static String dataDir;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static int nextUCode;

    static {
        ROUTES.put("/ott/auth/v2", BackendServer::auth);
        ROUTES.put("/ott/user/u/login", BackendServer::login);
        ROUTES.put("/ott/user/u/sendVerifyCode", BackendServer::sendVerifyCode);
        ROUTES.put("/ott/user/u/register", BackendServer::register);
        ROUTES.put("/ott/user/u/findPassword", BackendServer::findPassword);
    }

    private BackendServer() {
    }

    /** Starts the server once a JVM; data from the folder named by -Dbackend.data, else stubs/data. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        dataDir = System.getProperty("backend.data", "stubs/data");
        List<User> seeded = readData("users.json", new TypeToken<List<User>>() { }.getType());
        for (User user : seeded) {
            users.put(user.uCode, user);
            nextUCode = Math.max(nextUCode, Integer.parseInt(user.uCode) + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", BackendServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        log("listening on 127.0.0.1:80, data from " + dataDir);
    }

    /** The last SMS code sent to a phone number, or null: what a person would read on the phone. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Map.Entry<String, Route> route = route(request.path);
            if (route == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Object answer;
                synchronized (BackendServer.class) {
                    answer = route.getValue().answer(request);
                }
                body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                if (request.setCookie != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", request.setCookie);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map.Entry<String, Route> route(String path) {
        Map.Entry<String, Route> best = null;
        for (Map.Entry<String, Route> entry : ROUTES.entrySet()) {
            String key = entry.getKey();
            if ((path.equals(key) || path.startsWith(key + "/"))
                    && (best == null || key.length() > best.getKey().length())) {
                best = entry;
            }
        }
        return best;
    }

    // ---- session and accounts ----

    /** /ott/auth/v2/{deviceId}/{channel}/{apkType}: a session for the device, in the JSESSIONID cookie. */
    private static Object auth(Request request) {
        String[] tail = request.tail("/ott/auth/v2");
        if (tail.length < 3 || tail[0].isEmpty()) {
            return reply("1000", "设备信息不全");
        }
        String id = request.sessionId != null && sessions.containsKey(request.sessionId)
                ? request.sessionId : UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, new Session(tail[0], tail[1], tail[2]));
        if (deviceUser(tail[0]) == null) {
            User user = new User();
            user.uCode = String.valueOf(nextUCode++);
            user.deviceId = tail[0];
            users.put(user.uCode, user);
        }
        request.setCookie = "JSESSIONID=" + id + "; Path=/";
        return reply("0000", "ok");
    }

    private static Object login(Request request) {
        User user = phoneUser(request.param("phone"));
        if (user == null || !user.password.equals(request.param("password"))) {
            return reply("1001", "手机号或密码错误");
        }
        bindDevice(request, user);
        return reply("200", "登录成功");
    }

    /** model "0": a code to register a new number; "1": a code to recover a registered one's password. */
    private static Object sendVerifyCode(Request request) {
        String phone = request.param("phone");
        boolean registered = phoneUser(phone) != null;
        if ("0".equals(request.param("model")) && registered) {
            return reply("1002", "该手机号已注册");
        }
        if ("1".equals(request.param("model")) && !registered) {
            return reply("1003", "该手机号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": verification code " + code);
        return reply("0000", "验证码已发送");
    }

    private static Object register(Request request) {
        String phone = request.param("phone");
        if (!checkCode(request)) {
            return reply("1004", "验证码错误");
        }
        if (phoneUser(phone) != null) {
            return reply("1002", "该手机号已注册");
        }
        User user = new User();
        user.uCode = String.valueOf(nextUCode++);
        user.phone = phone;
        user.password = request.param("password");
        users.put(user.uCode, user);
        bindDevice(request, user);
        return reply("200", "注册成功");
    }

    private static Object findPassword(Request request) {
        User user = phoneUser(request.param("phone"));
        if (!checkCode(request) || user == null) {
            return reply("1004", "验证码错误");
        }
        user.password = request.param("password");
        bindDevice(request, user);
        return reply("200", "密码已重置");
    }

    /** A code is good once, for the number it was sent to. */
    private static boolean checkCode(Request request) {
        String sent = smsCodes.get(request.param("phone"));
        if (sent == null || !sent.equals(request.param("code"))) {
            return false;
        }
        smsCodes.remove(request.param("phone"));
        return true;
    }

    /** With a session, the device it was made for now belongs to the account. */
    private static void bindDevice(Request request, User user) {
        Session session = request.sessionId == null ? null : sessions.get(request.sessionId);
        if (session == null) {
            return;
        }
        User old = deviceUser(session.deviceId);
        if (old != null && old != user) {
            old.deviceId = null;
        }
        user.deviceId = session.deviceId;
    }

    private static User phoneUser(String phone) {
        for (User user : users.values()) {
            if (phone.length() > 0 && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private static User deviceUser(String deviceId) {
        for (User user : users.values()) {
            if (deviceId.equals(user.deviceId)) {
                return user;
            }
        }
        return null;
    }

    // ---- helpers ----

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static <T> T readData(String name, java.lang.reflect.Type type) throws IOException {
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(dataDir + "/" + name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
