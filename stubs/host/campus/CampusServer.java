// Stand-in for the campus server that the app talks to (https://api.example/api/, not to be had
// here): a small working replacement on the JDK's HTTP server, serving under /api/ the endpoints
// that com.hh.school.apis declares, answering in the envelope BaseModel reads. Its data comes from
// seed.json beside this file and is kept in memory. SMS codes are printed on the console in place
// of the SMS gateway. Start: CampusServer.start(port) or `main PORT`.
package campus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class CampusServer {
    public static final Path SEED = Paths.get("stubs/host/campus/seed.json");

    private final HttpServer http;
    private JsonObject db;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private CampusServer(int port, JsonObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public static CampusServer start(int port) throws IOException {
        return new CampusServer(port, seed());
    }

    private static JsonObject seed() throws IOException {
        return JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
    }

    /** Back to the seed data, with no codes, sessions or uploads. */
    public void reset() throws IOException {
        db = seed();
        smsCodes.clear();
        sessions.clear();
        files.clear();
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(Integer.parseInt(args[0]));
        System.out.println("campus server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to phone, as the SMS would carry it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public boolean sessionOpen(String token) {
        return sessions.containsKey(token);
    }

    public JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    // ---- plumbing -------------------------------------------------------------------------------

    private static final class Request {
        String method;
        String path;
        Map<String, String> params = new HashMap<>();
        String token;
        byte[] fileBytes;
        String fileName;
    }

    private static final class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(read(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = envelope(500, 1, "服务器错误", JsonNull.INSTANCE);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath().substring("/api/".length());
        r.token = exchange.getRequestHeaders().getFirst("Authorization");
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Takes the one file part of a multipart body. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.contains("filename=\"")) continue;
            String headers = part.substring(0, headerEnd);
            int nameStart = headers.indexOf("filename=\"") + 10;
            r.fileName = headers.substring(nameStart, headers.indexOf('"', nameStart));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            r.fileBytes = content.getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private static Answer envelope(int status, int errCode, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", errCode);
        o.addProperty("msg", msg);
        o.add("data", data);
        return new Answer(status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Answer ok(String msg, JsonElement data) {
        return envelope(200, 0, msg, data == null ? JsonNull.INSTANCE : data);
    }

    private static Answer fail(int errCode, String msg) {
        return envelope(200, errCode, msg, JsonNull.INSTANCE);
    }

    private static int num(Request r, String name) {
        String v = r.params.get(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static String str(Request r, String name) {
        String v = r.params.get(name);
        return v == null ? "" : v;
    }

    // ---- data -----------------------------------------------------------------------------------

    private JsonObject find(String table, Predicate<JsonObject> test) {
        for (JsonElement e : table(table)) if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private JsonObject byId(String table, int id) {
        return find(table, o -> o.get("id").getAsInt() == id);
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String strOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One page of the rows that pass test, with the true total. */
    private Answer page(Request r, String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) if (test.test(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
        int size = Math.max(1, num(r, "pageSize"));
        int current = Math.max(1, num(r, "currentPage"));
        JsonArray data = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) data.add(expand(rows.get(i)));
        JsonObject body = new JsonObject();
        body.addProperty("total", rows.size());
        body.addProperty("currentPage", current);
        body.add("data", data);
        return ok("获取成功", body);
    }

    /** A copy of row with each *_id of a known table joined in as the row it names. */
    private JsonObject expand(JsonObject row) {
        JsonObject copy = row.deepCopy();
        String[][] joins = {{"institution_id", "institutions", "institution"}, {"building_id", "buildings", "building"},
                {"room_id", "rooms", "room"}, {"lock_id", "locks", "lock"}};
        for (String[] j : joins) {
            if (row.has(j[0]) && !row.has(j[2])) {
                JsonObject joined = byId(j[1], intOf(row, j[0]));
                copy.add(j[2], joined == null ? JsonNull.INSTANCE : expand(joined));
            }
        }
        return copy;
    }

    private boolean matches(JsonObject row, Request r, String field, String param) {
        return !r.params.containsKey(param) || strOf(row, field).equals(str(r, param));
    }

    // ---- routes ---------------------------------------------------------------------------------

    private Answer route(Request r) {
        String p = r.path;
        if (p.startsWith("files/") && r.method.equals("GET")) {
            byte[] file = files.get(p);
            return file == null ? envelope(404, 404, "文件不存在", JsonNull.INSTANCE)
                    : new Answer(200, file, "application/octet-stream");
        }
        if (p.equals("auth/send/code")) return sendCode(r);
        if (p.equals("auth/user/login")) return login(r);
        if (p.equals("auth/oauth/login")) return oauthLogin(r);
        Integer userId = r.token == null ? null : sessions.get(r.token);
        if (userId == null) return envelope(401, 401, "请先登录", JsonNull.INSTANCE);
        JsonObject user = byId("users", userId);
        int institution = intOf(user, "institution_id");

        if (p.equals("auth/user/logout")) {
            sessions.remove(r.token);
            return ok("已退出", null);
        }
        if (p.equals("app/users/profile")) return ok("获取成功", expand(user));
        if (p.startsWith("app/users/") && r.method.equals("PUT")) return updateProfile(r, user, p);
        if (p.startsWith("file/") && p.endsWith("/single")) return upload(r, p.split("/")[1]);
        switch (p) {
            case "app/startAdvs/list":
                return page(r, "startAdvs", o -> matches(o, r, "status", "status"));
            case "app/banners/list":
                return page(r, "banners", o -> matches(o, r, "institution_id", "institutionId")
                        && matches(o, r, "type", "type") && matches(o, r, "status", "status"));
            case "app/advs/list":
                return page(r, "advs", o -> matches(o, r, "institution_id", "institutionId")
                        && matches(o, r, "status", "status"));
            case "app/articles/list":
                return page(r, "articles", o -> matches(o, r, "institution_id", "institutionId")
                        && matches(o, r, "status", "status"));
            case "app/columnCategorys/list":
                return page(r, "columnCategorys", o -> matches(o, r, "institution_id", "institutionId")
                        && matches(o, r, "status", "status"));
            case "app/columns/list":
                return page(r, "columns", o -> matches(o, r, "institution_id", "institutionId")
                        && matches(o, r, "category_id", "categoryId") && matches(o, r, "status", "status"));
            case "app/userLocks/list":
                return page(r, "userLocks", o -> intOf(o, "user_id") == num(r, "userId")
                        && matches(o, r, "is_delete", "isDelete") && matches(o, r, "status", "status")
                        && roomName(o).contains(str(r, "roomKeyword")));
            case "app/userLocks/unlock":
                return unlock(r, user);
            case "app/locks/lockSingleKey":
                return password(r, user);
            case "app/locks/checkPhysicsUnlock":
                return checkCard(r, user);
            case "app/locks/power":
                return power(r);
            case "app/bluetoothKeyRecords/add":
                return addKeyRecord(r);
            case "app/bluetoothKeyRecords/update":
                return updateKeyRecord(r);
            case "app/bluetoothKeyRecords/list":
                return page(r, "keyRecords", o -> intOf(o, "user_id") == num(r, "userId")
                        && intOf(o, "lock_id") == num(r, "lockId") && matches(o, r, "type", "type"));
            case "app/userLocks/check/xg":
                return signCheck(institution);
            case "app/userLocks/sign/xg":
                return sign(r);
            case "app/versions/latest":
                return latestVersion(r);
            default:
                break;
        }
        if (p.startsWith("app/userLocks/") && r.method.equals("PUT")) return cancelUserLock(r, user, p);
        return envelope(404, 404, "接口不存在", JsonNull.INSTANCE);
    }

    private String roomName(JsonObject userLock) {
        JsonObject room = byId("rooms", intOf(userLock, "room_id"));
        JsonObject building = byId("buildings", intOf(userLock, "building_id"));
        return (building == null ? "" : strOf(building, "name")) + (room == null ? "" : strOf(room, "name"));
    }

    private Answer sendCode(Request r) {
        String phone = str(r, "phone");
        if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private Answer session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, intOf(user, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok("登录成功", data);
    }

    private Answer login(Request r) {
        String phone = str(r, "phone");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(str(r, "code"))) return fail(1, "验证码错误");
        JsonObject user = find("users", o -> strOf(o, "phone").equals(phone));
        if (user == null) return fail(1, "用户不存在");
        smsCodes.remove(phone);
        return session(user);
    }

    /** The phone-number auth service's one-time token vouches for the phone. */
    private Answer oauthLogin(Request r) {
        String phone = str(r, "phone");
        JsonObject user = find("users", o -> strOf(o, "phone").equals(phone));
        try {
            UUID.fromString(str(r, "token"));
        } catch (IllegalArgumentException e) {
            return fail(1, "认证失败");
        }
        return user == null ? fail(1, "用户不存在") : session(user);
    }

    private Answer updateProfile(Request r, JsonObject user, String path) {
        if (Integer.parseInt(path.substring("app/users/".length())) != intOf(user, "id")) return fail(403, "无权修改");
        if (str(r, "nickname").isEmpty()) return fail(1, "昵称不能为空");
        for (String field : new String[]{"name", "nickname", "avatar", "face"}) user.addProperty(field, str(r, field));
        return ok("保存成功", null);
    }

    private Answer upload(Request r, String type) {
        if (r.fileBytes == null) return fail(1, "没有文件");
        String key = "files/" + type + "/" + UUID.randomUUID() + "-" + r.fileName;
        files.put(key, r.fileBytes);
        JsonObject data = new JsonObject();
        data.addProperty("name", r.fileName);
        data.addProperty("url", baseUrl() + key);
        return ok("上传成功", data);
    }

    private JsonObject userLock(int userId, int lockId) {
        return find("userLocks", o -> intOf(o, "user_id") == userId && intOf(o, "lock_id") == lockId
                && intOf(o, "is_cancel") == 0 && intOf(o, "is_delete") == 0);
    }

    private Answer unlock(Request r, JsonObject user) {
        if (!user.get("is_app_unlock").getAsBoolean()) return fail(1, "没有APP开锁权限");
        if (userLock(num(r, "userId"), num(r, "lockId")) == null) return fail(1, "没有该锁的开锁权限");
        return ok("授权成功", null);
    }

    private Answer password(Request r, JsonObject user) {
        if (!user.get("is_pwd_unlock").getAsBoolean()) return fail(1, "没有密码开锁权限");
        if (userLock(num(r, "userId"), num(r, "lockId")) == null) return fail(1, "没有该锁的开锁权限");
        JsonObject data = new JsonObject();
        data.addProperty("password", String.format("%06d", random.nextInt(1_000_000)));
        return ok("获取成功", data);
    }

    /** 0 with the user's card and key group when the lock has no card of the user yet, else 40001. */
    private Answer checkCard(Request r, JsonObject user) {
        if (!user.get("is_card_unlock").getAsBoolean()) return fail(1, "没有刷卡开锁权限");
        int lockId = num(r, "lockId");
        if (userLock(num(r, "userId"), lockId) == null) return fail(1, "没有该锁的开锁权限");
        JsonObject record = find("keyRecords", o -> intOf(o, "user_id") == num(r, "userId")
                && intOf(o, "lock_id") == lockId && strOf(o, "type").equals(str(r, "type")));
        JsonObject data = new JsonObject();
        if (record != null) {
            data.addProperty("card_no", strOf(record, "card_no"));
            data.addProperty("key_group_id", intOf(record, "key_group_id"));
            data.addProperty("lock_key_id", intOf(record, "lock_key_id"));
            return envelope(200, 40001, "卡已存在，续期", data);
        }
        data.addProperty("card_no", strOf(user, "card_no"));
        data.addProperty("key_group_id", intOf(user, "id"));
        data.addProperty("lock_key_id", 0);
        return ok("请添加卡", data);
    }

    private Answer power(Request r) {
        JsonObject lock = byId("locks", num(r, "lockId"));
        if (lock == null) return fail(1, "锁不存在");
        lock.addProperty("power", num(r, "power"));
        return ok("已上报", null);
    }

    private synchronized Answer addKeyRecord(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("user_id", num(r, "userId"));
        o.addProperty("lock_id", num(r, "lockId"));
        o.addProperty("type", str(r, "type"));
        o.addProperty("key_group_id", num(r, "keyGroupId"));
        o.addProperty("lock_key_id", num(r, "lockKeyId"));
        String cardNo = str(r, "cardNo");
        if (cardNo.isEmpty()) cardNo = strOf(byId("users", num(r, "userId")), "card_no");
        o.addProperty("card_no", cardNo);
        o.addProperty("valid_start_time", Long.parseLong(str(r, "validStartTime")));
        o.addProperty("valid_end_time", Long.parseLong(str(r, "validEndTime")));
        table("keyRecords").add(o);
        return ok("记录成功", null);
    }

    private Answer updateKeyRecord(Request r) {
        // A "tongxin" card is named by its lock key id, a "yueniao" card (lock key id 0) by its
        // number.
        JsonObject record = find("keyRecords", o -> intOf(o, "user_id") == num(r, "userId")
                && intOf(o, "lock_id") == num(r, "lockId") && (num(r, "lockKeyId") != 0
                        ? intOf(o, "lock_key_id") == num(r, "lockKeyId") : strOf(o, "card_no").equals(str(r, "cardNo"))));
        if (record == null) return fail(1, "记录不存在");
        record.addProperty("valid_start_time", Long.parseLong(str(r, "validStartTime")));
        record.addProperty("valid_end_time", Long.parseLong(str(r, "validEndTime")));
        return ok("更新成功", null);
    }

    private Answer cancelUserLock(Request r, JsonObject user, String path) {
        JsonObject userLock = byId("userLocks", Integer.parseInt(path.substring("app/userLocks/".length())));
        if (userLock == null || intOf(userLock, "user_id") != intOf(user, "id")) return fail(1, "记录不存在");
        boolean confirm = str(r, "type").equals("confirm");
        if (confirm) {
            userLock.addProperty("is_cancel", 1);
            userLock.addProperty("is_delete", 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", confirm);
        return ok(confirm ? "退房成功" : "退房失败", data);
    }

    private Answer signCheck(int institutionId) {
        JsonObject institution = byId("institutions", institutionId);
        if (institution == null || !institution.get("sign").getAsBoolean()) return fail(1, "无需签到");
        JsonObject data = new JsonObject();
        data.addProperty("type", strOf(institution, "sign_type"));
        data.addProperty("appid", strOf(institution, "mp_appid"));
        data.addProperty("originalid", strOf(institution, "mp_originalid"));
        data.addProperty("path", strOf(institution, "mp_path"));
        return ok("可以签到", data);
    }

    private synchronized Answer sign(Request r) {
        if (str(r, "img").isEmpty()) return fail(1, "请上传照片");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("user_id", num(r, "userId"));
        o.addProperty("lock_id", num(r, "lockId"));
        o.addProperty("img", str(r, "img"));
        table("signRecords").add(o);
        return ok("签到成功", null);
    }

    private Answer latestVersion(Request r) {
        JsonObject latest = null;
        for (JsonElement e : table("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (!strOf(v, "type").equals(str(r, "type"))) continue;
            if (latest == null || compare(v, latest) > 0) latest = v;
        }
        return latest == null ? fail(1, "没有版本") : ok("获取成功", latest);
    }

    private static int compare(JsonObject a, JsonObject b) {
        for (String f : new String[]{"major_version", "minor_version", "revision"}) {
            int c = Integer.compare(intOf(a, f), intOf(b, f));
            if (c != 0) return c;
        }
        return 0;
    }

}
