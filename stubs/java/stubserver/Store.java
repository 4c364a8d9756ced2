// Server replacement: the in-memory data of the service, seeded from stubserver/seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Store {
    public final JsonObject data;

    public Store(JsonObject data) {
        this.data = data;
    }

    public static Store fromSeed() throws java.io.IOException {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"),
                StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** A list of the seed, created empty when absent (records added at run time). */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first record of a list whose field equals the value (compared as text). */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public int nextId(String list, String field) {
        int max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service's today (the clock the devices report by). */
    public static java.time.LocalDate today() {
        return java.time.LocalDate.now();
    }

    /** Days from today to a yyyy-MM-dd date (negative when past), or "--" when there is none. */
    public static String daysUntil(String date) {
        try {
            return String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(today(),
                    java.time.LocalDate.parse(date.substring(0, 10))));
        } catch (Exception e) {
            return "--";
        }
    }

    public static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Records of a list whose field equals the value. */
    public JsonArray where(String list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject account(String mobile) {
        return mobile == null ? null : find("accounts", "mobile", mobile);
    }

    /** An account's password as MD5 hex: seeded accounts hold it plain, registered ones as sent. */
    public static String pwdMd5(JsonObject a) {
        return a.has("pwdMd5") ? a.get("pwdMd5").getAsString() : md5(a.get("password").getAsString());
    }

    /** The account whose mobile and MD5 password (any case) match, or null. */
    public JsonObject login(String mobile, String md5Pwd) {
        JsonObject a = account(mobile);
        if (a == null || md5Pwd == null || !pwdMd5(a).equalsIgnoreCase(md5Pwd)) {
            return null;
        }
        return a;
    }

    /** The account named by the app's credential keys: UserName/Pwd (or username/passwd). */
    public JsonObject byCred(Req r) {
        String user = r.get("UserName", r.get("username"));
        String pwd = r.get("Pwd", r.get("passwd"));
        return login(user, pwd);
    }

    public JsonObject byToken(String token) {
        return token == null ? null : find("accounts", "token", token);
    }

    public JsonObject byUserId(String userId) {
        return userId == null ? null : find("accounts", "userId", userId);
    }

    public JsonObject vehicle(String objectId) {
        return objectId == null ? null : find("vehicles", "objectId", objectId);
    }

    /** The vehicles an account holds, in its order. */
    public JsonArray vehiclesOf(JsonObject account) {
        JsonArray out = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("objectIds")) {
            JsonObject v = vehicle(id.getAsString());
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }
}
