// Stand-in for the app's server (<host>/banmen), which cannot be had: JDK HttpServer + gson, bound to
// 127.0.0.1, state in memory, seeded from stubs/backend/data/data.json (see shared/backend.md).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    private static final String REST = "/banmen/app/rest/", JSON = "application/json;charset=utf-8";
    private static final Gson SIGN_GSON = new Gson();
    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final JsonArray members, workers;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();      // token -> member id
    private final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();   // mobile -> last code
    private final Map<String, JsonObject> locations = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        byte[] raw = Files.readAllBytes(new File(dataDir, "data.json").toPath());
        data = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        members = data.getAsJsonArray("members");
        workers = data.getAsJsonArray("workers");
        for (JsonElement e : members) {
            nextId = Math.max(nextId, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
        }
        for (JsonElement e : workers) {
            JsonObject w = e.getAsJsonObject();
            if (w.has("location")) {
                locations.put(str(w, "memberId"), w.remove("location").getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/banmen/", this::handle);
        server.start();
        System.out.println("backend listening on " + baseUrl());
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/banmen";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent" to that mobile, or null. */
    public String lastCode(String mobile) {
        return sentCodes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(REST)) {
                JsonObject answer = api(ex, path.substring(REST.length()));
                if (answer == null) {
                    send(ex, 404, JSON, OUT.toJson(fail("404", "接口不存在")));
                } else {
                    send(ex, 200, JSON, OUT.toJson(answer));
                }
            } else {
                serveFile(ex, path.substring("/banmen/".length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, OUT.toJson(fail("500", "服务器内部错误")));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Pages and logos from the data folder (pages/, img/), uploaded pictures from memory (upload/). */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        String[] parts = rel.split("/");
        byte[] body = null;
        if (parts.length == 2 && parts[1].matches("[A-Za-z0-9_.-]+") && !parts[1].startsWith(".")) {
            if ("upload".equals(parts[0])) {
                body = uploads.get(rel);
            } else if ("pages".equals(parts[0]) || "img".equals(parts[0])) {
                File f = new File(new File(dataDir, parts[0]), parts[1]);
                if (f.isFile()) {
                    body = Files.readAllBytes(f.toPath());
                }
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain;charset=utf-8", "404 页面不存在");
        } else if (rel.endsWith(".html")) {
            send(ex, 200, "text/html;charset=utf-8", body);
        } else {
            send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", body);
        }
    }

    private JsonObject api(HttpExchange ex, String p) throws Exception {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String host = ex.getRequestHeaders().getFirst("Host");
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && token.isEmpty()) {
            token = null;
        }
        JsonObject me = token == null ? null : find(members, "id", tokens.get(token));
        if (p.startsWith("busMember/uploadPicture/")) {
            return me == null ? noLogin() : upload(me, p.substring(24), ex.getRequestHeaders().getFirst("Content-Type"), raw);
        }
        JsonObject b;
        try {
            JsonObject req = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            b = req.getAsJsonObject("requestBody");
            if (b == null || !md5(SIGN_GSON.toJson(b)).equals(str(req, "sign"))) {
                log("sign mismatch on " + p);
                return fail("4001", "签名校验失败");
            }
        } catch (RuntimeException e) {
            return fail("4000", "请求格式错误");
        }
        if (p.startsWith("bmSecurityCode/register/")) {
            return sendCode(p.substring(24), true);
        }
        if (p.startsWith("bmSecurityCode/forgetPassword/")) {
            return sendCode(p.substring(30), false);
        }
        switch (p) {
            case "busMember/register":
                return register(b);
            case "busMember/forgetPassword":
                return token != null && me == null ? noLogin() : setPassword(me, b);
            case "busMember/login":
                return login(b);
            case "bmWorkItem/workClass":
                return workClass(host);
            case "busMemberLocation/getActiveWorkersLocation":
                return activeWorkers(b);
            case "appversion/check":
                return checkVersion(b, host);
            case "busSiteConfig/getUrlByCode":
                JsonElement root = data.getAsJsonObject("siteConfig").get(str(b, "code"));
                return root == null ? fail("-1", "未找到该配置")
                        : ok(OUT.toJsonTree(abs(host, root.getAsString())), "获取成功");
            default:
                return me == null ? noLogin() : memberCall(p, b, me, token, host);
        }
    }

    /** The calls that need a logged-in member; null for an unknown path. */
    private JsonObject memberCall(String p, JsonObject b, JsonObject me, String token, String host) throws Exception {
        switch (p) {
            case "busMember/logout":
                tokens.remove(token);
                return ok(null, "退出成功");
            case "busMember/info":
                JsonObject info = new JsonObject();
                info.addProperty("name", str(me, "name"));
                info.addProperty("mobile", str(me, "mobile"));
                info.addProperty("avatar", abs(host, str(me, "avatar")));
                info.addProperty("memberAuditStatus", str(me, "memberAuditStatus"));
                return ok(info, "获取成功");
            case "bmRequirement/infoCount":
                JsonObject counts = new JsonObject();
                counts.addProperty("messageNum", count(me, "messages", "read", "false"));
                counts.addProperty("requireNum", count(me, "requirements", "status", "open"));
                counts.addProperty("workNum", count(me, "orders", "status", "open"));
                return ok(counts, "获取成功");
            case "bmRequirement/inviteByMembers":
                return invitable(me, b);
            case "busMemberLocation/add":
                if (latLon(b) == null) {
                    return fail("-1", "位置参数错误");
                }
                JsonObject loc = new JsonObject();
                loc.addProperty("latitude", str(b, "latitude"));
                loc.addProperty("longitude", str(b, "longitude"));
                loc.addProperty("createDate", LocalDateTime.now().format(TIME));
                locations.put(str(me, "id"), loc);
                return ok(null, "位置已上传");
            case "busMember/location":
                JsonObject last = locations.get(str(b, "memberId"));
                return last == null ? fail("-1", "暂无该用户的位置信息") : ok(last, "获取成功");
            case "alipay/payInfo":
            case "wxpay/payInfo":
            case "unionPay/payInfo":
                return pay(p, me, str(b, "orderId"));
            default:
                return null;
        }
    }

    private JsonObject sendCode(String mobile, boolean forRegister) {
        boolean known = byMobile(mobile) != null;
        if (forRegister && known) {
            return fail("102", "该手机号已注册，请直接登录");
        }
        if (!forRegister && !known) {
            return fail("-1", "该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(mobile, code);
        log("验证码 " + code + " 已发送至 " + mobile);
        return ok(null, "验证码已发送");
    }

    /** True when the body's securityCode is the code last sent to mobile. */
    private boolean codeMatches(String mobile, JsonObject b) {
        return str(b, "securityCode").equals(sentCodes.get(mobile));
    }

    private JsonObject register(JsonObject b) {
        String mobile = str(b, "mobile");
        if (byMobile(mobile) != null) {
            return fail("102", "该手机号已注册，请直接登录");
        }
        if (!codeMatches(mobile, b)) {
            return fail("101", "验证码错误");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("mobile", mobile);
        m.addProperty("password", str(b, "password"));
        m.addProperty("name", "用户" + mobile.substring(7));
        m.addProperty("avatar", "");
        m.addProperty("memberAuditStatus", "1");
        members.add(m);
        log("新会员 " + mobile);
        return ok(session(m), "注册成功");
    }

    /** A new password for the logged-in member (me), else for the member with the body's mobile; the code must match. */
    private JsonObject setPassword(JsonObject me, JsonObject b) {
        JsonObject m = me != null ? me : byMobile(str(b, "mobile"));
        if (m == null) {
            return fail("-1", "该手机号尚未注册");
        }
        if (!codeMatches(str(m, "mobile"), b)) {
            return fail("101", "验证码错误");
        }
        m.addProperty("password", str(b, "password"));
        return ok(null, "密码修改成功");
    }

    private JsonObject login(JsonObject b) {
        JsonObject m = byMobile(str(b, "mobile"));
        if (m == null || !str(m, "password").equals(str(b, "password"))) {
            return fail("-1", "用户名或密码错误");
        }
        if (tokens.containsValue(str(m, "id")) && !"true".equals(str(b, "reportLogin"))) {
            return fail("5010", "该账号已在其他设备登录");
        }
        return ok(session(m), "登录成功");
    }

    /** A new token for m; its old one stops working. */
    private JsonObject session(JsonObject m) {
        tokens.values().remove(str(m, "id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(m, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("memberAuditStatus", str(m, "memberAuditStatus"));
        o.addProperty("mobile", str(m, "mobile"));
        return o;
    }

    /** The member's open requirements of the worker's trade. */
    private JsonObject invitable(JsonObject me, JsonObject b) {
        JsonObject worker = find(workers, "memberId", str(b, "memberId"));
        if (worker == null) {
            return fail("-1", "该技工不存在");
        }
        JsonArray orders = new JsonArray();
        for (JsonElement e : list(me, "requirements")) {
            JsonObject r = e.getAsJsonObject();
            if ("open".equals(str(r, "status")) && str(r, "workTypeDesc").equals(str(worker, "workTypeDesc"))) {
                orders.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("orders", orders);
        return ok(o, "获取成功");
    }

    private JsonObject workClass(String host) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("branches")) {
            JsonObject br = e.getAsJsonObject().deepCopy();
            br.addProperty("logo", abs(host, str(br, "logo")));
            out.add(br);
        }
        return ok(out, "获取成功");
    }

    private JsonObject activeWorkers(JsonObject b) {
        double[] point = latLon(b);
        if (point == null) {
            return fail("-1", "位置参数错误");
        }
        double radius = data.get("radiusKm").getAsDouble() * 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : workers) {
            JsonObject w = e.getAsJsonObject(), loc = locations.get(str(w, "memberId"));
            if (loc != null && distance(point[0], point[1], loc.get("latitude").getAsDouble(),
                    loc.get("longitude").getAsDouble()) <= radius) {
                JsonObject o = w.deepCopy();
                o.addProperty("latitude", str(loc, "latitude"));
                o.addProperty("longitude", str(loc, "longitude"));
                out.add(o);
            }
        }
        return ok(out, "获取成功");
    }

    private JsonObject checkVersion(JsonObject b, String host) {
        JsonObject latest = data.getAsJsonObject("appVersion").getAsJsonObject(str(b, "type"));
        if (latest == null) {
            return fail("-1", "未知的应用类型");
        }
        JsonObject o = new JsonObject();
        o.addProperty("update", String.valueOf(compareVersions(str(latest, "version"), str(b, "version")) > 0));
        o.addProperty("downloadUrl", abs(host, str(latest, "downloadPage")));
        return ok(o, "获取成功");
    }

    private JsonObject upload(JsonObject me, String kind, String contentType, byte[] raw) {
        if (!kind.matches("Avatar|Identity_front_pic|Identity_reverse_pic")) {
            return fail("-1", "未知的图片类型");
        }
        byte[] img = multipartFile(contentType, raw, "imgFile");
        if (img == null || img.length == 0) {
            return fail("-1", "未收到图片");
        }
        boolean png = img.length > 4 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        String rel = "upload/" + str(me, "id") + "_" + kind + "_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
        uploads.put(rel, img);
        me.addProperty("Avatar".equals(kind) ? "avatar" : kind, rel);
        // Both sides of the identity card in: the member's papers go to review.
        if (me.has("Identity_front_pic") && me.has("Identity_reverse_pic")
                && str(me, "memberAuditStatus").matches("[14]")) {
            me.addProperty("memberAuditStatus", "2");
        }
        log("图片 " + rel + " (" + img.length + " 字节)");
        return ok(null, "上传成功");
    }

    private JsonObject pay(String p, JsonObject me, String orderId) throws Exception {
        JsonObject order = find(list(me, "orders"), "orderId", orderId);
        if (order == null) {
            return fail("-1", "订单不存在");
        }
        if (!"open".equals(str(order, "status"))) {
            return fail("-2", "该订单已支付或已关闭");
        }
        JsonObject cfg = data.getAsJsonObject("pay");
        LocalDateTime now = LocalDateTime.now();
        long seconds = System.currentTimeMillis() / 1000;
        log(p + " " + orderId + " " + str(order, "amount"));
        if (p.startsWith("alipay")) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("total_amount", str(order, "amount"));
            biz.addProperty("subject", str(order, "title"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("app_id", str(cfg, "alipayAppId"));
            params.put("biz_content", OUT.toJson(biz));
            params.put("charset", "utf-8");
            params.put("method", "alipay.trade.app.pay");
            // Alipay treats sign_type RSA2 as an SHA256withRSA signature made with the merchant's
            // private key and checked against its public key. The sign built below is an
            // HMAC-SHA256 over a shared key instead, so Alipay's own check would not accept this
            // order string.
            params.put("sign_type", "RSA2");
            params.put("timestamp", now.format(TIME));
            params.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            Mac mac = Mac.getInstance("HmacSHA256");   // stands in for the merchant's RSA2 key
            mac.init(new SecretKeySpec(str(cfg, "key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8)));
            return ok(OUT.toJsonTree(encoded + "sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8)), "获取成功");
        }
        if (p.startsWith("wxpay")) {
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            JsonObject o = new JsonObject();
            o.addProperty("appid", str(cfg, "wxAppId"));
            o.addProperty("partnerId", str(cfg, "wxPartnerId"));
            // WeChat Pay hands out a real prepay id from its unified-order call. This one is made
            // up locally from the time and an MD5 of the order id and seconds, so WeChat would not
            // recognise it.
            o.addProperty("prepayId", "wx" + now.format(STAMP) + md5(orderId + seconds).substring(0, 18));
            o.addProperty("packages", "Sign=WXPay");
            o.addProperty("noncestr", hex(nonce));
            o.addProperty("timestamp", String.valueOf(seconds));
            o.addProperty("sign", md5("appid=" + str(o, "appid") + "&noncestr=" + str(o, "noncestr")
                    + "&package=Sign=WXPay&partnerid=" + str(o, "partnerId") + "&prepayid=" + str(o, "prepayId")
                    + "&timestamp=" + seconds + "&key=" + str(cfg, "key")).toUpperCase());
            return ok(o, "获取成功");
        }
        JsonObject o = new JsonObject();
        // UnionPay's server issues a tn for each order. This one is the local time plus seven
        // digits taken from a hash of the order id, amount and seconds, so UnionPay would not
        // recognise it.
        o.addProperty("tn", now.format(STAMP)
                + String.format("%07d", Math.floorMod((orderId + str(order, "amount") + seconds).hashCode(), 10000000)));
        return ok(o, "获取成功");
    }

    private static JsonObject ok(JsonElement objValue, String msg) {
        JsonObject o = fail("200", msg);
        o.addProperty("result", true);
        o.add("objValue", objValue);   // a null one is left out
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject noLogin() {
        return fail("5000", "登录已失效，请重新登录");
    }

    private static void log(String s) {
        System.out.println("[backend] " + s);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int count(JsonObject o, String key, String field, String value) {
        int n = 0;
        for (JsonElement e : list(o, key)) {
            n += value.equals(str(e.getAsJsonObject(), field)) ? 1 : 0;
        }
        return n;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonObject j = e.getAsJsonObject();
            if (str(j, key).equals(value)) {
                return j;
            }
        }
        return null;
    }

    private JsonObject byMobile(String mobile) {
        return find(members, "mobile", mobile);
    }

    /** {latitude, longitude} of a LatLon body, or null when they are not numbers. */
    private static double[] latLon(JsonObject b) {
        try {
            return new double[] {Double.parseDouble(str(b, "latitude")), Double.parseDouble(str(b, "longitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Dotted versions compared number by number ("1.0.10" > "1.0.9"; missing parts count as 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }

    private static String abs(String host, String rel) {
        return rel.isEmpty() || rel.startsWith("http") ? rel : "http://" + host + "/banmen/" + rel;
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }


    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** The content of the multipart/form-data part named name, or null. */
    private static byte[] multipartFile(String contentType, byte[] body, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                return null;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                if (head.contains("name=\"" + name + "\"")) {
                    int end = next - 2;   // the CRLF before the delimiter
                    byte[] out = new byte[Math.max(0, end - headEnd - 4)];
                    System.arraycopy(body, headEnd + 4, out, 0, out.length);
                    return out;
                }
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
