// Server replacement: the reply shapes the app's parsers read (MG-array, RC, ERR, XML).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Fmt {
    private Fmt() {
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    public static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** {"MG":[{"Status":[{"Result":r,"Reason":reason}]}, {name: items}…]}: parts are name/array pairs. */
    public static String mg(String result, String reason, Object... parts) {
        JsonArray mg = new JsonArray();
        mg.add(obj("Status", arr(obj("Result", result, "Reason", reason))));
        for (int i = 0; i < parts.length; i += 2) {
            mg.add(obj((String) parts[i], parts[i + 1]));
        }
        return obj("MG", mg).toString();
    }

    /** An MG-array whose Status row carries extra keys (areaid, count…). */
    public static String mgStatus(JsonObject status, Object... parts) {
        JsonArray mg = new JsonArray();
        mg.add(obj("Status", arr(status)));
        for (int i = 0; i < parts.length; i += 2) {
            mg.add(obj((String) parts[i], parts[i + 1]));
        }
        return obj("MG", mg).toString();
    }

    public static String mgFail(String reason) {
        return mg("0", reason);
    }

    /** {"MG":{"Status":{"Result":…,"Reason":…},"Info":info}} (the MII pages). */
    public static String mgObject(String result, String reason, JsonElement info) {
        JsonObject mg = obj("Status", obj("Result", result, "Reason", reason));
        if (info != null) {
            mg.add("Info", info);
        }
        return obj("MG", mg).toString();
    }

    public static JsonObject pageInfo(int records, int pageSize, int page) {
        int pages = pageSize <= 0 ? 1 : Math.max(1, (records + pageSize - 1) / pageSize);
        return obj("Records", String.valueOf(records), "PCount", String.valueOf(pages),
                "PSize", String.valueOf(pageSize), "P", String.valueOf(page));
    }

    /** {"resultcode":200,"reason":…,"result":[…]} */
    public static String rc(int code, String reason, JsonElement result) {
        JsonObject o = obj("resultcode", code, "reason", reason);
        if (result != null) {
            o.add("result", result);
        }
        return o.toString();
    }

    /** {"error":0,"reason":…,"result":…} */
    public static String err(int error, String reason, JsonElement result) {
        JsonObject o = obj("error", error, "reason", reason);
        if (result != null) {
            o.add("result", result);
        }
        return o.toString();
    }

    /** A page of a list, 1-based. */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
