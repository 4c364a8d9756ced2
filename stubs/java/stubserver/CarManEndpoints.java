// Server replacement: car management (brand / series / type lists, binding a device, adding and updating a car and its device).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.owns;
import static stubserver.VehicleEndpoints.str;

final class CarManEndpoints {
    private CarManEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/api/GET_VEHICLE_BRAND_LIST", r -> {
            switch (r.getInt("fun", 0)) {
                case 1:
                    return json(Fmt.rc(200, "", st.list("carBrands")));
                case 2:
                    return json(Fmt.rc(200, "", strip(st.where("carSeries", "brandId", r.get("brandId", "")), "brandId")));
                case 3:
                    return json(Fmt.rc(200, "", strip(st.where("carTypes", "seriesId", r.get("seriesId", "")), "seriesId")));
                default:
                    return json(Fmt.rc(400, "参数错误", null));
            }
        });
        s.on("v2/api/validateDevice", r -> {
            JsonObject d = st.find("devices", "imei", r.get("imei", "").trim());
            String fault = deviceFault(st, r.get("imei", "").trim());
            if (fault != null) {
                return json(Fmt.err(fault.equals(BOUND) ? 30002 : 30001, fault, null));
            }
            return json(Fmt.err(0, "", obj("objectid", d.get("objectId").getAsInt())));
        });
        s.on("v2/api/GET_VEHICLE", r -> {
            JsonObject a = st.byToken(r.get("token"));
            String id = r.get("objectid", "");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(a == null ? 401 : 404, a == null ? "登录已失效，请重新登录" : "没有该车辆", null));
            }
            JsonObject v = st.vehicle(id);
            JsonObject t = st.find("carTypes", "typeCode", str(v, "typeCode"));
            return json(Fmt.rc(200, "", Fmt.arr(obj("objectID", id, "typeCode", str(v, "typeCode"),
                    "typeName", t == null ? str(v, "model") : str(t, "typeName"), "brandName", str(v, "brand"),
                    "seriesName", str(v, "series"), "vehicleNum", str(v, "name"), "cjh", str(v, "frameNo"),
                    "fdjh", str(v, "engineNo"), "buyDate", str(v, "buyDate"), "deviceIMEI", str(v, "imei")))));
        });
        s.on("v2/api/GET_VEHICLE_MANAGE", r -> "POST".equals(r.method) && r.body.trim().startsWith("<")
                ? manage(st, Xml.root(r.body)) : list(st, r));
    }

    private static final String BOUND = "设备已被绑定";

    /** Why a device code can't be bound to a car (unknown, or already bound), or null when it can. */
    private static String deviceFault(Store st, String imei) {
        JsonObject d = st.find("devices", "imei", imei);
        if (d == null) {
            return st.find("vehicles", "imei", imei) != null ? BOUND : "设备不存在，请检查IMEI号";
        }
        return st.vehicle(str(d, "objectId")) != null ? BOUND : null;
    }

    /** POST XML: action add (binds a validated device to the account as a new car) or update (a new device too). */
    private static StubServer.Reply manage(Store st, Element root) {
        JsonObject a = st.byToken(Xml.text(root, "token"));
        String action = Xml.text(root, "action");
        if (a == null) {
            return json(Fmt.rc(401, "登录已失效，请重新登录", null));
        }
        for (Element e : Xml.all(root, "vehicle")) {
            String id = Xml.text(e, "objectid");
            String plate = Xml.text(e, "name");
            if (plate.isEmpty()) {
                return json(Fmt.rc(400, "车牌号不能为空", null));
            }
            JsonObject v;
            if (action.equals("add")) {
                JsonObject d = st.find("devices", "objectId", id);
                if (d == null || !str(d, "imei").equals(Xml.text(e, "imei"))) {
                    return json(Fmt.rc(404, "设备不存在", null));
                }
                if (st.vehicle(id) != null) {
                    return json(Fmt.rc(409, "设备已被绑定", null));
                }
                v = newVehicle(a, id, str(d, "imei"));
                st.list("vehicles").add(v);
                a.getAsJsonArray("objectIds").add(id);
            } else if (action.equals("update")) {
                if (!owns(a, id)) {
                    return json(Fmt.rc(404, "没有该车辆", null));
                }
                v = st.vehicle(id);
                String imei = Xml.text(e, "deviceId");
                if (!imei.isEmpty() && !imei.equals(str(v, "imei"))) {
                    // a new device is checked as validateDevice does; once bound, its free id goes to the freed code
                    String fault = deviceFault(st, imei);
                    if (fault != null) {
                        return json(Fmt.rc(fault.equals(BOUND) ? 409 : 404, fault, null));
                    }
                    JsonObject taken = st.find("devices", "imei", imei);
                    st.list("devices").remove(st.find("devices", "imei", str(v, "imei")));
                    taken.addProperty("imei", str(v, "imei"));
                    v.addProperty("imei", imei);
                    v.addProperty("code", imei);
                    v.getAsJsonObject("params").addProperty("IMEI", imei);
                }
            } else {
                return json(Fmt.rc(400, "参数错误", null));
            }
            v.addProperty("name", plate);
            v.addProperty("frameNo", Xml.text(e, "careframeNo"));
            v.addProperty("engineNo", Xml.text(e, "engineNo"));
            v.addProperty("buyDate", Xml.text(e, "buydate"));
            setType(st, v, Xml.text(e, "typecode"));
        }
        return json(Fmt.rc(200, action.equals("add") ? "添加成功" : "修改成功", null));
    }

    /** GET: action list (a page of the account's cars) or del (unbinds a car). */
    private static StubServer.Reply list(Store st, Req r) {
        JsonObject a = st.byToken(r.get("token"));
        if (a == null) {
            return json(Fmt.rc(401, "登录已失效，请重新登录", null));
        }
        if ("del".equals(r.get("action"))) {
            String id = r.get("objectid", "");
            for (JsonElement e : a.getAsJsonArray("objectIds")) {
                if (e.getAsString().equals(id)) {
                    a.getAsJsonArray("objectIds").remove(e);
                    st.list("vehicles").remove(st.vehicle(id));
                    return json(Fmt.rc(200, "删除成功", null));
                }
            }
            return json(Fmt.rc(404, "没有该车辆", null));
        }
        JsonArray cars = new JsonArray();
        for (JsonElement e : st.vehiclesOf(a)) {
            JsonObject v = e.getAsJsonObject();
            cars.add(obj("objectID", str(v, "objectId"), "typeCode", str(v, "typeCode"), "typeName", str(v, "model"),
                    "brandName", str(v, "brand"), "seriesName", str(v, "series"), "vehicleNum", str(v, "name"),
                    "cjh", str(v, "frameNo"), "fdjh", str(v, "engineNo"), "buyDate", str(v, "buyDate"),
                    "deviceIMEI", str(v, "imei")));
        }
        int p = Math.max(1, r.getInt("p", 1)), size = Math.max(1, r.getInt("psize", 10));
        JsonObject reply = obj("resultcode", 200, "reason", "", "result", Fmt.page(cars, p, size),
                "pageinfo", Fmt.pageInfo(cars.size(), size, p));
        return json(reply.toString());
    }

    /** A car just bound: the device has not reported a position yet. */
    static JsonObject newVehicle(JsonObject a, String id, String imei) {
        JsonObject v = obj("objectId", id, "holdId", a.get("holdId").getAsInt(), "holdName", str(a, "alias"),
                "code", imei, "imei", imei, "sim", "", "objectType", "1", "logo", "", "transType", "0", "isAlarm", "0",
                "alarmDesc", "", "acc", 0, "speed", "0.00", "direct", "0", "lat", "0", "lon", "0", "gpsFlag", "10",
                "statusDes", "未定位", "gpsTime", "", "rcvTime", "", "mileage", "0", "diffDay", "0",
                "defenseRadius", "0", "deLat", "0", "deLon", "0", "voltage", "0", "gsmSignal", "0", "gpsSignal", "0",
                "address", "", "oilPer100", "0", "nextMaintainMileage", "5000", "nextMaintainDate", "",
                "nextInspectDate", "", "nextInsureDate", "", "insureCompanyId", "", "insureCompanyName", "",
                "isObd", 1, "activeTime", Store.now(), "region", "", "tel4S", "", "baoXian", "", "jiuYuan", "",
                "daiJia", "", "zuLin", "", "maintainThreshold", 1000, "trackHide", "0", "share", "0");
        JsonObject p = new JsonObject();
        for (String k : DeviceEndpoints.PARAMS) {
            p.addProperty(k, "");
        }
        for (String k : DeviceEndpoints.GETALL) {
            p.addProperty(k, "");
        }
        p.addProperty("IMEI", imei);
        v.add("params", p);
        return v;
    }

    private static void setType(Store st, JsonObject v, String typeCode) {
        JsonObject t = st.find("carTypes", "typeCode", typeCode);
        if (t == null) {
            return;
        }
        JsonObject series = st.find("carSeries", "seriesId", str(t, "seriesId"));
        JsonObject brand = st.find("carBrands", "brandId", str(series, "brandId"));
        v.addProperty("typeCode", typeCode);
        v.addProperty("model", str(t, "typeName"));
        v.addProperty("series", str(series, "seriesName"));
        v.addProperty("brand", str(brand, "brandName"));
        v.addProperty("logo", str(brand, "logo"));
    }

    /** Copies of records without the key that only links them to their parent. */
    private static JsonArray strip(JsonArray rows, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove(key);
            out.add(o);
        }
        return out;
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
