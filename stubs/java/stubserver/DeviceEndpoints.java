// Server replacement: commands and parameters of a tracker device, privacy flags, fences and the device name.
// Commands are stored and answered as accepted; the device itself is not here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.owns;
import static stubserver.VehicleEndpoints.str;

final class DeviceEndpoints {
    static final String[] GETALL = {"SF", "JT", "CLOSE", "AA", "AH6", "T", "IsMG", "Brand", "BB", "ACC", "DH", "TC",
        "AS", "DD"};
    static final String[] PARAMS = {"IMEI", "V", "DOMAIN", "IP", "PORT", "APN", "Speed", "SF", "BB", "JT", "CLOSE", "OBD",
        "NUM", "CSQ", "SMS", "GPRS", "P-ACC", "ACC", "T"};
    static final String[] ALARM_TYPES = {"进区域报警", "出区域报警", "进出区域报警"};

    private DeviceEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/setParam.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("用户名或密码错误或没有该车辆"));
            }
            JsonObject p = v.getAsJsonObject("params");
            if ("getall".equalsIgnoreCase(r.get("action"))) {
                JsonObject row = new JsonObject();
                for (String k : GETALL) {
                    row.addProperty(k, str(p, k));
                }
                return json(Fmt.mg("1", "", "Info", Fmt.arr(row)));
            }
            String name = r.get("pname", ""), value = r.get("pvalue", "");
            if (name.isEmpty()) {
                return json(Fmt.mgFail("参数错误"));
            }
            apply(v, name, value);
            st.list("commands").add(obj("objectId", str(v, "objectId"), "pname", name, "pvalue", value,
                    "time", Store.now(), "state", "accepted"));
            return json(Fmt.mg("1", "指令已发送"));
        });
        s.on("v2/getParam.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("用户名或密码错误或没有该车辆"));
            }
            JsonObject p = v.getAsJsonObject("params"), row = new JsonObject();
            for (String k : PARAMS) {
                row.addProperty(k, str(p, k));
            }
            return json(Fmt.mg("1", "", "Info", Fmt.arr(row)));
        });
        s.on("v1/4sservice/setInPrivate.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("用户名或密码错误或没有该车辆"));
            }
            String action = r.get("action", ""), opt = r.get("opt", "");
            switch (action) {
                case "get":
                    return json(Fmt.mg("1", "", "Info", Fmt.arr(obj("ObjectID", str(v, "objectId"),
                            "TrackHideFlag", str(v, "trackHide"), "ShareFlag", str(v, "share")))));
                case "track":
                    v.addProperty("trackHide", "1".equals(opt) ? "1" : "0");
                    return json(Fmt.mg("1", "设置成功"));
                case "share":
                    v.addProperty("share", "1".equals(opt) ? "1" : "0");
                    for (String k : new String[] {"VehPosFlag", "VehConditionFlag", "VehExamineFlag"}) {
                        v.addProperty(k, "1".equals(opt) ? r.get(k, "0") : "0");
                    }
                    return json(Fmt.mg("1", "设置成功"));
                default:
                    return json(Fmt.mgFail("参数错误"));
            }
        });
        s.on("v2/AreaManage.aspx", r -> fences(st, r));
        s.on("v2/Login.aspx", r -> {
            JsonObject v = st.vehicle(r.get("objectId"));
            String name = r.get("vehicleNum", "").trim();
            if (r.getInt("fun", 0) != 6 || v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            if (name.isEmpty()) {
                return json(Fmt.mgFail("名称不能为空"));
            }
            v.addProperty("name", name);
            return json(Fmt.mg("1", "修改成功"));
        });
    }

    /** A parameter change as the device would take it; guard (MG) also sets the fence of the guard. */
    static void apply(JsonObject v, String name, String value) {
        JsonObject p = v.getAsJsonObject("params");
        p.addProperty(name, value);
        switch (name) {
            case "MG": {
                String[] parts = value.split("\\*");
                String on = value.split(",")[0];
                p.addProperty("SF", on);
                if (parts.length >= 4 && "1".equals(on)) {
                    v.addProperty("defenseRadius", parts[1]);
                    v.addProperty("deLon", parts[2]);
                    v.addProperty("deLat", parts[3]);
                } else {
                    v.addProperty("defenseRadius", "0");
                }
                break;
            }
            case "AA":
                p.addProperty("NUM", value);
                break;
            case "AH6":
                p.addProperty("Speed", value);
                break;
            case "SIM":
                v.addProperty("sim", value);
                break;
            default:
                break;
        }
    }

    private static StubServer.Reply fences(Store st, Req r) {
        JsonObject a = st.byCred(r);
        if (a == null) {
            return json(Fmt.mgFail("用户名或密码错误"));
        }
        String action = r.get("action", ""), objectId = r.get("objectid", "");
        JsonObject fence = st.find("fences", "areaid", r.get("areaid", "-"));
        if (fence != null && !str(fence, "userId").equals(str(a, "userId"))) {
            fence = null;
        }
        switch (action) {
            case "add": {
                String name = r.get("areaname", "").trim();
                if (name.isEmpty()) {
                    return json(Fmt.mgFail("围栏名称不能为空"));
                }
                int id = st.nextId("fences", "areaid");
                st.list("fences").add(obj("areaid", id, "userId", str(a, "userId"), "areaname", name,
                        "arealon", r.get("arealon", ""), "arealat", r.get("arealat", ""), "radius", r.get("radius", "0"),
                        "createdate", Store.now(),
                        "address", VehicleEndpoints.place(st, r.get("arealat"), r.get("arealon"))));
                return json(Fmt.mgStatus(obj("Result", "1", "Reason", "添加成功", "areaid", String.valueOf(id))));
            }
            case "bind":
            case "unbind": {
                if (fence == null || !owns(a, objectId)) {
                    return json(Fmt.mgFail("没有该围栏或车辆"));
                }
                JsonObject b = binding(st, objectId, str(fence, "areaid"));
                st.list("fenceBindings").remove(b);
                if (action.equals("bind")) {
                    st.list("fenceBindings").add(obj("objectId", objectId, "areaid", fence.get("areaid").getAsInt(),
                            "alarmtype", r.get("alarmtype", "0")));
                }
                return json(Fmt.mg("1", action.equals("bind") ? "绑定成功" : "解除绑定成功"));
            }
            case "list": {
                if (!owns(a, objectId)) {
                    return json(Fmt.mgFail("没有该车辆"));
                }
                JsonArray rows = new JsonArray();
                for (JsonElement e : st.where("fenceBindings", "objectId", objectId)) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject f = st.find("fences", "areaid", str(b, "areaid"));
                    int type = b.get("alarmtype").getAsInt();
                    rows.add(obj("areaid", str(f, "areaid"), "areaname", str(f, "areaname"), "arealon", str(f, "arealon"),
                            "arealat", str(f, "arealat"), "Address", str(f, "address"), "radius", str(f, "radius"),
                            "alarmtype", ALARM_TYPES[Math.min(2, Math.max(0, type))], "createdate", str(f, "createdate"),
                            "alarmtypeid", String.valueOf(type), "PolygonType", "1"));
                }
                return json(Fmt.mgStatus(obj("Result", "1", "Reason", "", "count", String.valueOf(rows.size())),
                        "Info", rows));
            }
            case "delete":
                if (fence == null) {
                    return json(Fmt.mgFail("没有该围栏"));
                }
                st.list("fences").remove(fence);
                for (JsonElement e : st.where("fenceBindings", "areaid", str(fence, "areaid"))) {
                    st.list("fenceBindings").remove(e);
                }
                return json(Fmt.mg("1", "删除成功"));
            case "edit":
                if (fence == null) {
                    return json(Fmt.mgFail("没有该围栏"));
                }
                for (String k : new String[] {"areaname", "arealon", "arealat", "radius"}) {
                    fence.addProperty(k, r.get(k, str(fence, k)));
                }
                fence.addProperty("address", VehicleEndpoints.place(st, str(fence, "arealat"), str(fence, "arealon")));
                if (r.get("alarmtype") != null) {
                    for (JsonElement e : st.where("fenceBindings", "areaid", str(fence, "areaid"))) {
                        e.getAsJsonObject().addProperty("alarmtype", r.get("alarmtype"));
                    }
                }
                return json(Fmt.mg("1", "修改成功"));
            default:
                return json(Fmt.mgFail("参数错误"));
        }
    }

    private static JsonObject binding(Store st, String objectId, String areaId) {
        for (JsonElement e : st.where("fenceBindings", "objectId", objectId)) {
            if (str(e.getAsJsonObject(), "areaid").equals(areaId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The vehicle named by objectid, when the credentials (either spelling) hold it. */
    static JsonObject mine(Store st, Req r) {
        JsonObject a = st.byCred(r);
        String id = r.get("objectid", "");
        return a != null && owns(a, id) ? st.vehicle(id) : null;
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
