// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers every endpoint the app calls, computing each reply from its in-memory state (seed.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private enum Env { BX, BASE, INSPECT, RAW }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Env env;
        final Handler handler;

        Route(String method, Env env, Handler handler) {
            this.method = method;
            this.env = env;
            this.handler = handler;
        }
    }

    /** A non-JSON reply (files, the agreement page, the APK). */
    private static final class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final String P = "/apporder/order/";
    private static final int PAGE = 10;
    private static final String[] STATUS_NAMES = {"改约", "异常", "已退款", "客服取消", "用户取消", "订单异常", "待支付",
            "待接单", "待接车", "已到接车点", "已接车待确认", "已到检测站", "已离站待还车", "部分还车待确认", "全部还车待确认",
            "已接车", "部分还车完成", "已完成"};

    private volatile Store store;
    private final Path seed;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(Path seed, int port) throws IOException {
        this.seed = seed;
        this.store = Store.load(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        registerRoutes();
    }

    public static StubServer start(int port) {
        return start(port, Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
    }

    public static StubServer start(int port, Path seed) {
        try {
            StubServer s = new StubServer(seed, port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Puts the stored state back as the seed has it (tests that change orders start from it). */
    public void reset() {
        try {
            store = Store.load(seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last code sent to phone for flag (used or not), or null. */
    public String lastSmsCode(String phone, String flag) {
        synchronized (store) {
            return store.lastCode(phone, flag);
        }
    }

    /** The reviewer's decision on the applicant with this phone: the role's status and memo. */
    public void review(String phone, int status, String memo) {
        synchronized (store) {
            JsonObject role = store.role(store.userByPhone(phone));
            role.addProperty("status", status);
            if (!role.has("info") || role.get("info").isJsonNull()) {
                role.add("info", obj("memo", "", "name", "", "phone", phone, "driverType", "2"));
            }
            role.getAsJsonObject("info").addProperty("memo", memo);
        }
    }

    /**
     * Announces versionCode / version as the current app version (its APK is served too); a null
     * version withdraws it, and the version check then fails.
     */
    public void setAppVersion(int versionCode, String version) {
        synchronized (store) {
            if (version == null) {
                store.version = new JsonObject();
                return;
            }
            store.version.addProperty("versionCode", versionCode);
            store.version.addProperty("version", version);
            store.version.addProperty("content", "版本 " + version + " 更新内容：\n1. 优化接单流程\n2. 修复已知问题");
            store.version.addProperty("downUrl", "{base}/download/boxundriver-" + version + ".apk");
        }
    }

    /** The GPS track the app posted for an order, as a JSON array ("[]" when none). */
    public String track(String orderId) {
        synchronized (store) {
            JsonObject order = store.order(orderId);
            JsonArray track = order == null ? null : order.getAsJsonArray("track");
            return track == null ? "[]" : track.toString();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        for (int i = 1; i + 1 < args.length; i++) {
            if ("--version-code".equals(args[i])) {
                int code = Integer.parseInt(args[i + 1]);
                s.setAppVersion(code, "1.1." + (code - 10));
            }
        }
        System.out.println("stub server: " + s.baseUrl());
        s.printLogins();
        try {
            Thread.currentThread().join(); // the server's threads are daemons: keep the JVM up
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    /** Prints the seeded logins (the SMS code itself shows as an [sms] line when it is sent). */
    public void printLogins() {
        synchronized (store) {
            for (JsonObject u : store.users) {
                JsonObject role = store.role(u);
                System.out.println("  login " + Store.str(u, "phone") + "  userid=" + Store.str(u, "userid")
                        + "  role status=" + Store.num(role, "status") + "  " + Store.str(u, "nickname")
                        + (store.userStationId(u) != null ? "  station=" + store.userStationId(u) : ""));
            }
            System.out.println("  (SMS codes are printed as [sms] lines when sent; app version "
                    + Store.str(store.version, "versionCode") + ")");
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void on(String method, String path, Env env, Handler h) {
        Route r = new Route(method, env, h);
        if (path.endsWith("*")) prefixRoutes.put(path.substring(0, path.length() - 1), r);
        else routes.put(path, r);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Route route = find(path);
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", json("{\"code\":404,\"msg\":\"接口不存在：" + path + "\"}"));
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json; charset=utf-8", json("{\"code\":405,\"msg\":\"请求方法错误\"}"));
                return;
            }
            JsonObject env;
            Object result;
            try {
                Req req = Req.parse(ex);
                synchronized (store) {
                    result = route.handler.handle(req);
                }
                if (result instanceof Raw) {
                    Raw raw = (Raw) result;
                    send(ex, 200, raw.type, raw.data);
                    return;
                }
                env = success(route.env, result);
            } catch (Req.Fail f) {
                if (route.env == Env.RAW) {
                    send(ex, f.code == 404 ? 404 : 400, "text/plain; charset=utf-8", json(f.getMessage()));
                    return;
                }
                env = failure(route.env, f);
            }
            String text = gson.toJson(env).replace("{base}", baseUrl());
            send(ex, 200, "application/json; charset=utf-8", json(text));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", json("{\"code\":500,\"msg\":\"服务器异常\"}"));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject success(Env env, Object result) {
        JsonElement tree = result == null ? JsonNull.INSTANCE
                : result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
        JsonObject o = new JsonObject();
        if (env == Env.BX) {
            o.addProperty("state", "success");
            o.addProperty("message", "成功");
            if (tree.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
            }
        } else if (env == Env.INSPECT) {
            o.addProperty("errcode", 200);
            o.addProperty("errmsg", "");
            o.add("result", tree);
        } else {
            o.addProperty("code", 0);
            o.addProperty("msg", "");
            o.add("result", tree);
        }
        return o;
    }

    private JsonObject failure(Env env, Req.Fail f) {
        JsonObject o = new JsonObject();
        if (env == Env.BX) {
            o.addProperty("state", "fail");
            o.addProperty("message", f.getMessage());
        } else if (env == Env.INSPECT) {
            o.addProperty("errcode", f.code);
            o.addProperty("errmsg", f.getMessage());
            o.add("result", JsonNull.INSTANCE);
        } else {
            o.addProperty("code", f.code);
            o.addProperty("msg", f.getMessage());
            o.add("result", JsonNull.INSTANCE);
        }
        return o;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) o.add((String) kv[i], JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static Req.Fail fail(int code, String msg) {
        return new Req.Fail(code, msg);
    }

    private static String statusName(int s) {
        return s >= -5 && s <= 12 ? STATUS_NAMES[s + 5] : String.valueOf(s);
    }

    private static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = (Math.max(pageNum, 1) - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private JsonArray orderArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(store.orderReply(o));
        return a;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw fail(400, "请填写正确的手机号");
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // account
        on("POST", P + "index/sendMsg", Env.BX, this::sendMsg);
        on("POST", P + "user/dynamicLogin", Env.BX, this::dynamicLogin);
        on("GET", P + "user/checkResetCode", Env.BX, this::checkResetCode);
        on("POST", P + "user/updateUserPicOrNickname", Env.BASE, this::updateUser);
        on("POST", P + "index/upload", Env.BASE, this::upload);
        on("GET", P + "index/file", Env.RAW, this::file);
        on("GET", "/api/driverDemand.html", Env.RAW, r -> new Raw("text/html; charset=utf-8", json(AGREEMENT)));
        // registration
        on("POST", P + "newStation/getStationData", Env.INSPECT, this::stations);
        on("POST", P + "driver/apply/submit", Env.BASE, this::applySubmit);
        on("POST", P + "driver/apply/editDriverInfo", Env.BASE, this::editDriverInfo);
        on("GET", P + "driver/apply/result", Env.BASE, this::applyResult);
        // home
        on("POST", P + "version/getVersion", Env.BASE, this::version);
        on("GET", "/download/*", Env.RAW, this::download);
        on("GET", P + "carnumber/carTypeList", Env.BASE, r -> store.carTypes);
        on("GET", P + "master/stationItemList", Env.BASE, r -> store.stationItems);
        on("GET", P + "driver/online/duration", Env.BASE, this::onlineDuration);
        on("POST", P + "driver/status/switch", Env.BASE, this::onlineSwitch);
        on("GET", P + "motorman/latestorder/list", Env.BASE, this::pendingList);
        on("GET", P + "driver/driverReceiveOrderCount", Env.BASE, this::driverCount);
        on("GET", P + "motorman/getOrderCount", Env.BASE, this::stationCount);
        on("POST", P + "driver/order/gps", Env.BASE, this::gps);
        // orders
        on("POST", P + "motorman/order/stationPickUpCar", Env.BASE, this::stationPickUp);
        on("POST", P + "motorman/order/stationReturnCar", Env.BASE, this::stationReturn);
        on("POST", P + "motorman/order/getStationAllOrderList", Env.BASE, this::stationAllOrders);
        on("GET", P + "motorman/order/list", Env.BASE, r -> tabList(r, 0));
        on("GET", P + "motorman/waitingpickup/list", Env.BASE, r -> tabList(r, 1));
        on("GET", P + "motorman/waitingreturn/list", Env.BASE, r -> tabList(r, 2));
        on("GET", P + "motorman/finished/list", Env.BASE, r -> tabList(r, 3));
        on("GET", P + "motorman/order/orderinfo", Env.BASE, r -> store.orderReply(store.needOrder(r.need("orderId", "缺少订单号"))));
        on("GET", P + "driver/order/carArrivedPic", Env.BASE, this::carArrivedPic);
        on("GET", P + "driver/checkitem/list", Env.BASE, r -> store.checkItems);
        on("GET", P + "driver/order/pendingProcessInfo", Env.BASE, this::processInfo);
        on("GET", P + "driver/order/partreturnInfo", Env.BASE, r -> returnInfo(r, true));
        on("GET", P + "driver/order/completeReturnInfo", Env.BASE, r -> returnInfo(r, false));
        on("POST", P + "motorman/order/grab", Env.BASE, this::grab);
        on("POST", P + "motorman/pickup/arrived", Env.BASE, this::pickupArrived);
        on("POST", P + "motorman/order/process", Env.BASE, this::process);
        on("POST", P + "master/process/confirm", Env.BASE, this::processConfirm);
        on("POST", P + "motorman/order/arrived", Env.BASE, this::stationArrived);
        on("POST", P + "motorman/order/leave", Env.BASE, this::leave);
        on("POST", P + "motorman/order/partreturn", Env.BASE, r -> giveBack(r, true));
        on("POST", P + "motorman/order/finish", Env.BASE, r -> giveBack(r, false));
        on("POST", P + "motorman/order/cancel", Env.BASE, this::cancel);
        // take-over checks (licence OCR, product)
        on("POST", P + "insOrderDrivinglicense/order/ocrDriverLic", Env.INSPECT, this::ocr);
        on("POST", P + "productService/getProductById", Env.INSPECT, this::product);
        on("POST", P + "productService/checkProductSupportCarTag", Env.INSPECT, this::productSupport);
        on("POST", P + "motorman/order/addOrderDrivinglicense", Env.INSPECT, this::saveLicence);
        // wallet
        on("GET", P + "balance/getDriverWalletAmountByUserId", Env.BX, this::walletAmount);
        on("GET", P + "balance/getDriverWalletDetailsByUserId", Env.BX, this::walletDetails);
        on("POST", P + "balance/getDriverMoney", Env.BX, this::withdraw);
        on("POST", P + "user/checkPayPassword", Env.BX, this::checkPayPassword);
        on("POST", P + "user/updatePaypassword", Env.BX, this::setPayPassword);
        on("POST", P + "fin/bindFinAccount", Env.BASE, this::bindAccount);
        on("GET", P + "fin/unbindFinAccount/*", Env.BASE, this::unbindAccount);
    }

    // ---------------------------------------------------------------- account

    private Object sendMsg(Req r) {
        String phone = r.need("phone", "请填写手机号");
        checkPhone(phone);
        String flag = r.need("flag", "缺少短信类型");
        if (!Arrays.asList("1", "2", "4", "6", "7").contains(flag)) throw fail(400, "不支持的短信类型");
        if (!"1".equals(flag) && !"4".equals(flag) && store.userByPhone(phone) == null) {
            throw fail(404, "该手机号未注册");
        }
        store.issueCode(phone, flag);
        return obj("message", "验证码已发送");
    }

    private Object dynamicLogin(Req r) {
        String phone = r.need("phone", "手机号不能为空");
        checkPhone(phone);
        String code = r.need("verificationCode", "验证码不能为空");
        if (!store.useCode(phone, "1", code)) throw fail(400, "验证码错误或已失效");
        JsonObject user = store.userByPhone(phone);
        if (user == null) {
            int max = 1000;
            for (JsonObject u : store.users) {
                String digits = Store.str(u, "userid").replaceAll("\\D", "");
                if (!digits.isEmpty()) max = Math.max(max, Integer.parseInt(digits));
            }
            user = obj("userid", "u" + (max + 1), "phone", phone, "nickname", "", "username", phone,
                    "userPic", "", "signature", "", "carNumber", "", "online", false, "roles", new JsonArray());
            store.users.add(user);
        }
        store.role(user);
        String token = "tk-" + java.util.UUID.randomUUID();
        store.tokens.put(Store.str(user, "userid"), token);
        JsonObject info = obj("userid", Store.str(user, "userid"), "nickname", Store.str(user, "nickname"),
                "username", Store.str(user, "username"), "userPic", Store.str(user, "userPic"),
                "signature", Store.str(user, "signature"), "phone", phone);
        return obj("message", "登录成功", "token", token, "roles", user.getAsJsonArray("roles").deepCopy(),
                "carNumber", Store.str(user, "carNumber") == null ? "" : Store.str(user, "carNumber"), "userinfo", info);
    }

    private Object checkResetCode(Req r) {
        String phone = r.need("phone", "手机号不能为空");
        checkPhone(phone);
        if (!store.useCode(phone, "2", r.need("code", "验证码不能为空"))) throw fail(400, "验证码错误或已失效");
        store.payPwdResets.add(phone);
        return obj("message", "验证通过");
    }

    private Object updateUser(Req r) {
        JsonObject user = store.needUser(r.need("userId", "缺少用户"));
        String nickname = r.str("nickname");
        String pic = r.str("userPic");
        String signature = r.str("signature");
        if (Store.empty(nickname) && Store.empty(pic) && signature == null) throw fail(400, "没有要修改的内容");
        if (!Store.empty(nickname)) user.addProperty("nickname", nickname.trim());
        if (!Store.empty(pic)) user.addProperty("userPic", pic.trim());
        if (signature != null) user.addProperty("signature", signature);
        return null;
    }

    private Object upload(Req r) {
        Req.Part part = r.parts.get("file");
        if (part == null || part.data == null || part.data.length == 0) throw fail(400, "请选择要上传的文件");
        byte[] d = part.data;
        String type = d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg"
                : d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "image/png"
                : part.type != null && !part.type.contains("*") ? part.type : "application/octet-stream";
        String id = store.putFile(type, d);
        return obj("path", baseUrl() + P + "index/file?id=" + id);
    }

    private Object file(Req r) {
        Store.StoredFile f = store.files.get(r.need("id", "缺少文件编号"));
        if (f == null) throw fail(404, "文件不存在");
        return new Raw(f.type, f.data);
    }

    // ---------------------------------------------------------------- registration

    private Object stations(Req r) {
        String kw = r.str("stationName");
        kw = kw == null ? "" : kw.trim();
        JsonArray out = new JsonArray();
        for (JsonObject s : store.stations) {
            if (kw.isEmpty() || Store.str(s, "name").contains(kw)) out.add(s.deepCopy());
        }
        return out;
    }

    private Object applySubmit(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject role = store.role(user);
        int status = Store.num(role, "status");
        if (status == 1) throw fail(409, "资料审核中，请勿重复提交");
        if (status == 3) throw fail(409, "您已通过审核，无需再次提交");
        if (status == 4) throw fail(409, "面试未通过，请联系客服");
        if (status == 5) throw fail(409, "您已注销代审员资格，半年内无法再提交申请");
        String name = r.need("name", "请填写姓名");
        String phone = r.need("phone", "请填写正确的手机号");
        checkPhone(phone);
        String code = r.need("verificationCode", "请填写手机验证码");
        String idNumber = r.need("idNumber", "请填写正确的身份证号码");
        if (!idNumber.matches("\\d{17}[\\dXx]")) throw fail(400, "请填写正确的身份证号码");
        for (String k : new String[]{"idFrontPicture", "idBackPicture", "licenseFrontPicture", "licenseBackPicture"}) {
            r.need(k, "请上传身份证和驾驶证照片");
        }
        String stationId = r.str("stationId");
        JsonObject station = Store.empty(stationId) ? null : store.station(stationId.trim());
        if (!Store.empty(stationId) && station == null) throw fail(404, "检测站不存在");
        if (!store.useCode(phone, "4", code)) throw fail(400, "验证码错误或已失效");

        JsonObject application = r.json.deepCopy();
        application.remove("verificationCode");
        String id = store.nextId("ap");
        application.addProperty("id", id);
        application.addProperty("createTime", Store.now());
        user.add("application", application);
        role.addProperty("status", 1);
        role.add("info", obj("memo", "", "name", name, "phone", phone, "driverType", station == null ? "2" : "1"));
        role.add("station", station == null ? JsonNull.INSTANCE
                : obj("id", Store.str(station, "id"), "name", Store.str(station, "name"), "logo", Store.str(station, "logo")));
        return obj("id", id);
    }

    private Object editDriverInfo(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject station = store.station(r.need("stationId", "请选择绑定的检测站"));
        if (station == null) throw fail(404, "检测站不存在");
        JsonObject role = store.role(user);
        role.add("station", obj("id", Store.str(station, "id"), "name", Store.str(station, "name"), "logo", Store.str(station, "logo")));
        JsonElement info = role.get("info");
        if (info == null || info.isJsonNull()) {
            info = obj("memo", "", "name", "", "phone", Store.str(user, "phone"), "driverType", "1");
            role.add("info", info);
        }
        info.getAsJsonObject().addProperty("driverType", "1");
        return null;
    }

    private Object applyResult(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject role = store.role(user);
        JsonElement infoEl = role.get("info");
        JsonObject info = infoEl == null || infoEl.isJsonNull() ? null : infoEl.getAsJsonObject();
        JsonElement stEl = role.get("station");
        JsonObject st = stEl == null || stEl.isJsonNull() ? null : stEl.getAsJsonObject();
        return obj("status", Store.num(role, "status"), "memo", Store.str(info, "memo"), "name", Store.str(info, "name"),
                "phone", Store.str(info, "phone"), "stationId", Store.str(st, "id"), "checkStation", Store.str(st, "name"));
    }

    // ---------------------------------------------------------------- home

    private Object version(Req r) {
        if (!"androidsiji".equals(r.str("appType"))) throw fail(400, "未知的应用类型");
        if (!store.version.has("versionCode")) throw fail(404, "暂无发布的版本");
        return store.version.deepCopy();
    }

    private Object download(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String current = Store.str(store.version, "downUrl");
        if (current == null || !current.endsWith("/download/" + name)) throw fail(404, "文件不存在");
        return new Raw("application/vnd.android.package-archive", Store.apk(store.version));
    }

    private JsonObject onlineState(String userid) {
        Long since = store.onlineSince.get(userid);
        return obj("status", since == null ? 0 : 1, "duration", since == null ? 0L : System.currentTimeMillis() - since);
    }

    private Object onlineDuration(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        return onlineState(Store.str(user, "userid"));
    }

    private Object onlineSwitch(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        String uid = Store.str(user, "userid");
        int status = r.intOr("status", -1);
        if (status != 0 && status != 1) throw fail(400, "参数错误：status");
        if (status == 1) {
            if (Store.num(store.role(user), "status") != 3) throw fail(403, "您还未通过审核，不能上线接单");
            if (!store.onlineSince.containsKey(uid)) store.onlineSince.put(uid, System.currentTimeMillis());
        } else {
            store.onlineSince.remove(uid);
        }
        user.addProperty("online", status == 1);
        return onlineState(uid);
    }

    private Object pendingList(Req r) {
        String uid = Store.str(store.needUser(r.need("userId", "请先登录")), "userid");
        String stationId = r.str("stationId");
        String plate = r.str("carNumber");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.orders) {
            if (Store.num(o, "status") != 2 || Store.str(o, "driverUserId") != null) continue;
            if (Store.strings(o.get("cancelledBy")).contains(uid)) continue;
            if (!Store.empty(stationId) && !stationId.equals(Store.str(o, "stationId"))) continue;
            if (!Store.empty(plate) && !Store.str(o, "licenseCode").contains(plate.trim())) continue;
            list.add(o);
        }
        list.sort(Comparator.comparing(o -> Store.str(o, "scheduleDate")));
        return orderArray(page(list, r.intOr("pageNum", 1), PAGE));
    }

    private Object driverCount(Req r) {
        String uid = Store.str(store.needUser(r.need("driverId", "请先登录")), "userid");
        int n = 0;
        for (JsonObject o : store.orders) {
            if (uid.equals(Store.str(o, "driverUserId")) && Store.num(o, "status") >= 3) n++;
        }
        return String.valueOf(n);
    }

    private Object stationCount(Req r) {
        String sid = r.need("stationId", "缺少检测站");
        if (store.station(sid) == null) throw fail(404, "检测站不存在");
        int n = 0;
        for (JsonObject o : store.orders) {
            if (sid.equals(Store.str(o, "stationId")) && Store.num(o, "status") >= 2) n++;
        }
        return String.valueOf(n);
    }

    private Object gps(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        if (!store.canOperate(order, user)) throw fail(403, "无权操作该订单");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(r.need("longitude", "缺少经度"));
            lat = Double.parseDouble(r.need("latitude", "缺少纬度"));
        } catch (NumberFormatException e) {
            throw fail(400, "坐标格式错误");
        }
        JsonArray track = order.getAsJsonArray("track");
        if (track == null) {
            track = new JsonArray();
            order.add("track", track);
        }
        track.add(obj("userId", Store.str(user, "userid"), "longitude", lng, "latitude", lat, "time", Store.now()));
        return obj("orderId", Store.str(order, "id"), "count", track.size());
    }

    // ---------------------------------------------------------------- orders

    /** The user and order of a driver action, checked for ownership and the allowed states. */
    private JsonObject[] driverOrder(Req r, int... states) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        if (!store.canOperate(order, user)) throw fail(403, "无权操作该订单");
        int status = Store.num(order, "status");
        for (int s : states) if (s == status) return new JsonObject[]{user, order};
        throw fail(409, "订单当前状态（" + statusName(status) + "）不能进行此操作");
    }

    private static void approved(JsonObject role) {
        if (Store.num(role, "status") != 3) throw fail(403, "您还未通过审核，不能接单");
    }

    private Object stationPickUp(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        approved(store.role(user));
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        int status = Store.num(order, "status");
        if (status < 2 || status > 4) throw fail(409, "订单当前状态（" + statusName(status) + "）不能接车");
        if (Store.str(order, "driverUserId") != null && !store.canOperate(order, user)) {
            throw fail(409, "该订单已被其他司机接单");
        }
        order.addProperty("driverUserId", Store.str(user, "userid"));
        store.setStatus(order, 6);
        return store.orderReply(order);
    }

    private Object stationReturn(Req r) {
        JsonObject order = driverOrder(r, 5, 6, 7, 8, 9, 10, 11)[1];
        JsonObject process = order.getAsJsonObject("process");
        Set<String> left = new LinkedHashSet<>(process == null ? new ArrayList<>() : Store.strings(process.get("nonItem")));
        left.removeAll(mergedReturns(order, false)[0]);
        addReturn(order, "full", new ArrayList<>(left), new ArrayList<>(), "");
        store.setStatus(order, 12);
        return store.orderReply(order);
    }

    private List<JsonObject> userOrders(JsonObject user, int tab, String plate) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.orders) {
            if (!store.canOperate(o, user)) continue;
            int s = Store.num(o, "status");
            if (tab == 1 && (s < 2 || s > 4)) continue;
            if (tab == 2 && (s < 5 || s > 11)) continue;
            if (tab == 3 && s != 12) continue;
            if (!Store.empty(plate) && !Store.str(o, "licenseCode").contains(plate.trim())) continue;
            list.add(o);
        }
        list.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "scheduleDate")).reversed());
        return list;
    }

    private Object stationAllOrders(Req r) {
        int type = r.intOr("type", 0);
        if (type < 0 || type > 3) throw fail(400, "参数错误：type");
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        int size = Math.max(1, Math.min(100, r.intOr("pageSize", PAGE)));
        return orderArray(page(userOrders(user, type, r.str("carNumber")), r.intOr("pageNum", 1), size));
    }

    private Object tabList(Req r, int tab) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        return orderArray(page(userOrders(user, tab, r.str("licenseCode")), r.intOr("pageNum", 1), PAGE));
    }

    private Object carArrivedPic(Req r) {
        String pic = Store.str(store.needOrder(r.need("orderId", "缺少订单号")), "carArrivedPic");
        if (Store.empty(pic)) throw fail(404, "该订单暂无到站照片");
        return pic;
    }

    private Object processInfo(Req r) {
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        int roleType = r.intOr("roleType", 1);
        if (roleType != 1 && roleType != 2) throw fail(400, "参数错误：roleType");
        JsonObject process = order.getAsJsonObject("process");
        if (process == null) throw fail(404, "该订单暂无接车记录");
        return process.deepCopy();
    }

    /** [0] returned item ids, [1] doc pictures, [2] last mileage picture, over the part (or all) records. */
    private List<String>[] mergedReturns(JsonObject order, boolean partOnly) {
        @SuppressWarnings("unchecked")
        List<String>[] out = new List[]{new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>()};
        JsonArray returns = order.getAsJsonArray("returns");
        if (returns == null) return out;
        for (JsonElement e : returns) {
            JsonObject rec = e.getAsJsonObject();
            if (partOnly && !"part".equals(Store.str(rec, "kind"))) continue;
            for (String id : Store.strings(rec.get("returnItems"))) if (!out[0].contains(id)) out[0].add(id);
            out[1].addAll(Store.strings(rec.get("docPictures")));
            String mile = Store.str(rec, "mileagePic");
            if (!Store.empty(mile)) {
                out[2].clear();
                out[2].add(mile);
            }
        }
        return out;
    }

    private Object returnInfo(Req r, boolean partOnly) {
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        JsonArray returns = order.getAsJsonArray("returns");
        boolean any = false;
        if (returns != null) {
            for (JsonElement e : returns) {
                if (!partOnly || "part".equals(Store.str(e.getAsJsonObject(), "kind"))) any = true;
            }
        }
        if (!any) throw fail(404, partOnly ? "该订单暂无部分还车记录" : "该订单暂无还车记录");
        List<String>[] m = mergedReturns(order, partOnly);
        return obj("returnItems", Store.strings(m[0]), "docPictures", Store.strings(m[1]),
                "mileagePic", m[2].isEmpty() ? "" : m[2].get(0));
    }

    private void addReturn(JsonObject order, String kind, List<String> items, List<String> docs, String mileage) {
        JsonArray returns = order.getAsJsonArray("returns");
        if (returns == null) {
            returns = new JsonArray();
            order.add("returns", returns);
        }
        returns.add(obj("kind", kind, "returnItems", Store.strings(items), "docPictures", Store.strings(docs),
                "mileagePic", mileage, "createTime", Store.now()));
    }

    private Object grab(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        approved(store.role(user));
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        String uid = Store.str(user, "userid");
        if (Store.num(order, "status") != 2 || Store.str(order, "driverUserId") != null) throw fail(409, "该订单已被抢");
        if (Store.strings(order.get("cancelledBy")).contains(uid)) throw fail(409, "您已取消过该订单，不能再抢");
        order.addProperty("driverUserId", uid);
        store.setStatus(order, 3);
        return store.orderReply(order);
    }

    private Object pickupArrived(Req r) {
        JsonObject order = driverOrder(r, 3)[1];
        order.add("arrivedAt", obj("longitude", r.str("longitude"), "latitude", r.str("latitude"), "time", Store.now()));
        store.setStatus(order, 4);
        return obj("id", Store.str(order, "id"));
    }

    private Object process(Req r) {
        JsonObject order = driverOrder(r, 4)[1];
        String other = r.str("other");
        order.add("process", obj("nonItem", Store.strings(r.list("nonItem")), "other", other,
                "carPictures", Store.strings(r.list("carPictures")), "mileagePic", Store.strings(r.list("mileagePic")),
                "docPictures", Store.strings(r.list("docPictures")), "driverPictures", Store.strings(r.list("driverPictures"))));
        store.setStatus(order, 5);
        return obj("id", Store.str(order, "id"));
    }

    private Object processConfirm(Req r) {
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        if (Store.num(order, "status") != 5) throw fail(409, "订单当前状态（" + statusName(Store.num(order, "status")) + "）无需确认");
        store.setStatus(order, 10);
        JsonObject process = order.getAsJsonObject("process");
        return process == null ? null : process.deepCopy();
    }

    private Object stationArrived(Req r) {
        JsonObject order = driverOrder(r, 10)[1];
        order.addProperty("carArrivedPic", r.need("picture", "请上传到站照片"));
        store.setStatus(order, 6);
        return obj("id", Store.str(order, "id"));
    }

    private Object leave(Req r) {
        JsonObject order = driverOrder(r, 6)[1];
        store.setStatus(order, 7);
        return obj("id", Store.str(order, "id"));
    }

    private Object giveBack(Req r, boolean part) {
        JsonObject order = part ? driverOrder(r, 7)[1] : driverOrder(r, 7, 11)[1];
        if (Store.num(order, "payStatus") == 1) throw fail(-2, "车主尚未支付检测费用，暂不能还车");
        String mileage = r.str("mileagePic");
        addReturn(order, part ? "part" : "full", r.list("returnItems"), r.list("docPictures"), mileage == null ? "" : mileage);
        store.setStatus(order, part ? 8 : 9);
        return store.orderReply(order);
    }

    private Object cancel(Req r) {
        JsonObject[] uo = driverOrder(r, 3, 4);
        JsonObject order = uo[1];
        JsonArray by = order.getAsJsonArray("cancelledBy");
        if (by == null) {
            by = new JsonArray();
            order.add("cancelledBy", by);
        }
        by.add(Store.str(uo[0], "userid"));
        order.remove("driverUserId");
        store.setStatus(order, 2);
        return obj("id", Store.str(order, "id"));
    }

    // ---------------------------------------------------------------- licence OCR, product

    private Object ocr(Req r) {
        String fileId = r.need("url", "缺少图片");
        String type = r.need("type", "缺少识别类型");
        if (!"face".equals(type) && !"back".equals(type)) throw fail(400, "识别类型错误");
        if (!store.files.containsKey(fileId)) throw fail(404, "图片不存在");
        String plate = store.ocrBinding.get(fileId);
        if (plate == null) {
            // the licence of the order being taken over (state 4) that changed last
            JsonObject best = null;
            for (JsonObject o : store.orders) {
                if (Store.num(o, "status") != 4 || store.licenceByPlate(Store.str(o, "licenseCode")) == null) continue;
                if (best == null || store.touchedAt(o) > store.touchedAt(best)) best = o;
            }
            if (best == null) throw fail(404, "未识别到行驶证信息");
            plate = Store.str(best, "licenseCode");
            store.ocrBinding.put(fileId, plate);
        }
        JsonObject lic = store.licenceByPlate(plate);
        JsonObject out = obj("config_str", "{\"side\":\"" + type + "\"}", "plate_num", Store.str(lic, "plate_num"));
        List<String> keys = "face".equals(type)
                ? Arrays.asList("vehicle_type", "register_date", "engine_num", "vin")
                : Arrays.asList("appproved_passenger_capacity", "approved_load");
        for (String k : keys) out.addProperty(k, Store.str(lic, k));
        return out;
    }

    private JsonObject findProduct(String id) {
        for (JsonObject p : store.products) if (id.equals(Store.str(p, "id"))) return p;
        return null;
    }

    private Object product(Req r) {
        JsonObject p = findProduct(r.need("id", "缺少检测服务编号"));
        if (p == null) throw fail(404, "未找到检测服务");
        return p.deepCopy();
    }

    private Object productSupport(Req r) {
        String ids = r.need("carTagId", "缺少服务车型");
        String name = r.need("carTagName", "未识别到车型");
        for (String id : ids.split(",")) {
            for (JsonObject tag : store.carTags) {
                if (id.trim().equals(Store.str(tag, "id")) && name.equals(Store.str(tag, "name"))) return null;
            }
        }
        throw fail(400, name + "与服务不匹配");
    }

    private Object saveLicence(Req r) {
        JsonObject order = store.needOrder(r.need("orderId", "缺少订单号"));
        JsonObject saved = r.json.deepCopy();
        saved.addProperty("createTime", Store.now());
        order.add("drivingLicense", saved);
        return null;
    }

    // ---------------------------------------------------------------- wallet

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal amount(JsonObject wallet, String key) {
        String v = Store.str(wallet, key);
        return Store.empty(v) ? BigDecimal.ZERO : new BigDecimal(v);
    }

    private Object walletAmount(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject w = store.wallet(Store.str(user, "userid"));
        JsonElement fin = w.get("finAcct");
        return obj("walletAmount", obj("id", "w" + Store.str(user, "userid"), "userid", Store.str(user, "userid"),
                "balance", money(amount(w, "balance")), "cashBalance", money(amount(w, "cashBalance")),
                "frozenBalance", "0.00", "notCashBalance", money(amount(w, "notCashBalance")),
                "topupBalance", money(amount(w, "topupBalance")), "prepaidBalance", "0.00",
                "finAcct", fin == null ? JsonNull.INSTANCE : fin.deepCopy()));
    }

    private Object walletDetails(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        String flag = r.str("seqflag");
        flag = flag == null ? "" : flag.trim();
        if (!flag.isEmpty() && !"1".equals(flag) && !"2".equals(flag)) throw fail(400, "参数错误：seqflag");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.wallet(Store.str(user, "userid")).getAsJsonArray("details")) {
            JsonObject d = e.getAsJsonObject();
            if (flag.isEmpty() || flag.equals(Store.str(d, "seqflag"))) rows.add(d);
        }
        JsonArray list = new JsonArray();
        for (JsonObject d : page(rows, r.intOr("pageNum", 1), PAGE)) list.add(d.deepCopy());
        return obj("list", list);
    }

    private Object withdraw(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        JsonObject w = store.wallet(Store.str(user, "userid"));
        JsonElement fin = w.get("finAcct");
        if (fin == null || fin.isJsonNull()) throw fail(400, "未绑定支付宝账号，请先绑定");
        String account = r.need("payeeAccount", "缺少收款账号");
        if (!account.equals(Store.str(fin.getAsJsonObject(), "accInfo"))) throw fail(400, "收款账号与绑定的支付宝账号不一致");
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.need("amount", "金额不能为空"));
        } catch (NumberFormatException e) {
            throw fail(400, "请输入正确的提现金额");
        }
        if (amount.compareTo(new BigDecimal("0.1")) < 0) throw fail(400, "提现金额必须大于0.1元");
        BigDecimal cash = amount(w, "cashBalance");
        if (amount.compareTo(cash) > 0) throw fail(400, "可提现余额不足");
        w.addProperty("cashBalance", money(cash.subtract(amount)));
        w.addProperty("balance", money(amount(w, "balance").subtract(amount)));
        JsonArray details = new JsonArray(); // newest first
        details.add(obj("id", store.nextId("w"), "seqflag", 2, "changeType", -2, "state", 2,
                "money", money(amount), "createTime", Store.now()));
        details.addAll(w.getAsJsonArray("details"));
        w.add("details", details);
        return obj("message", "提现申请已提交");
    }

    private Object checkPayPassword(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        r.query.remove("payPassword"); // read from the body only, never from the URL that logs keep
        String pwd = r.need("payPassword", "请输入支付密码");
        String stored = Store.str(store.wallet(Store.str(user, "userid")), "payPwd");
        if (stored == null) throw fail(400, "未设置支付密码，请先设置");
        if (!stored.equalsIgnoreCase(pwd)) throw fail(400, "支付密码错误");
        return obj("message", "支付密码正确");
    }

    private Object setPayPassword(Req r) {
        JsonObject user = store.needUser(r.need("id", "请先登录"));
        String p1 = r.need("password1", "支付密码不能为空");
        String p2 = r.need("password2", "确认支付密码不能为空");
        if (!p1.equalsIgnoreCase(p2)) throw fail(400, "两次输入的支付密码不一致");
        if (!p1.matches("[0-9a-fA-F]{32}")) throw fail(400, "支付密码格式错误");
        if (!store.payPwdResets.remove(Store.str(user, "phone"))) throw fail(403, "请先验证短信验证码");
        store.wallet(Store.str(user, "userid")).addProperty("payPwd", p1.toLowerCase());
        return obj("message", "设置成功");
    }

    private Object bindAccount(Req r) {
        JsonObject user = store.needUser(r.need("userId", "请先登录"));
        String accInfo = r.need("accInfo", "请填写支付宝账号");
        String realname = r.need("realname", "请填写支付宝实名姓名");
        String code = r.need("valiCode", "请输入验证码");
        JsonObject w = store.wallet(Store.str(user, "userid"));
        JsonElement fin = w.get("finAcct");
        if (fin != null && !fin.isJsonNull()) throw fail(409, "已绑定支付宝账号，请先解绑");
        if (!store.useCode(Store.str(user, "phone"), "6", code)) throw fail(400, "验证码错误或已失效");
        w.add("finAcct", obj("id", store.nextId("acc"), "accInfo", accInfo, "realname", realname, "accStatus", 1));
        return null;
    }

    private Object unbindAccount(Req r) {
        String id = URLDecoder.decode(r.path.substring(r.path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        String code = r.need("valiCode", "请输入验证码");
        for (JsonObject w : store.wallets) {
            JsonElement fin = w.get("finAcct");
            if (fin == null || fin.isJsonNull() || !id.equals(Store.str(fin.getAsJsonObject(), "id"))) continue;
            JsonObject owner = store.needUser(Store.str(w, "userid"));
            if (!store.useCode(Store.str(owner, "phone"), "7", code)) throw fail(400, "验证码错误或已失效");
            w.add("finAcct", JsonNull.INSTANCE);
            return null;
        }
        throw fail(404, "未找到该支付宝账号");
    }

    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>代审员注册协议</title></head>"
            + "<body><h2>代审员注册协议</h2>"
            + "<p>一、代审员须持有有效驾驶证，驾龄三年以上，无重大交通违法记录。</p>"
            + "<p>二、代审员接单后应按约定时间到达接车地点，与车主核对车辆及随车物品，拍照留存。</p>"
            + "<p>三、车辆在代审期间由代审员负责保管，应安全驾驶，按规定路线往返检测站。</p>"
            + "<p>四、检测完成后应将车辆及随车物品完整交还车主，并由车主确认。</p>"
            + "<p>五、代审收益按平台规则结算至钱包，可提现至已绑定的支付宝账号。</p>"
            + "<p>六、违反本协议的，平台有权暂停或取消代审员资格。</p></body></html>";
}
