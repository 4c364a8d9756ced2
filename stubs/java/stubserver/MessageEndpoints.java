// Server replacement: the message box (unread counts, message lists, per-kind switches) at URLs.GET_MESSAGEBOX.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.str;

final class MessageEndpoints {
    /** Message kinds, their unread-count / switch key and the list action that lists them. */
    static final String[] KINDS = {"start", "offline", "obd", "power", "area", "shock", "fourservice", "notifier", "sys",
        "other"};
    static final String[] SWITCHES = {"startmsg", "offlinemsg", "obdmsg", "lowpowermsg", "areamsg", "shockmsg",
        "fourservicemsg", "notifiermsg", "sysmsg", "othermsg"};
    static final String[] ACTIONS = {"getstart", "getonline", "getobd", "getpower", "getarea_ex", "getshake", "get4s",
        "getnotifier", "getsys", "getother"};

    private MessageEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/api/GET_MESSAGEBOX", r -> {
            JsonObject a = st.byToken(r.get("token"));
            if (a == null) {
                return AccountEndpoints.json(Fmt.rc(401, "登录已失效，请重新登录", null));
            }
            String action = r.get("action", "");
            if (action.equals("getparam")) {
                return AccountEndpoints.json(Fmt.rc(200, "", Fmt.arr(a.getAsJsonObject("msgSwitch"))));
            }
            if (action.equals("set")) {
                JsonObject sw = a.getAsJsonObject("msgSwitch");
                for (String k : SWITCHES) {
                    if (r.get(k) != null) {
                        sw.addProperty(k, r.get(k));
                    }
                }
                return AccountEndpoints.json(Fmt.rc(200, "设置成功", null));
            }
            String objectId = r.get("objectid", "");
            if (!VehicleEndpoints.owns(a, objectId)) {
                return AccountEndpoints.json(Fmt.rc(404, "没有可用的设备信息", null));
            }
            if (action.equals("unread")) {
                JsonObject counts = obj("ObjectID", Integer.parseInt(objectId));
                for (int i = 0; i < KINDS.length; i++) {
                    int n = 0;
                    for (JsonElement e : st.where("messages", "objectId", objectId)) {
                        JsonObject m = e.getAsJsonObject();
                        n += KINDS[i].equals(str(m, "kind")) && "0".equals(str(m, "read")) ? 1 : 0;
                    }
                    counts.addProperty(SWITCHES[i], n);
                }
                return AccountEndpoints.json(Fmt.rc(200, "", Fmt.arr(counts)));
            }
            return list(st, a, r, objectId, action);
        });
    }

    /** One page of one kind of message, newest first; status "0" unread only, "1" read only, else all. */
    private static StubServer.Reply list(Store st, JsonObject a, Req r, String objectId, String action) {
        String kind = null;
        for (int i = 0; i < ACTIONS.length; i++) {
            kind = ACTIONS[i].equals(action) ? KINDS[i] : kind;
        }
        if (kind == null) {
            return AccountEndpoints.json(Fmt.rc(400, "未知的操作", null));
        }
        String status = r.get("status", "");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : st.where("messages", "objectId", objectId)) {
            JsonObject m = e.getAsJsonObject();
            if (kind.equals(str(m, "kind")) && (!status.matches("[01]") || status.equals(str(m, "read")))) {
                found.add(m);
            }
        }
        found.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
        int p = Math.max(1, r.getInt("p", 1)), size = Math.max(1, r.getInt("psize", 10));
        JsonArray page = new JsonArray();
        String plate = str(st.vehicle(objectId), "name");
        for (int i = (p - 1) * size; i < found.size() && i < p * size; i++) {
            page.add(row(found.get(i), kind, plate));
            found.get(i).addProperty("read", "1");
        }
        JsonObject reply = obj("resultcode", 200, "reason", "", "result", page,
                "pageinfo", Fmt.pageInfo(found.size(), size, p));
        return AccountEndpoints.json(reply.toString());
    }

    private static JsonObject row(JsonObject m, String kind, String plate) {
        String id = str(m, "recId"), objectId = str(m, "objectId");
        switch (kind) {
            case "obd":
                return obj("recid", id, "objectid", objectId, "vehiclenum", plate, "obdcode", str(m, "obdcode"),
                        "obddesc", str(m, "desc"), "time", str(m, "time"));
            case "area":
                return obj("alarmid", id, "objectid", objectId, "alarmtype", str(m, "desc"), "vehiclenum", plate,
                        "addr", str(m, "addr"), "rcvtime", str(m, "time"), "polygonid", str(m, "polygonid"),
                        "lat", str(m, "lat"), "lon", str(m, "lon"), "direct", str(m, "direct"));
            case "fourservice":
            case "notifier":
            case "sys":
                return obj("recid", id, "msgtype", str(m, "msgtype"), "msgcontent", str(m, "desc"), "url", str(m, "url"),
                        "time", str(m, "time"));
            default:
                return obj("recid", id, "objectid", objectId, "vehiclenum", plate, "eventdesc", str(m, "desc"),
                        "addr", str(m, "addr"), "time", str(m, "time"), "lat", str(m, "lat"), "lon", str(m, "lon"));
        }
    }
}
