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

import java.awt.image.BufferedImage;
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

/**
 * Stand-in for the app's own backend server, which is not in the repo. It listens on 127.0.0.1
 * port 80 (the hosts file stubs/hosts points every host the app names here) and serves the paths
 * the app's ApiClient and PaymentApi post to, answering from the data files in stubs/data and
 * from the request's parameters. State (sessions, users, SMS codes, orders) lives in memory from
 * the start. Orders stay unpaid: only a test's own call of markPaid pays one. Pictures under
 * /upload/ are plain placeholders of one colour, QR codes real ones made with zxing.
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
    private static final List<Order> orders = new ArrayList<Order>();
    private static final List<String> reports = new ArrayList<String>();
    private static JsonObject prices;
    private static JsonObject channels;
    private static JsonObject promos;
    private static int nextUCode;

    static {
        ROUTES.put("/ott/auth/v2", BackendServer::auth);
        ROUTES.put("/ott/user/u/login", BackendServer::login);
        ROUTES.put("/ott/user/u/sendVerifyCode", BackendServer::sendVerifyCode);
        ROUTES.put("/ott/user/u/register", BackendServer::register);
        ROUTES.put("/ott/user/u/findPassword", BackendServer::findPassword);
        ROUTES.put("/ott/user/u/info", BackendServer::userInfo);
        ROUTES.put("/ott/user/u/signList", request -> session(request) == null ? unlogined() : new JsonArray());
        ROUTES.put("/ott/user/u/orderRecord", BackendServer::orderRecord);
        ROUTES.put("/ott/product/setPriceList", BackendServer::priceList);
        ROUTES.put("/ott/product/createOrder", BackendServer::createOrder);
        ROUTES.put("/ott/product/qrCode", BackendServer::orderQrCode);
        ROUTES.put("/ott/product/qr", request -> qrImage("http://api.example/ott/pay/" + request.tail("/ott/product/qr")[0]));
        ROUTES.put("/ott/product/orderStatus", request -> result(paid(request.param("orderId")) ? 1 : 0));
        ROUTES.put("/ott/product/funOrderStatus", request -> result(paid(request.param("orderCode")) ? "0000" : "10001"));
        ROUTES.put("/ott/product/bestvPayResult", BackendServer::bestvPayResult);
        ROUTES.put("/ott/product/cashToken", BackendServer::cashToken);
        ROUTES.put("/ott/product/funLogin", BackendServer::report);
        ROUTES.put("/ott/product/exchangeCard", request -> reply("1001", "卡号无效"));
        ROUTES.put("/ott/logs/payLog", BackendServer::report);
        ROUTES.put("/ott/logs/order", BackendServer::report);
        ROUTES.put("/ott/act/info", BackendServer::promotion);
        ROUTES.put("/ott/act/qrCode", BackendServer::promotionQrCode);
        ROUTES.put("/ott/act/qr", request -> qrImage("http://api.example/ott/act/join/" + request.tail("/ott/act/qr")[0]));
        ROUTES.put("/ott/act/phone", BackendServer::report);
        ROUTES.put("/upload", BackendServer::placeholder);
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
        prices = readData("prices.json", JsonObject.class);
        channels = readData("channels.json", JsonObject.class);
        promos = readData("promos.json", JsonObject.class);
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

    /**
     * Marks an order paid, by its id or code, as the channel's payment would: for tests only. Its
     * user becomes a member of the package until its days are over.
     */
    public static synchronized void markPaid(String orderIdOrCode) {
        Order order = order(orderIdOrCode);
        order.paid = true;
        User user = users.get(order.uCode);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = System.currentTimeMillis();
        try {
            from = Math.max(from, user.pEndTime.isEmpty() ? 0 : format.parse(user.pEndTime).getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        user.pEndTime = format.format(new Date(from + Long.parseLong(order.deadline) * 24 * 60 * 60 * 1000));
        user.pName = order.productName;
        user.is_order = "true";
        log("order " + order.orderId + " paid: user " + user.uCode + " is a member until " + user.pEndTime);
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

    // ---- user info ----

    private static Session session(Request request) {
        return request.sessionId == null ? null : sessions.get(request.sessionId);
    }

    /** The session's device's user; a dictionary name in the path changes nothing here. */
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
        info.put("market_type", user.market_type);
        info.put("privilege", user.privilege);
        info.put("bg_pic", user.bg_pic);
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
            if (id.equals(apk.get("id").getAsString())) {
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

    /** A plain picture of one colour, told apart by its path, for anything under /upload/. */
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
