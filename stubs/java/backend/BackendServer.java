/*
 * Answers the app's HTTP and HTTPS requests on the loopback address from one in-memory state,
 * which load() reads once from JSON data files and which survives a stop() followed by start().
 * serve() turns each exchange into a Request, holding the query and form parameters, the body, and
 * a session id taken from the JSESSIONID cookie or else a Cookie parameter. It then picks the
 * route whose key is the longest prefix of the path ending at a segment boundary, and runs that
 * route while holding the class lock, so all routes share the maps and lists without other
 * locking. A route that answers with bytes is sent as a picture, a String as it is, and anything
 * else as Gson JSON; a RuntimeException becomes a 500 whose body is the exception's text. Sessions
 * made by the auth call tie a device to a user, and most user routes reach that user through the
 * session, while an order becomes paid only through markPaid; the SDK routes' calls are AES-sealed
 * with a key for each package and hex-encoded both ways.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend server, which is not in the repo. It listens on 127.0.0.1
 * port 80 (the hosts file stubs/hosts points every host the app names here) and serves the paths
 * the app's ApiClient and PaymentApi post to, answering from the data files in stubs/data and
 * from the request's parameters. State (sessions, users, SMS codes, orders, used cards, sign-ins, watch
 * records) lives in memory from the start. Orders stay unpaid: only a test's own call of markPaid
 * pays one. Pictures under /upload/ are plain placeholders of one colour (those of buttons with
 * the word their address names), QR codes real ones made with zxing. The videos' addresses
 * (http://media.example/video/...) are not served: the players under Robolectric don't read them.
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
        String pName = "";
        String pEndTime = "";
        String is_order = "false";
        String market_type = "";
        String privilege = "";
        String bg_pic = "";
        final List<String> signDays = new ArrayList<String>();
        final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    }

    /** An order for a package, paid only by a test's call of markPaid. */
    static final class Order {
        String orderId;
        String orderCode;
        String productId;
        String productName;
        String orderPrice;
        String deadline;
        String apkType;
        String channelType;
        String uCode;
        boolean paid;
        long paidAt;
        boolean renewalStopped;
    }

    /** A card whose number and password exchange, once, for a package's days. */
    static final class Card {
        String cardCode;
        String cardPassword;
        String pName;
        String days;
        boolean used;
    }

    /** An account of the bundled SDK's server: a device's own (named by its MAC) or a phone's. */
    static final class FunAccount {
        String accountName;
        String accountId;
        String password;
        String token;
        String gameLoginId;
        String gamePwd;
    }

    /** An order at the ShaFa pay server; paid once the app's order it passes on is paid. */
    static final class ShafaOrder {
        String orderNo;
        String appKey;
        String name;
        double price;
        int quantity;
        String appOrderCode;
        String time;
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
        final String body;
        final Map<String, String> params = new HashMap<String, String>();
        final String sessionId;
        String setCookie;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parseForm(body.startsWith("{") ? null : body);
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
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();

    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static String dataDir;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static List<Card> cards;
    private static final List<String> reports = new ArrayList<String>();
    private static final Map<String, Integer> calls = new HashMap<String, Integer>();
    private static JsonObject prices;
    private static JsonObject channels;
    private static JsonObject promos;
    private static JsonObject configs;
    private static JsonObject topics;
    private static JsonObject videos;
    private static JsonObject compositions;
    private static JsonObject exams;
    private static JsonObject exercises;
    private static JsonObject english;
    private static JsonObject site;
    private static JsonObject homes;
    private static JsonObject sdk;
    private static final Map<String, ShafaOrder> shafaOrders = new LinkedHashMap<String, ShafaOrder>();
    private static final Map<String, FunAccount> funAccounts = new LinkedHashMap<String, FunAccount>();
    private static int nextFunId = 1;
    private static int nextUCode;

    static {
        ROUTES.put("/ott/auth/v2", BackendServer::auth);
        ROUTES.put("/ott/user/u/login", BackendServer::login);
        ROUTES.put("/ott/user/u/sendVerifyCode", BackendServer::sendVerifyCode);
        ROUTES.put("/ott/user/u/register", BackendServer::register);
        ROUTES.put("/ott/user/u/findPassword", BackendServer::findPassword);
        ROUTES.put("/ott/user/u/info", BackendServer::userInfo);
        ROUTES.put("/ott/user/u/signList", BackendServer::signList);
        ROUTES.put("/ott/user/u/signIn", BackendServer::signIn);
        ROUTES.put("/ott/user/u/logout", BackendServer::logout);
        ROUTES.put("/ott/user/u/resendSms", BackendServer::resendSms);
        ROUTES.put("/ott/user/u/score", BackendServer::report);
        ROUTES.put("/ott/user/u/orderRecord", BackendServer::orderRecord);
        ROUTES.put("/ott/user/video", BackendServer::lookRecords);
        ROUTES.put("/ott/user/video/record", BackendServer::saveRecord);
        ROUTES.put("/ott/video", BackendServer::videoInfo);
        ROUTES.put("/ott/video/auth", BackendServer::videoAuth);
        ROUTES.put("/ott/logs/play", BackendServer::report);
        ROUTES.put("/ott/config", BackendServer::configs);
        ROUTES.put("/ott/config/configList", BackendServer::configList);
        ROUTES.put("/ott/topics/info", BackendServer::topicInfo);
        ROUTES.put("/ott/topics/ztgroup", BackendServer::topicGroups);
        ROUTES.put("/ott/topics/group_list", BackendServer::groupsOfType);
        ROUTES.put("/ott/topics/menu", BackendServer::topicMenus);
        ROUTES.put("/ott/topics/course", BackendServer::courses);
        ROUTES.put("/ott/topics/day21", BackendServer::day21Logs);
        ROUTES.put("/ott/tree", BackendServer::compositionTree);
        ROUTES.put("/ott/tree/page", BackendServer::articles);
        ROUTES.put("/ott/exam", BackendServer::tests);
        ROUTES.put("/ott/exam/page", BackendServer::exercisePage);
        ROUTES.put("/ott/exam/answer", BackendServer::exerciseAnswers);
        ROUTES.put("/ott/t", BackendServer::englishWords);
        ROUTES.put("/ott/comm/connect", BackendServer::connect);
        ROUTES.put("/ott/comm/signShow", request -> icon(switchValue("signShow")));
        ROUTES.put("/ott/comm/icon", request -> icon(switchValue(request.param("key"))));
        ROUTES.put("/ott/comm/skins", BackendServer::skins);
        ROUTES.put("/ott/dbad", BackendServer::adConfig);
        ROUTES.put("/ott/stat", request -> forChannel(site.getAsJsonObject("stat"), request.param("channelType")));
        ROUTES.put("/ott/act/adApk", BackendServer::adApk);
        ROUTES.put("/ott/product/setPriceList", BackendServer::priceList);
        ROUTES.put("/ott/product/createOrder", BackendServer::createOrder);
        ROUTES.put("/ott/product/qrCode", BackendServer::orderQrCode);
        ROUTES.put("/ott/product/qr", request -> qrImage("http://api.example/ott/pay/" + request.tail("/ott/product/qr")[0]));
        ROUTES.put("/ott/product/orderStatus", request -> result(paid(request.param("orderId")) ? 1 : 0));
        ROUTES.put("/ott/product/funOrderStatus", request -> result(paid(request.param("orderCode")) ? "0000" : "10001"));
        ROUTES.put("/ott/product/bestvPayResult", BackendServer::bestvPayResult);
        ROUTES.put("/ott/product/cashToken", BackendServer::cashToken);
        ROUTES.put("/ott/product/funLogin", BackendServer::report);
        ROUTES.put("/ott/product/exchangeCard", BackendServer::exchangeCard);
        ROUTES.put("/ott/product/monthlyOrder", BackendServer::monthlyOrder);
        ROUTES.put("/ott/product/cancelMonthlyOrder", BackendServer::cancelMonthlyOrder);
        ROUTES.put("/ott/logs/payLog", BackendServer::report);
        ROUTES.put("/ott/logs/order", BackendServer::report);
        ROUTES.put("/ott/act/info", BackendServer::promotion);
        ROUTES.put("/ott/act/qrCode", BackendServer::promotionQrCode);
        ROUTES.put("/ott/act/qr", request -> qrImage("http://api.example/ott/act/join/" + request.tail("/ott/act/qr")[0]));
        ROUTES.put("/ott/act/phone", BackendServer::report);
        ROUTES.put("/ott/config/subject", BackendServer::englishSubject);
        ROUTES.put("/ott/topics/course/kind", BackendServer::kindCourses);
        ROUTES.put("/ott/config/video", BackendServer::homeVideo);
        ROUTES.put("/upload", BackendServer::placeholder);
        // The bundled account and pay SDK's server (https://api.example) and its device login.
        ROUTES.put("/app/v1/key", BackendServer::sdkKey);
        ROUTES.put("/app/v1/mac/register", request -> sdkCall(request, BackendServer::sdkMacRegister));
        ROUTES.put("/app/v1/phone/register", request -> sdkCall(request, BackendServer::sdkPhoneRegister));
        ROUTES.put("/app/v1/account/login", request -> sdkCall(request, BackendServer::sdkAccountLogin));
        ROUTES.put("/app/v1/phone/funcode", request -> sdkCall(request, BackendServer::sdkFunCode));
        ROUTES.put("/app/v1/phone/registered", request -> sdkCall(request, BackendServer::sdkRegistered));
        ROUTES.put("/app/v1/phone/resetpwd", request -> sdkCall(request, BackendServer::sdkResetPassword));
        ROUTES.put("/app/v1/phone/sendcode", request -> sdkCall(request, BackendServer::sdkSendCode));
        ROUTES.put("/app/v1/mac/transfer/phone", request -> sdkCall(request, BackendServer::sdkTransfer));
        ROUTES.put("/app/v1/pay/order", request -> sdkCall(request, BackendServer::sdkPayOrder));
        ROUTES.put("/app/v1/sdk/pay/status", BackendServer::sdkPayStatus);
        ROUTES.put("/api/gateway/getGateway", BackendServer::sdkGateways);
        ROUTES.put("/api/account/login", BackendServer::sdkDeviceLogin);
        // The ShaFa pay SDK's server (https://pay.ixvevio.example).
        ROUTES.put("/order/create", BackendServer::shafaCreateOrder);
        ROUTES.put("/order/detail", BackendServer::shafaOrderDetail);
        // The BesTV app-pay SDK's report server (http://pay.lanvezo.example/report/...).
        ROUTES.put("/report", BackendServer::report);
    }

    private BackendServer() {
    }

    /** Starts the server once a JVM; data from the folder named by -Dbackend.data, else stubs/data. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (dataDir == null) {
            load();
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
        startHttps();
    }

    /** Reads the data, once a JVM: a restart after stop() keeps the state the server had. */
    private static void load() throws IOException {
        dataDir = System.getProperty("backend.data", "stubs/data");
        List<User> seeded = readData("users.json", new TypeToken<List<User>>() { }.getType());
        for (User user : seeded) {
            users.put(user.uCode, user);
            nextUCode = Math.max(nextUCode, Integer.parseInt(user.uCode) + 1);
        }
        prices = readData("prices.json", JsonObject.class);
        cards = readData("cards.json", new TypeToken<List<Card>>() { }.getType());
        channels = readData("channels.json", JsonObject.class);
        promos = readData("promos.json", JsonObject.class);
        configs = readData("configs.json", JsonObject.class);
        topics = readData("topics.json", JsonObject.class);
        videos = readData("videos.json", JsonObject.class);
        compositions = readData("compositions.json", JsonObject.class);
        exams = readData("exams.json", JsonObject.class);
        exercises = readData("exercises.json", JsonObject.class);
        english = readData("english.json", JsonObject.class);
        site = readData("site.json", JsonObject.class);
        // The English-words, kangaroo and international class homes: their configs, topics, videos and
        // word lists join those above; their subjects and home videos are their own.
        homes = readData("homes.json", JsonObject.class);
        join(configs, homes.getAsJsonObject("configs"));
        join(topics, homes.getAsJsonObject("topics"));
        join(videos, homes.getAsJsonObject("videos"));
        join(english, homes.getAsJsonObject("words"));
        sdk = readData("sdk.json", JsonObject.class);
    }

    /**
     * Stops answering, as a server that is down (tests only): connections are refused until
     * start() is called again.
     */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
        if (httpsServer != null) {
            httpsServer.stop(0);
            httpsServer = null;
        }
    }

    /**
     * The same paths over https on port 443, for the SDKs whose hosts are https. Its key and
     * certificate (for api.example) are in the store that the JVM is told to trust
     * (-Djavax.net.ssl.trustStore, stubs/tls/backend.p12).
     */
    private static void startHttps() throws IOException {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            log("no javax.net.ssl.trustStore given: https not served");
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            // Sets up the JDK's TLS tables now, before Robolectric puts its own security provider
            // first, with which they can't be set up.
            ssl.createSSLEngine();
            httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        httpsServer.createContext("/", BackendServer::serve);
        httpsServer.setExecutor(server.getExecutor());
        httpsServer.start();
        log("listening on 127.0.0.1:443 (https)");
    }

    /** The last SMS code sent to a phone number, or null: what a person would read on the phone. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Marks an order paid, by its id or code, as the channel's payment would: for tests only. Its
     * user becomes a member of the package until its days are over.
     */
    public static synchronized void markPaid(String orderIdOrCode) {
        Order order = order(orderIdOrCode);
        order.paid = true;
        order.paidAt = System.currentTimeMillis();
        User user = users.get(order.uCode);
        grant(user, order.productName, order.deadline);
        log("order " + order.orderId + " paid: user " + user.uCode + " is a member until " + user.pEndTime);
    }

    /** The user becomes a member of the package for its days more than the membership it has. */
    private static void grant(User user, String productName, String days) {
        long from = Math.max(System.currentTimeMillis(), user.pEndTime.isEmpty() ? 0 : time(user.pEndTime));
        user.pEndTime = new SimpleDateFormat(TIME).format(new Date(from + Long.parseLong(days) * DAY));
        user.pName = productName;
        user.is_order = "true";
    }

    /** How many requests for a path were answered (or failed) so far. */
    public static synchronized int calls(String path) {
        return calls.getOrDefault(path, 0);
    }

    /** The id of the newest order. */
    public static synchronized String lastOrderId() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).orderId;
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
                    calls.merge(request.path, 1, Integer::sum);
                    answer = route.getValue().answer(request);
                }
                if (answer instanceof byte[]) {
                    body = (byte[]) answer;
                    type = request.path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                } else {
                    body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                }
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
            newDeviceUser(tail[0]);
        }
        request.setCookie = "JSESSIONID=" + id + "; Path=/";
        return reply("0000", "ok");
    }

    /** A user of the device's own, with no account. */
    private static void newDeviceUser(String deviceId) {
        User user = new User();
        user.uCode = String.valueOf(nextUCode++);
        user.deviceId = deviceId;
        users.put(user.uCode, user);
    }

    /** The session's device leaves the account it logged in to, and has a user of its own again. */
    private static Object logout(Request request) {
        Session session = session(request);
        if (session == null) {
            return unlogined();
        }
        User user = deviceUser(session.deviceId);
        if (user != null && user.phone != null) {
            user.deviceId = null;
            newDeviceUser(session.deviceId);
        }
        return reply("0000", "已退出登录");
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

    // ---- user info ----

    private static Session session(Request request) {
        return request.sessionId == null ? null : sessions.get(request.sessionId);
    }

    /**
     * The session's device's user; a dictionary name in the path changes nothing here. The market
     * type (with its discount and picture) is the channel's offer to users who are not members.
     */
    private static Object userInfo(Request request) {
        Session session = session(request);
        if (session == null) {
            return unlogined();
        }
        User user = deviceUser(session.deviceId);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("uCode", user.uCode);
        info.put("uPhoneNum", user.phone == null ? "" : user.phone);
        info.put("pName", user.pName);
        info.put("pEndTime", user.pEndTime);
        info.put("is_order", user.is_order);
        // A user who is not a member gets the offer of the session's channel, if it has one.
        JsonObject market = site.getAsJsonObject("market");
        JsonObject offer = member(user) || !market.has(session.channel) ? null : market.getAsJsonObject(session.channel);
        info.put("market_type", offer == null ? user.market_type : offer.get("market_type").getAsString());
        info.put("privilege", offer == null ? user.privilege : offer.get("privilege").getAsString());
        info.put("bg_pic", offer == null ? user.bg_pic : offer.get("bg_pic").getAsString());
        return info;
    }

    private static Object orderRecord(Request request) {
        Session session = session(request);
        if (session == null) {
            return unlogined();
        }
        String uCode = deviceUser(session.deviceId).uCode;
        for (Order order : orders) {
            if (order.paid && order.uCode.equals(uCode) && order.apkType.equals(request.param("apkType"))) {
                return reply("0000", "已订购");
            }
        }
        return reply("1001", "无订购记录");
    }

    /** The session's device's user, or null without a session. */
    private static User sessionUser(Request request) {
        Session session = session(request);
        return session == null ? null : deviceUser(session.deviceId);
    }

    /** A member is a user whose membership ends in the future. */
    private static boolean member(User user) {
        return !user.pEndTime.isEmpty() && time(user.pEndTime) > System.currentTimeMillis();
    }

    /** A member's signing right: its days signed in, its period, whether today is signed, the days left. */
    private static Object signList(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        List<Object> rights = new ArrayList<Object>();
        if (member(user)) {
            long start = System.currentTimeMillis();
            for (Order order : orders) {
                if (order.paid && order.uCode.equals(user.uCode)) {
                    start = Math.min(start, order.paidAt);
                }
            }
            long end = time(user.pEndTime);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Object> right = new LinkedHashMap<String, Object>();
            right.put("sign_day", user.signDays.size());
            right.put("starttime", day.format(new Date(start)));
            right.put("endtime", day.format(new Date(end)));
            right.put("is_sign", user.signDays.contains(day.format(new Date())) ? 1 : 0);
            right.put("remnant_day", (int) ((end - System.currentTimeMillis() + DAY - 1) / DAY));
            rights.add(right);
        }
        return rights;
    }

    private static Object signIn(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        if (!member(user)) {
            return reply("1001", "开通会员后才能打卡");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (user.signDays.contains(today)) {
            return reply("1002", "今天已经打过卡了");
        }
        user.signDays.add(today);
        return reply("0000", "打卡成功，已打卡" + user.signDays.size() + "天");
    }

    /** The tutoring SMS goes to members only; it shows in the server's log. */
    private static Object resendSms(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        String phone = request.param("phone");
        if (phone.isEmpty()) {
            return reply("1001", "请先绑定手机号");
        }
        if (!member(user)) {
            return reply("0002", "开通会员后才能获取辅导短信");
        }
        log("SMS to " + phone + ": 小灰辅导服务已开通，请添加辅导老师微信");
        return reply("0000", "短信已重新发送至" + phone);
    }

    /**
     * The videos a user watched, newest first: the user of the uCode (or of the GET path's last
     * segment).
     */
    private static Object lookRecords(Request request) {
        String uCode = request.param("uCode");
        if (uCode.isEmpty()) {
            uCode = request.tail("/ott/user/video")[0];
        }
        User user = users.get(uCode);
        if (user == null) {
            return uCode.isEmpty() ? unlogined() : new JsonArray();
        }
        return user.records;
    }

    private static Object saveRecord(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        JsonObject course = course(request.param("list_id"));
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("list_id", request.param("list_id"));
        record.put("title", course == null ? "" : course.get("title").getAsString());
        record.put("videoListCourse", request.param("videoListCourse"));
        record.put("type", request.param("type"));
        record.put("grade_name", request.param("grade_name"));
        record.put("group_type", request.param("group_type"));
        record.put("apkType", request.param("apkType"));
        record.put("time", new SimpleDateFormat(TIME).format(new Date()));
        user.records.add(0, record);
        return reply("0000", "ok");
    }

    /** Paid videos are for members: {"result":"true"} for one, "false" for anyone else. */
    private static Object videoAuth(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        return result(member(user) ? "true" : "false");
    }

    private static Object videoInfo(Request request) {
        if (session(request) == null) {
            return unlogined();
        }
        JsonElement video = videos.get(request.param("videoId"));
        return video == null ? reply("1001", "视频不存在") : video;
    }

    // ---- configs, topics, courses, compositions, exams ----

    /**
     * The configs of a type, the channel's own list first ("type@channel"), else the type's; a
     * blank type names the asking app's own list, filed under its apk type.
     */
    private static JsonArray configsOf(Request request) {
        String type = request.param("type").isEmpty() ? request.param("apkType") : request.param("type");
        JsonElement list = configs.get(type + "@" + request.param("channelType"));
        if (list == null) {
            list = configs.get(type);
        }
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static Object configs(Request request) {
        return configsOf(request);
    }

    private static Object configList(Request request) {
        return page(configsOf(request), request.param("pageNo"), request.param("pageSize"));
    }

    private static JsonObject topic(String id) {
        JsonElement node = topics.get(id);
        return node == null ? null : node.getAsJsonObject();
    }

    /** A topic as its template's screen reads it. */
    private static Object topicInfo(Request request) {
        JsonObject node = topic(request.param("ztId"));
        if (node == null) {
            return reply("1001", "专题不存在");
        }
        JsonObject info = node.deepCopy();
        info.remove("groups");
        info.remove("menus");
        info.remove("courses");
        info.addProperty("id", request.param("ztId"));
        return info;
    }

    /** A topic node as a group of its parent: its id, title, pictures, stars and buttons. */
    private static Map<String, Object> ztgroup(String id) {
        JsonObject node = topic(id);
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("zhztinfoid", id);
        group.put("zhztinfo_title", node.get("title").getAsString());
        group.put("kind", node.get("kind").getAsInt());
        for (String key : new String[] {"group_type", "group_title", "picture_small", "book_cover",
                "btn_default", "btn_current", "btn_select"}) {
            if (node.has(key)) {
                group.put(key, node.get(key).getAsString());
            }
        }
        return group;
    }

    /** The topic a request names; a blank id names the asking app's own topic, filed under its apk type. */
    private static JsonObject requestedTopic(Request request) {
        String id = request.param("ztId");
        return topic(id.isEmpty() ? request.param("apkType") : id);
    }

    private static Object topicGroups(Request request) {
        List<Object> groups = new ArrayList<Object>();
        JsonObject node = requestedTopic(request);
        if (node != null && node.has("groups")) {
            for (JsonElement id : node.getAsJsonArray("groups")) {
                groups.add(ztgroup(id.getAsString()));
            }
        }
        return groups;
    }

    private static Object groupsOfType(Request request) {
        List<Object> groups = new ArrayList<Object>();
        for (Map.Entry<String, JsonElement> node : topics.entrySet()) {
            JsonElement type = node.getValue().getAsJsonObject().get("group_type");
            if (type != null && type.getAsString().equals(request.param("group_type"))) {
                groups.add(ztgroup(node.getKey()));
            }
        }
        return groups;
    }

    /** The menus of a topic, by its id or by the menu id a home entry names (the topic's menu_id). */
    private static Object topicMenus(Request request) {
        JsonObject node = request.param("menuId").isEmpty() ? requestedTopic(request) : topic(request.param("ztId"));
        for (Map.Entry<String, JsonElement> entry : topics.entrySet()) {
            JsonElement menuId = entry.getValue().getAsJsonObject().get("menu_id");
            if (node == null && menuId != null && menuId.getAsString().equals(request.param("menuId"))) {
                node = entry.getValue().getAsJsonObject();
            }
        }
        return node == null || !node.has("menus") ? new JsonArray() : node.getAsJsonArray("menus");
    }

    /**
     * A 21-day topic's days, each {"groupLists":{the day},"userLogLists":[{displayorder}]}: the
     * courses of the day the session's user has a watch record of.
     */
    private static Object day21Logs(Request request) {
        User user = sessionUser(request);
        List<Object> days = new ArrayList<Object>();
        JsonObject node = topic(request.param("ztId"));
        if (node == null || !node.has("groups")) {
            return days;
        }
        for (JsonElement id : node.getAsJsonArray("groups")) {
            Map<String, Object> day = new LinkedHashMap<String, Object>();
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("zhztinfoid", id.getAsString());
            group.put("title", topic(id.getAsString()).get("title").getAsString());
            group.put("list_group", topic(id.getAsString()).get("title").getAsString());
            List<Object> logs = new ArrayList<Object>();
            for (JsonObject course : coursesOf(id.getAsString())) {
                for (Map<String, Object> record : user == null ? new ArrayList<Map<String, Object>>() : user.records) {
                    if (course.get("id").getAsString().equals(record.get("list_id")) && course.has("displayorder")) {
                        Map<String, Object> log = new LinkedHashMap<String, Object>();
                        log.put("displayorder", course.get("displayorder").getAsInt());
                        logs.add(log);
                        break;
                    }
                }
            }
            day.put("groupLists", group);
            day.put("userLogLists", logs);
            days.add(day);
        }
        return days;
    }

    /** A topic's courses, each with its topic's id and grade. */
    private static List<JsonObject> coursesOf(String id) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject node = topic(id);
        if (node != null && node.has("courses")) {
            for (JsonElement entry : node.getAsJsonArray("courses")) {
                JsonObject course = entry.getAsJsonObject().deepCopy();
                course.addProperty("zhztinfoid", id);
                course.addProperty("grade", node.getAsJsonObject("grades").get("id").getAsString());
                list.add(course);
            }
        }
        return list;
    }

    /** A course by its id, among all topics. */
    private static JsonObject course(String id) {
        for (String topicId : topics.keySet()) {
            for (JsonObject course : coursesOf(topicId)) {
                if (course.get("id").getAsString().equals(id)) {
                    return course;
                }
            }
        }
        return null;
    }

    /**
     * A page of a topic's courses of a type: "video" ones as they are, "test" ones in groups
     * ({"list":[...]}) by their list_group. A GET of /ott/topics/course/{topic}/{video} answers
     * that one course.
     */
    private static Object courses(Request request) {
        String[] tail = request.tail("/ott/topics/course");
        if (tail.length == 2) {
            for (JsonObject course : coursesOf(tail[0])) {
                if (course.get("sourceid").getAsString().equals(tail[1])) {
                    return course;
                }
            }
            return reply("1001", "课程不存在");
        }
        String type = request.param("type").isEmpty() ? "video" : request.param("type");
        JsonArray items = new JsonArray();
        Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
        for (JsonObject course : coursesOf(request.param("zhztinfoid"))) {
            if (!type.equals(course.get("list_type").getAsString())) {
                continue;
            }
            if ("test".equals(type)) {
                String group = course.has("list_group") ? course.get("list_group").getAsString() : "";
                if (!groups.containsKey(group)) {
                    groups.put(group, new JsonArray());
                    JsonObject entry = new JsonObject();
                    entry.add("list", groups.get(group));
                    items.add(entry);
                }
                groups.get(group).add(course);
            } else {
                items.add(course);
            }
        }
        return page(items, request.param("pageNo"), request.param("pageSize"));
    }

    private static Object compositionTree(Request request) {
        JsonElement tree = compositions.getAsJsonObject("trees").get(request.param("zhztinfoid"));
        return tree == null ? new JsonArray() : tree;
    }

    private static Object articles(Request request) {
        JsonElement list = compositions.getAsJsonObject("articles").get(request.param("treeId"));
        return page(list == null ? new JsonArray() : list.getAsJsonArray(), request.param("pageNo"),
                request.param("pageSize"));
    }

    /** A page of an exercise's questions (without their answers), with the exercise's own params. */
    private static Object exercisePage(Request request) {
        JsonElement exercise = exercises.get(request.param("sourceid"));
        JsonArray questions = new JsonArray();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (exercise != null) {
            for (JsonElement question : exercise.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject shown = question.getAsJsonObject().deepCopy();
                shown.remove("answer");
                questions.add(shown);
            }
            params.put("practicePic", exercise.getAsJsonObject().get("practicePic").getAsString());
            params.put("sourceid", request.param("sourceid"));
        }
        Map<String, Object> answer = page(questions, request.param("pageNo"), request.param("pageSize"));
        answer.put("params", params);
        return answer;
    }

    /** The answers of an exercise's questions, in order: [{"answer"}]. */
    private static Object exerciseAnswers(Request request) {
        JsonArray answers = new JsonArray();
        JsonElement exercise = exercises.get(request.param("sourceid"));
        if (exercise != null) {
            for (JsonElement question : exercise.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject answer = new JsonObject();
                answer.add("answer", question.getAsJsonObject().get("answer"));
                answers.add(answer);
            }
        }
        return answers;
    }

    /** An English course's words and sentences ({"meTestQuestions":[...]}), by the course's id. */
    private static Object englishWords(Request request) {
        JsonElement words = english.get(request.param("listId"));
        return words == null ? reply("1001", "课程不存在") : words;
    }

    private static Object tests(Request request) {
        JsonElement list = exams.get(request.param("examId"));
        return list == null ? new JsonArray() : list;
    }

    /**
     * Page pageNo (from 1) of pageSize items, as {"result":[...]} with its page numbers; a blank
     * size means all.
     */
    private static Map<String, Object> page(JsonArray items, String pageNo, String pageSize) {
        int total = items.size();
        int size = pageSize.matches("0*[1-9]\\d*") ? Integer.parseInt(pageSize) : Math.max(total, 1);
        int pages = Math.max(1, (total + size - 1) / size);
        int no = pageNo.matches("0*[1-9]\\d*") ? Integer.parseInt(pageNo) : 1;
        JsonArray result = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(total, no * size); i++) {
            result.add(items.get(i));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", result);
        answer.put("pageNo", no);
        answer.put("pageSize", size);
        answer.put("totalCount", total);
        answer.put("totalPages", pages);
        answer.put("hasNext", no < pages);
        answer.put("hasPre", no > 1);
        answer.put("nextPage", no < pages ? no + 1 : no);
        answer.put("prePage", no > 1 ? no - 1 : no);
        return answer;
    }

    // ---- the English-words and international class homes ----

    /** An English subject's rows: {"tbList":[{entityId, picture}],"zxList":[...]}. */
    private static Object englishSubject(Request request) {
        JsonElement subject = homes.getAsJsonObject("subjects").get(request.param("entityId"));
        if (subject != null) {
            return subject;
        }
        Map<String, Object> empty = new LinkedHashMap<String, Object>();
        empty.put("tbList", new JsonArray());
        empty.put("zxList", new JsonArray());
        return empty;
    }

    /** A topic's video courses grouped by their kind, in order: [{"kindname","zhztList":[...]}]. */
    private static Object kindCourses(Request request) {
        Map<String, JsonArray> kinds = new LinkedHashMap<String, JsonArray>();
        for (JsonObject course : coursesOf(request.param("zhztinfoid"))) {
            if ("video".equals(course.get("list_type").getAsString())) {
                String kind = course.getAsJsonObject("coursekind").get("kindname").getAsString();
                if (!kinds.containsKey(kind)) {
                    kinds.put(kind, new JsonArray());
                }
                kinds.get(kind).add(course);
            }
        }
        List<Object> answer = new ArrayList<Object>();
        for (Map.Entry<String, JsonArray> kind : kinds.entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("kindname", kind.getKey());
            entry.put("zhztList", kind.getValue());
            answer.add(entry);
        }
        return answer;
    }

    /** A home's promotion video and mini-programs by its type, or {} when it has none. */
    private static Object homeVideo(Request request) {
        JsonElement video = homes.getAsJsonObject("homeVideos").get(request.param("type"));
        return video == null ? new JsonObject() : video;
    }

    // ---- the start: connect check, ad, statistics, switches, skins ----

    /** The server's time (seconds) and the channel's user dictionary ("" for none). */
    private static Object connect(Request request) {
        JsonElement dicname = site.getAsJsonObject("dicnames").get(request.param("channelType"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("date", String.valueOf(System.currentTimeMillis() / 1000));
        answer.put("dicname", dicname == null ? "" : dicname.getAsString());
        return answer;
    }

    /** The channel's entry of a table, else its "default". */
    private static JsonElement forChannel(JsonObject table, String channelType) {
        return table.has(channelType) ? table.get(channelType) : table.get("default");
    }

    private static Object adConfig(Request request) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("showResult", forChannel(site.getAsJsonObject("ad"), request.param("channelType")).getAsString());
        return answer;
    }

    /** The channel's pop-up ad, or an answer without one. */
    private static Object adApk(Request request) {
        JsonObject answer = new JsonObject();
        JsonElement ad = site.getAsJsonObject("adApk").get(request.param("channelType"));
        if (ad != null) {
            answer.add("ottAdApk", ad);
        }
        return answer;
    }

    private static JsonElement switchValue(String key) {
        return site.getAsJsonObject("switches").get(key);
    }

    /** A switch as [{"icon": its value}], or [] when it is not set. */
    private static Object icon(JsonElement value) {
        JsonArray answer = new JsonArray();
        if (value != null) {
            JsonObject entry = new JsonObject();
            entry.add("icon", value);
            answer.add(entry);
        }
        return answer;
    }

    /** The skins other than the one the app has already (skinId). */
    private static Object skins(Request request) {
        JsonArray answer = new JsonArray();
        for (JsonElement skin : site.getAsJsonArray("skins")) {
            if (!skin.getAsJsonObject().get("id").getAsString().equals(request.param("skinId"))) {
                answer.add(skin);
            }
        }
        return answer;
    }

    // ---- prices and orders ----

    /** The packages of the app type, or the default ones. */
    private static JsonArray packages(String apkType) {
        return prices.has(apkType) ? prices.getAsJsonArray(apkType) : prices.getAsJsonArray("default");
    }

    private static Object priceList(Request request) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", packages(request.param("apkType")));
        return answer;
    }

    /** A package by id, among the packages and their sub-packages. */
    private static JsonObject findPackage(String apkType, String id) {
        for (JsonElement entry : packages(apkType)) {
            JsonObject apk = entry.getAsJsonObject().getAsJsonObject("apk");
            if (apk != null && id.equals(apk.get("id").getAsString())) {
                return apk;
            }
            for (JsonElement sub : entry.getAsJsonObject().getAsJsonArray("lists")) {
                if (id.equals(sub.getAsJsonObject().get("id").getAsString())) {
                    return sub.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Object createOrder(Request request) {
        Session session = session(request);
        if (session == null) {
            return unlogined();
        }
        JsonObject apk = findPackage(request.param("apkType"), request.param("apkId"));
        if (apk == null) {
            return reply("1001", "商品不存在");
        }
        Order order = new Order();
        order.orderId = String.valueOf(100001 + orders.size());
        order.orderCode = "PR" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.orderId;
        order.productId = request.param("apkId");
        order.productName = apk.get("setprice_apk_name").getAsString();
        order.deadline = apk.get("deadline").getAsString();
        order.apkType = request.param("apkType");
        order.channelType = request.param("channelType");
        order.uCode = deviceUser(session.deviceId).uCode;
        double price = Double.parseDouble(apk.get("coin").getAsString());
        String privilege = request.param("privilege");
        if (privilege.matches("0?\\.\\d+") && Double.parseDouble(privilege) > 0) {
            price = price * Double.parseDouble(privilege);
        }
        order.orderPrice = String.format("%.2f", price);
        orders.add(order);
        Map<String, Object> answer = reply("0000", "下单成功");
        answer.put("orderId", order.orderId);
        answer.put("orderCode", order.orderCode);
        answer.put("orderPrice", order.orderPrice);
        answer.put("productId", order.productId);
        answer.put("productName", order.productName);
        answer.put("logsID", "L" + order.orderId);
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            if (order.channelType.contains(channel.getKey())) {
                for (Map.Entry<String, JsonElement> field : channel.getValue().getAsJsonObject().entrySet()) {
                    answer.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        log("order " + order.orderId + " (" + order.orderCode + "): " + order.productName + " " + order.orderPrice
                + " on " + order.channelType + ", unpaid");
        return answer;
    }

    /** An order by its id or its code. */
    private static Order order(String idOrCode) {
        for (Order order : orders) {
            if (order.orderId.equals(idOrCode) || order.orderCode.equals(idOrCode)) {
                return order;
            }
        }
        return null;
    }

    private static boolean paid(String idOrCode) {
        Order order = order(idOrCode);
        return order != null && order.paid;
    }

    private static Object orderQrCode(Request request) {
        Order order = order(request.param("orderId"));
        if (order == null) {
            return reply("1001", "订单不存在");
        }
        Map<String, Object> answer = reply("0000", "ok");
        answer.put("oneqr_code_url", "http://api.example/ott/product/qr/" + order.orderCode + ".png");
        return answer;
    }

    private static Object bestvPayResult(Request request) {
        Order order = order(request.param("orderId"));
        if (order == null || !order.paid) {
            return result(0);
        }
        Map<String, Object> answer = result(1);
        answer.put("pay_type", "bestv_ALIPAY#" + order.orderCode);
        return answer;
    }

    /** The user's monthly order: a paid order of the app type on the YunOS channel, still renewed. */
    private static Order monthly(User user, String apkType) {
        Order found = null;
        for (Order order : orders) {
            if (order.paid && !order.renewalStopped && order.uCode.equals(user.uCode)
                    && order.apkType.equals(apkType) && order.channelType.contains("YunOS")) {
                found = order;
            }
        }
        return found;
    }

    private static Object monthlyOrder(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        Order order = monthly(user, request.param("apkType"));
        if (order == null) {
            return reply("1001", "未开通自动续费");
        }
        Map<String, Object> answer = reply("0000", "已开通自动续费");
        answer.put("orderCode", order.orderCode);
        return answer;
    }

    private static Object cancelMonthlyOrder(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        Order order = monthly(user, request.param("apkType"));
        if (order == null) {
            return reply("1001", "没有可取消的自动续费");
        }
        order.renewalStopped = true;
        return reply("0000", "已取消自动续费");
    }

    /** A card's number and password, good once: the session's user gets the card's package. */
    private static Object exchangeCard(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            return unlogined();
        }
        for (Card card : cards) {
            if (!card.used && card.cardCode.equals(request.param("cardCode"))
                    && card.cardPassword.equals(request.param("cardPassword"))) {
                card.used = true;
                grant(user, card.pName, card.days);
                log("card " + card.cardCode + " exchanged: user " + user.uCode + " is a member until " + user.pEndTime);
                return reply("0000", "兑换成功");
            }
        }
        return reply("1001", "卡号无效");
    }

    /** The cashier's token for an order: what the set-top box's own cashier is to charge. */
    private static Object cashToken(Request request) {
        Order order = order(request.param("orderId"));
        if (order == null) {
            return reply("1001", "订单不存在");
        }
        Map<String, Object> token = new LinkedHashMap<String, Object>();
        token.put("cashAmt", order.orderPrice);
        token.put("productName", order.productName);
        token.put("chargingName", order.productName);
        token.put("chargingDuration", order.deadline);
        token.put("partnerId", order.apkType);
        token.put("token", Long.toHexString(RANDOM.nextLong()));
        token.put("packageName", request.param("packageName"));
        token.put("appendAttr", order.orderCode);
        return token;
    }

    /** A report of the client's (a login, a payment it believes done): noted, nothing granted. */
    private static Object report(Request request) {
        reports.add(request.path + " " + request.params);
        log("report " + request.path + " " + request.params.keySet());
        return reply("0000", "ok");
    }

    // ---- promotions ----

    private static Object promotion(Request request) {
        String apkType = request.param("apkType");
        JsonElement act = promos.has(apkType) ? promos.get(apkType) : promos.get("default");
        if (act == null) {
            return result("1001");
        }
        Map<String, Object> answer = result("0000");
        answer.put("activity", act);
        return answer;
    }

    private static Object promotionQrCode(Request request) {
        Map<String, Object> answer = reply("0000", "ok");
        answer.put("oneqr_code_url", "http://api.example/ott/act/qr/" + request.param("activityId") + "_"
                + request.param("uCode") + ".png");
        return answer;
    }

    // ---- pictures ----

    /** A QR code of the text, as a PNG. */
    private static byte[] qrImage(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return encode(image, "png");
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A plain picture of one colour, told apart by its path, for anything under /upload/; one the
     * data gives to a button names it in its address's word parameter, written across it.
     */
    private static Object placeholder(Request request) {
        String name = request.path.toLowerCase();
        if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
            return reply("1001", "no such file");
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (request.path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour);
            }
        }
        String word = request.param("word");
        if (!word.isEmpty()) {
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The machine's fonts have Latin letters, digits and the yuan sign; as large as fits.
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 48);
            int width = graphics.getFontMetrics(font).stringWidth(word);
            graphics.setFont(font.deriveFont(Math.min(48f, 48f * (image.getWidth() - 24) / width)));
            // Black letters on a light colour, white ones on a dark one.
            int light = ((colour >> 16 & 0xFF) * 299 + (colour >> 8 & 0xFF) * 587 + (colour & 0xFF) * 114) / 1000;
            graphics.setColor(light > 150 ? Color.BLACK : Color.WHITE);
            FontMetrics metrics = graphics.getFontMetrics();
            graphics.drawString(word, (image.getWidth() - metrics.stringWidth(word)) / 2,
                    (image.getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
            graphics.dispose();
        }
        return encode(image, name.endsWith(".png") ? "png" : "jpg");
    }

    private static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    private static Map<String, Object> unlogined() {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("unlogined", "请重新登录");
        return answer;
    }

    private static Map<String, Object> result(Object value) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", value);
        return answer;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in milliseconds. */
    private static long time(String text) {
        try {
            return new SimpleDateFormat(TIME).parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the ShaFa pay SDK's server ----

    private static Object shafaCreateOrder(Request request) {
        ShafaOrder order = new ShafaOrder();
        order.orderNo = "SF" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (100 + shafaOrders.size());
        order.appKey = request.param("app_key");
        order.name = request.param("name");
        order.price = Double.parseDouble(request.param("price"));
        order.quantity = Integer.parseInt(request.param("quantity"));
        JsonObject extra = GSON.fromJson(request.param("extra"), JsonObject.class);
        order.appOrderCode = extra != null && extra.has("orderCode") ? extra.get("orderCode").getAsString() : "";
        order.time = new SimpleDateFormat(TIME).format(new Date());
        shafaOrders.put(order.orderNo, order);
        log("ShaFa order " + order.orderNo + " for " + order.appOrderCode + ": " + order.name + " " + order.price
                + ", unpaid");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("order_no", order.orderNo);
        data.put("qr_content", "https://pay.ixvevio.example/order/pay/" + order.orderNo + "?way=" + request.param("way"));
        return shafaReply(0, data);
    }

    private static Object shafaOrderDetail(Request request) {
        ShafaOrder order = shafaOrders.get(request.param("order_no"));
        if (order == null || !order.appKey.equals(request.param("app_key"))) {
            return shafaReply(404, null);
        }
        boolean paid = paid(order.appOrderCode);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("title", order.name);
        data.put("status", paid ? 1 : 0);
        data.put("price_text", paid ? "已支付" : "待支付");
        data.put("order_no", order.orderNo);
        data.put("time", order.time);
        data.put("amount", order.price * order.quantity);
        return shafaReply(0, data);
    }

    private static Map<String, Object> shafaReply(int code, Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("message", code == 0 ? "ok" : "订单不存在");
        reply.put("data", data);
        return reply;
    }

    // ---- the bundled account and pay SDK's server ----

    /**
     * The key the SDK seals its key request's answer with. It is built into the SDK
     * (CryptoUtil.DEFAULT_KEY), where it is blanked, so it is blank here too: that answer can't be
     * sealed, and the request fails (500).
     */
    private static final String SDK_BUILT_IN_KEY = "";

    /** The app's key, handed out by the key request: every other request is sealed with it. */
    private static String sdkAppKey(String packageName) {
        JsonElement key = sdk.getAsJsonObject("appKeys").get(packageName);
        if (key == null) {
            throw new IllegalArgumentException("no app key for " + packageName);
        }
        return key.getAsString();
    }

    private static Object sdkKey(Request request) {
        String answer = GSON.toJson(sdkReply(200, "", sdkAppKey(request.param("appPkgName"))));
        if (SDK_BUILT_IN_KEY.isEmpty()) {
            throw new IllegalStateException("the SDK's built-in key is blank: the app key can't be sealed");
        }
        return hex(aes(javax.crypto.Cipher.ENCRYPT_MODE, SDK_BUILT_IN_KEY, answer.getBytes(StandardCharsets.UTF_8)));
    }

    interface SdkRoute {
        Map<String, Object> answer(JsonObject request, String appKey);
    }

    /** A sealed call: {appPkgName, sign: the request sealed with the app key}; the answer is sealed too. */
    private static Object sdkCall(Request request, SdkRoute route) {
        JsonObject envelope = GSON.fromJson(request.body, JsonObject.class);
        String key = sdkAppKey(envelope.get("appPkgName").getAsString());
        String inner = new String(aes(javax.crypto.Cipher.DECRYPT_MODE, key, unhex(envelope.get("sign").getAsString())),
                StandardCharsets.UTF_8);
        Map<String, Object> answer = route.answer(GSON.fromJson(inner, JsonObject.class), key);
        return hex(aes(javax.crypto.Cipher.ENCRYPT_MODE, key, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, Object> sdkReply(int retCode, String retMsg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("retCode", retCode);
        reply.put("retMsg", retMsg);
        reply.put("data", data == null || data instanceof String ? data : GSON.toJson(data));
        return reply;
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static FunAccount funAccount(String accountName) {
        FunAccount account = new FunAccount();
        account.accountName = accountName;
        account.accountId = String.valueOf(nextFunId++);
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.gameLoginId = "g" + account.accountId;
        account.gamePwd = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        funAccounts.put(accountName, account);
        return account;
    }

    private static Map<String, Object> funData(FunAccount account) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("gameLoginId", account.gameLoginId);
        data.put("gamePwd", account.gamePwd);
        data.put("token", account.token);
        data.put("accountName", account.accountName);
        data.put("accountId", account.accountId);
        return data;
    }

    private static String password(JsonObject request) {
        return new String(java.util.Base64.getMimeDecoder().decode(text(request, "password")), StandardCharsets.UTF_8);
    }

    private static boolean sdkCodeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** The device's own account, by its MAC: 439 when the device is known already. */
    private static Map<String, Object> sdkMacRegister(JsonObject request, String appKey) {
        String mac = text(request, "mac");
        if (funAccounts.containsKey(mac)) {
            return sdkReply(439, "设备已注册", null);
        }
        return sdkReply(200, "", funData(funAccount(mac)));
    }

    private static Map<String, Object> sdkPhoneRegister(JsonObject request, String appKey) {
        String phone = text(request, "accountName");
        if (!sdkCodeOk(phone, text(request, "code"))) {
            return sdkReply(400, "验证码错误", null);
        }
        if (funAccounts.containsKey(phone)) {
            return sdkReply(439, "账号已存在", null);
        }
        FunAccount account = funAccount(phone);
        account.password = password(request);
        return sdkReply(200, "", funData(account));
    }

    /** By password, or by the token the device keeps for the account: 1403 unknown, 1304 wrong. */
    private static Map<String, Object> sdkAccountLogin(JsonObject request, String appKey) {
        FunAccount account = funAccounts.get(text(request, "accountName"));
        if (account == null) {
            return sdkReply(1403, "账号未注册", null);
        }
        boolean ok = request.has("password") ? password(request).equals(account.password)
                : text(request, "token").equals(account.token);
        return ok ? sdkReply(200, "", funData(account)) : sdkReply(1304, "密码错误", null);
    }

    /** A register code; the sign is the MD5 of phone, device, random and the app key. */
    private static Map<String, Object> sdkFunCode(JsonObject request, String appKey) {
        String phone = text(request, "phone");
        String expected = md5(phone + text(request, "account") + text(request, "random") + appKey);
        if (!expected.equals(text(request, "sign"))) {
            return sdkReply(400, "签名错误", null);
        }
        return sdkSendCode(request, appKey);
    }

    private static Map<String, Object> sdkRegistered(JsonObject request, String appKey) {
        return funAccounts.containsKey(text(request, "accountName")) ? sdkReply(439, "账号已存在", null)
                : sdkReply(200, "", null);
    }

    private static Map<String, Object> sdkResetPassword(JsonObject request, String appKey) {
        String phone = text(request, "accountName");
        FunAccount account = funAccounts.get(phone);
        if (account == null) {
            return sdkReply(1403, "账号未注册", null);
        }
        if (!sdkCodeOk(phone, text(request, "code"))) {
            return sdkReply(400, "验证码错误", null);
        }
        account.password = password(request);
        return sdkReply(200, "", funData(account));
    }

    private static Map<String, Object> sdkSendCode(JsonObject request, String appKey) {
        String phone = text(request, "phone");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": verification code " + code);
        return sdkReply(200, "验证码已发送", "");
    }

    /** The device's account moves to the phone number, which gets the password. */
    private static Map<String, Object> sdkTransfer(JsonObject request, String appKey) {
        String phone = text(request, "accountName");
        if (!sdkCodeOk(phone, text(request, "code"))) {
            return sdkReply(400, "验证码错误", null);
        }
        FunAccount account = funAccounts.remove(text(request, "mac"));
        if (account == null) {
            account = funAccount(phone);
        }
        account.accountName = phone;
        account.password = password(request);
        funAccounts.put(phone, account);
        return sdkReply(200, "", funData(account));
    }

    /** An order for one gateway; its QR code carries pay_url. It stays unpaid. */
    private static Map<String, Object> sdkPayOrder(JsonObject request, String appKey) {
        String appOrderCode = text(request, "appOrderCode");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("order_code", "FUN" + appOrderCode);
        data.put("pay_url", "https://api.example/app/v1/pay/qr/" + text(request, "payGatewayId") + "/" + appOrderCode);
        log("pay order " + appOrderCode + " via gateway " + text(request, "payGatewayId") + " for "
                + text(request, "payMoney") + ", unpaid");
        return sdkReply(200, "", data);
    }

    /** {retCode, data: the status sealed}: success once the app's order is paid, else waiting. */
    private static Object sdkPayStatus(Request request) {
        JsonObject envelope = GSON.fromJson(request.body, JsonObject.class);
        String key = sdkAppKey(envelope.get("appPkgName").getAsString());
        JsonObject inner = GSON.fromJson(new String(aes(javax.crypto.Cipher.DECRYPT_MODE, key,
                unhex(envelope.get("sign").getAsString())), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, Object> status = new LinkedHashMap<String, Object>();
        status.put("status", paid(text(inner, "appOrderCode")) ? "success" : "waiting");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("retCode", 200);
        reply.put("data", hex(aes(javax.crypto.Cipher.ENCRYPT_MODE, key, GSON.toJson(status).getBytes(StandardCharsets.UTF_8))));
        return reply;
    }

    /** The pay gateways, in the clear; an account's token must match. */
    private static Object sdkGateways(Request request) {
        String accountId = request.param("account_id");
        if (!accountId.isEmpty()) {
            boolean known = false;
            for (FunAccount account : funAccounts.values()) {
                known |= account.accountId.equals(accountId) && account.token.equals(request.param("token"));
            }
            if (!known) {
                return sdkReply(1304, "账号无效", null);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("retCode", 200);
        reply.put("retMsg", "");
        reply.put("data", sdk.getAsJsonArray("gateways"));
        return reply;
    }

    /** The device account by hardware code, made on first use (http://login.example). */
    private static Object sdkDeviceLogin(Request request) {
        String mac = request.param("hardware_code");
        FunAccount account = funAccounts.containsKey(mac) ? funAccounts.get(mac) : funAccount(mac);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 200);
        reply.put("user_name", account.accountName);
        reply.put("user_id", account.accountId);
        reply.put("token", account.token);
        log("device " + mac + " is account " + account.accountId);
        return reply;
    }

    /** AES/ECB/PKCS5 with the key's bytes, as the SDK's CryptoUtil does. */
    private static byte[] aes(int mode, String key, byte[] data) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String md5(String text) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                    .toLowerCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the entries of one table to another. */
    private static void join(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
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
