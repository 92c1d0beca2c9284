// Stand-in for the app's backend, which can't be had here: the in-memory state (loaded from
// seed.json, changed by requests), SMS codes, stored files and the lookups the routes share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {
    /** Order keys kept by the server only; never sent to the app. */
    static final List<String> ORDER_INTERNAL = Arrays.asList(
            "driverUserId", "carArrivedPic", "process", "returns", "drivingLicense", "track", "cancelledBy", "arrivedAt");

    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> stations = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> wallets = new ArrayList<>();
    final List<JsonObject> licences = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final List<JsonObject> carTags = new ArrayList<>();
    JsonArray checkItems;
    JsonArray carTypes;
    JsonArray stationItems;
    JsonObject version;

    static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final Map<String, StoredFile> files = new HashMap<>();
    /** phone|flag -> code still usable; lastCodes keeps the last one sent, used or not. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Long> onlineSince = new HashMap<>();
    /** orderId -> tick of its last change (seed order first). */
    private final Map<String, Long> touched = new HashMap<>();
    private long tick;
    /** uploaded file id -> plate of the licence record it was read as. */
    final Map<String, String> ocrBinding = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** Phones whose pay-password reset code (flag 2) was checked; each allows one new pay password. */
    final java.util.Set<String> payPwdResets = new java.util.HashSet<>();
    private int seq = 1000;
    private final SecureRandom random = new SecureRandom();

    static Store load(Path seed) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Store s = new Store();
        addAll(root, "users", s.users);
        addAll(root, "stations", s.stations);
        addAll(root, "orders", s.orders);
        addAll(root, "wallets", s.wallets);
        addAll(root, "licences", s.licences);
        addAll(root, "products", s.products);
        addAll(root, "carTags", s.carTags);
        s.checkItems = root.getAsJsonArray("checkItems");
        s.carTypes = root.getAsJsonArray("carTypes");
        s.stationItems = root.getAsJsonArray("stationItems");
        s.version = root.getAsJsonObject("version");
        long now = System.currentTimeMillis();
        for (JsonObject u : s.users) {
            if (u.has("online") && u.get("online").getAsBoolean()) s.onlineSince.put(str(u, "userid"), now);
        }
        for (JsonObject o : s.orders) s.touch(o);
        for (JsonElement f : root.getAsJsonArray("files")) {
            JsonObject fo = f.getAsJsonObject();
            s.files.put(str(fo, "id"), new StoredFile("image/png", png(str(fo, "color"))));
        }
        return s;
    }

    private static void addAll(JsonObject root, String key, List<JsonObject> into) {
        JsonArray a = root.getAsJsonArray(key);
        if (a == null) return;
        for (JsonElement e : a) into.add(e.getAsJsonObject());
    }

    // ---- small JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---- users / stations / wallets ----

    JsonObject user(String userid) {
        for (JsonObject u : users) if (userid != null && userid.equals(str(u, "userid"))) return u;
        return null;
    }

    JsonObject needUser(String userid) {
        JsonObject u = user(userid);
        if (u == null) throw new Req.Fail(404, "用户不存在");
        return u;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (phone.equals(str(u, "phone"))) return u;
        return null;
    }

    /** The user's one role (created with status 0 if the seed gave none). */
    JsonObject role(JsonObject user) {
        JsonArray roles = user.getAsJsonArray("roles");
        if (roles == null) {
            roles = new JsonArray();
            user.add("roles", roles);
        }
        if (roles.size() == 0) {
            JsonObject r = new JsonObject();
            r.addProperty("id", "d" + str(user, "userid").replaceAll("\\D", ""));
            r.addProperty("status", 0);
            r.add("info", JsonNull.INSTANCE);
            r.add("station", JsonNull.INSTANCE);
            roles.add(r);
        }
        return roles.get(0).getAsJsonObject();
    }

    /** The station id of a station-bound driver, else null. */
    String userStationId(JsonObject user) {
        JsonElement st = role(user).get("station");
        return st == null || st.isJsonNull() ? null : str(st.getAsJsonObject(), "id");
    }

    JsonObject station(String id) {
        for (JsonObject s : stations) if (id != null && id.equals(str(s, "id"))) return s;
        return null;
    }

    JsonObject wallet(String userid) {
        for (JsonObject w : wallets) if (userid.equals(str(w, "userid"))) return w;
        JsonObject w = new JsonObject();
        w.addProperty("userid", userid);
        w.addProperty("balance", "0.00");
        w.addProperty("cashBalance", "0.00");
        w.addProperty("notCashBalance", "0.00");
        w.addProperty("topupBalance", "0.00");
        w.add("finAcct", JsonNull.INSTANCE);
        w.add("payPwd", JsonNull.INSTANCE);
        w.add("details", new JsonArray());
        wallets.add(w);
        return w;
    }

    // ---- orders ----

    JsonObject order(String id) {
        for (JsonObject o : orders) if (id != null && id.equals(str(o, "id"))) return o;
        return null;
    }

    JsonObject needOrder(String id) {
        JsonObject o = order(id);
        if (o == null) throw new Req.Fail(404, "订单不存在");
        return o;
    }

    /** The driver may work on the order: assigned to them, or unassigned at their station. */
    boolean canOperate(JsonObject order, JsonObject user) {
        String uid = str(user, "userid");
        if (uid.equals(str(order, "driverUserId"))) return true;
        if (str(order, "driverUserId") != null) return false;
        String sid = userStationId(user);
        return sid != null && sid.equals(str(order, "stationId"));
    }

    void setStatus(JsonObject order, int status) {
        order.addProperty("status", status);
        touch(order);
    }

    void touch(JsonObject order) {
        touched.put(str(order, "id"), ++tick);
    }

    long touchedAt(JsonObject order) {
        Long t = touched.get(str(order, "id"));
        return t == null ? 0 : t;
    }

    /** The order as the app reads it: internal keys dropped, station filled from the station table. */
    JsonObject orderReply(JsonObject order) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : order.entrySet()) {
            if (!ORDER_INTERNAL.contains(e.getKey())) r.add(e.getKey(), e.getValue().deepCopy());
        }
        JsonObject st = station(str(order, "stationId"));
        r.add("station", st == null ? JsonNull.INSTANCE : st.deepCopy());
        return r;
    }

    JsonObject licenceByPlate(String plate) {
        for (JsonObject l : licences) if (plate != null && plate.equals(str(l, "plate_num"))) return l;
        return null;
    }

    // ---- SMS codes ----

    String issueCode(String phone, String flag) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + flag, code);
        lastCodes.put(phone + "|" + flag, code);
        System.out.println("[sms] phone=" + phone + " flag=" + flag + " code=" + code);
        return code;
    }

    /** True when code is the one sent to phone for flag; a matching code is used up. */
    boolean useCode(String phone, String flag, String code) {
        String key = phone + "|" + flag;
        if (code == null || !code.trim().equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    String lastCode(String phone, String flag) {
        return lastCodes.get(phone + "|" + flag);
    }

    // ---- files ----

    String putFile(String type, byte[] data) {
        String id = nextId("f");
        files.put(id, new StoredFile(type, data));
        return id;
    }

    /** A small solid-colour PNG (white frame) for the seeded pictures; no AWT needed. */
    static byte[] png(String color) throws IOException {
        int w = 96;
        int h = 72;
        int rgb = Integer.decode(color == null ? "#888888" : color);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                boolean frame = (x == 8 || x == w - 9) && y >= 8 && y <= h - 9
                        || (y == 8 || y == h - 9) && x >= 8 && x <= w - 9;
                int c = frame ? 0xffffff : rgb;
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A few KB zip standing for the APK of the announced version. */
    static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // In a real APK, AndroidManifest.xml is binary XML, classes.dex holds compiled
            // bytecode and the archive carries a signature that the Android installer requires.
            // Here the manifest is one line of plain text, the dex is 4096 random bytes, and
            // nothing is signed. So the download can be fetched and measured, but a device can
            // neither parse nor install it.
            String manifest = "package=com.elvetor.boxundriver versionCode=" + str(version, "versionCode")
                    + " versionName=" + str(version, "version") + "\n";
            putStored(zip, "AndroidManifest.xml", manifest.getBytes(StandardCharsets.UTF_8));
            byte[] dex = new byte[4096];
            new java.util.Random(num(version, "versionCode")).nextBytes(dex);
            putStored(zip, "classes.dex", dex);
        }
        return out.toByteArray();
    }

    private static void putStored(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
