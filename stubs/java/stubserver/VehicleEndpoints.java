// Server replacement: vehicle list, counts and positions (what the tracker devices reported, from the seed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Fmt.obj;

final class VehicleEndpoints {
    private VehicleEndpoints() {
    }

    static void register(StubServer s) {
        registerStart(s);
        registerMore(s);
        Store st = s.store;
        s.on("v1/StateCount.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null) {
                return StubServer.Reply.xml("<Root><RequestResult>0</RequestResult></Root>");
            }
            int online = 0, offline = 0, alarm = 0;
            for (JsonElement e : st.vehiclesOf(a)) {
                JsonObject v = e.getAsJsonObject();
                if ("1".equals(str(v, "transType"))) {
                    online++;
                } else {
                    offline++;
                }
                if ("1".equals(str(v, "isAlarm"))) {
                    alarm++;
                }
            }
            return StubServer.Reply.xml("<Root><RequestResult>1</RequestResult><Online>" + online
                    + "</Online><Offline>" + offline + "</Offline><Alarm>" + alarm + "</Alarm></Root>");
        });
        s.on("v2/ObjectList.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null) {
                return StubServer.Reply.json(Fmt.mgFail("用户名或密码错误"));
            }
            List<JsonObject> rows = new ArrayList<>();
            String key = r.get("Key", "");
            int state = r.getInt("State", 0);
            for (JsonElement e : st.vehiclesOf(a)) {
                JsonObject v = e.getAsJsonObject();
                if (!key.isEmpty() ? str(v, "name").contains(key) : matches(v, state)) {
                    rows.add(v);
                }
            }
            String order = r.get("Order", "");
            Comparator<JsonObject> c = "7".equals(order) ? Comparator.comparing(v -> str(v, "name"))
                    : "10".equals(order) ? Comparator.comparing(v -> str(v, "gpsTime")) : null;
            if (c != null) {
                rows.sort("2".equals(r.get("Sort")) ? c.reversed() : c);
            }
            int size = r.getInt("PageSize", 10), page = r.getInt("P", 1);
            JsonArray all = new JsonArray();
            for (JsonObject v : rows) {
                all.add(listRow(st, a, v));
            }
            return StubServer.Reply.json(Fmt.mg("1", "", "Total", Fmt.arr(obj("Count", all.size())),
                    "Info", Fmt.page(all, page, size), "PageInfo", Fmt.arr(Fmt.pageInfo(all.size(), size, page))));
        });
    }

    static void registerStart(StubServer s) {
        Store st = s.store;
        s.on("v2/api/getHomePageInfo", r -> {
            JsonObject a = st.byToken(r.get("token"));
            String id = r.get("objectid", "");
            if (a == null || !owns(a, id)) {
                return StubServer.Reply.json(Fmt.rc(a == null ? 401 : 404,
                        a == null ? "登录已失效，请重新登录" : "没有可用的设备信息", null));
            }
            return StubServer.Reply.json(Fmt.rc(200, "", Fmt.arr(homeInfo(st, st.vehicle(id)))));
        });
        s.on("v2/api/UpdataObjectData", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("objectId", "");
            if (a == null || !owns(a, id)) {
                return StubServer.Reply.json(Fmt.rc(a == null ? 401 : 404,
                        a == null ? "用户名或密码错误" : "没有可用的设备信息", null));
            }
            JsonObject v = st.vehicle(id);
            int level = Math.min(5, Integer.parseInt(str(v, "gsmSignal")) * 6 / 32);
            return StubServer.Reply.json(Fmt.rc(200, "", Fmt.arr(obj("ObjectID", id, "ObjectName", str(v, "name"),
                    "ObjectType", str(v, "objectType"), "SIM", str(v, "sim"), "TransType", str(v, "transType"),
                    "isAlarm", str(v, "isAlarm"), "AlarmDesc", str(v, "alarmDesc"), "GPSTime", str(v, "gpsTime"),
                    "RcvTime", str(v, "rcvTime"), "Lon", str(v, "lon"), "Lat", str(v, "lat"), "Speed", str(v, "speed"),
                    "Direct", str(v, "direct"), "Mileage", str(v, "mileage"), "GPSFlag", str(v, "gpsFlag"),
                    "StatusDes", str(v, "statusDes"), "DefenseRadius", str(v, "defenseRadius"),
                    "deLon", str(v, "deLon"), "deLat", str(v, "deLat"),
                    "Voltage", String.valueOf(Math.round(Double.parseDouble(str(v, "voltage")))),
                    "GSMSignal", String.valueOf(level), "GPSSignal", str(v, "gpsSignal"),
                    // the device's command states, as setParam.aspx action=getall reports them
                    "AA", str(v.getAsJsonObject("params"), "AA"), "AH6", str(v.getAsJsonObject("params"), "AH6"),
                    "JT", str(v.getAsJsonObject("params"), "JT"), "CLOSE", str(v.getAsJsonObject("params"), "CLOSE"),
                    "SF", str(v.getAsJsonObject("params"), "SF"), "DH", str(v.getAsJsonObject("params"), "DH")))));
        });
        // the statistics web pages (StatisticalReportActivity): the account's cars, or one car
        StubServer.Endpoint report = r -> {
            JsonObject a = st.byCred(r);
            StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>统计报表</title></head><body>"
                    + "<table border=\"1\"><tr><th>车辆</th><th>状态</th><th>总里程(km)</th><th>今日行程</th></tr>");
            JsonArray cars = a != null ? st.vehiclesOf(a) : new JsonArray();
            if (a == null && st.vehicle(r.get("ObjectId")) != null) {
                cars.add(st.vehicle(r.get("ObjectId")));
            }
            String today = Store.today().toString();
            for (JsonElement e : cars) {
                JsonObject v = e.getAsJsonObject();
                h.append("<tr><td>").append(Fmt.esc(str(v, "name"))).append("</td><td>").append(Fmt.esc(str(v, "statusDes")))
                        .append("</td><td>").append(str(v, "mileage")).append("</td><td>")
                        .append(Trips.of(st, str(v, "objectId"), today, today + " 23:59:59").size()).append("</td></tr>");
            }
            return StubServer.Reply.html(h.append("</table></body></html>").toString());
        };
        s.on("v1/UserReport/default.aspx", report);
        s.on("v2/UserReport/default.aspx", report);
        s.on("v2/ObjectInfo.aspx", report);
        s.on("v1/4SService/ObjectInfo.aspx", report);
        // geocoding from the stored places: the nearest one within about 5 km
        s.on("v2/api/getAddressByLatLngDB", r -> StubServer.Reply.text(place(st, r.get("lat"), r.get("lon")), "UTF-8"));
        s.on("v2/api/getAdressFromLonLat", r -> StubServer.Reply.text(place(st, r.get("lat"), r.get("lon")), "UTF-8"));
        s.on("getPos1/Geocoder.v2.aspx", r -> {
            String[] pos = r.get("pos", ",").split(",");
            String p = pos.length < 2 ? "" : place(st, pos[1], pos[0]);
            return StubServer.Reply.text(p.isEmpty() ? "解析失败" : p, "UTF-8");
        });
        s.on("MapTone/WebGIS/ILocation.aspx", r -> {
            String[] pos = r.get("pos", ",").split(",");
            String p = pos.length < 2 ? "" : place(st, pos[1], pos[0]);
            return StubServer.Reply.text(p.isEmpty() ? "未知位置" : p, "GB2312");
        });
        // place search (PoiSearch): the stored places whose name or kind holds the query, within the radius, nearest first
        s.on("place/v2/search", r -> {
            String[] at = r.get("location", "0,0").split(",");
            double la = Double.parseDouble(at[0]), lo = Double.parseDouble(at[1]);
            String q = r.get("query", "");
            JsonArray places = st.list("places");
            List<JsonObject> rows = new ArrayList<>();
            for (int i = 0; i < places.size(); i++) {
                JsonObject p = places.get(i).getAsJsonObject();
                long m = Math.round(metres(la, lo, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()));
                if ((str(p, "name").contains(q) || str(p, "kind").contains(q)) && m <= r.getInt("radius", 1000)) {
                    rows.add(obj("uid", "place" + i, "name", str(p, "name"), "address", str(p, "address"),
                            "telephone", str(p, "phone"), "distance", m,
                            "location", obj("lat", p.get("lat"), "lng", p.get("lon"))));
                }
            }
            rows.sort(Comparator.comparingLong(o -> o.get("distance").getAsLong()));
            JsonArray all = new JsonArray();
            rows.forEach(all::add);
            return StubServer.Reply.json(obj("status", 0, "total", all.size(),
                    "results", Fmt.page(all, r.getInt("page_num", 0) + 1, r.getInt("page_size", 10))).toString());
        });
    }

    static void registerMore(StubServer s) {
        Store st = s.store;
        s.on("v2/HotObjectList.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null) {
                return StubServer.Reply.json(Fmt.mgFail("用户名或密码错误"));
            }
            JsonArray rows = new JsonArray();
            for (String id : r.get("objs", "").split(",")) {
                if (owns(a, id.trim())) {
                    rows.add(listRow(st, a, st.vehicle(id.trim())));
                }
            }
            return StubServer.Reply.json(rows.size() == 0 ? Fmt.mgFail("没有最近查看的车辆")
                    : Fmt.mg("1", "", "Info", rows));
        });
        s.on("v2/AttentionInfo.aspx", r -> {
            JsonObject a = st.byUserId(r.get("userId"));
            if (a == null) {
                return StubServer.Reply.json(Fmt.mgFail("用户不存在"));
            }
            String id = r.get("objectId", "");
            switch (r.getInt("fun", 0)) {
                case 1:
                    if (!owns(a, id)) {
                        return StubServer.Reply.json(Fmt.mgFail("没有该车辆"));
                    }
                    if (followed(st, a, id)) {
                        return StubServer.Reply.json(Fmt.mgFail("已关注该车辆"));
                    }
                    st.list("follows").add(obj("userId", str(a, "userId"), "objectId", id, "remark", r.get("remark", "")));
                    return StubServer.Reply.json(Fmt.mg("1", "关注成功"));
                case 2: {
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : st.where("follows", "userId", str(a, "userId"))) {
                        JsonObject v = st.vehicle(str(e.getAsJsonObject(), "objectId"));
                        if (v != null) {
                            rows.add(listRow(st, a, v));
                        }
                    }
                    int p = Math.max(1, r.getInt("p", 1)), size = Math.max(1, r.getInt("psize", 10));
                    return StubServer.Reply.json(Fmt.mg("1", "", "Info", Fmt.page(rows, p, size),
                            "PageInfo", Fmt.arr(Fmt.pageInfo(rows.size(), size, p))));
                }
                case 3:
                    for (JsonElement e : st.where("follows", "userId", str(a, "userId"))) {
                        if (str(e.getAsJsonObject(), "objectId").equals(id)) {
                            st.list("follows").remove(e);
                            return StubServer.Reply.json(Fmt.mg("1", "已取消关注"));
                        }
                    }
                    return StubServer.Reply.json(Fmt.mgFail("未关注该车辆"));
                default:
                    return StubServer.Reply.json(Fmt.mgFail("参数错误"));
            }
        });
        // device details, XML read field by field in this order (no blanks between tags)
        s.on("v1/ObjectInfo.aspx", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("objectId", "");
            if (a == null || !owns(a, id)) {
                return StubServer.Reply.xml("<Root><RequestResult>0</RequestResult></Root>");
            }
            JsonObject v = st.vehicle(id);
            String active = str(v, "activeTime");
            String expire = (Integer.parseInt(active.substring(0, 4)) + 15) + active.substring(4);
            StringBuilder x = new StringBuilder("<Root><RequestResult>1</RequestResult><ObjectInfo>");
            String[][] f = {{"ObjectID", id}, {"ObjectName", str(v, "name")}, {"ObjectCode", str(v, "code")},
                {"SIM", str(v, "sim")}, {"CreateTime", active}, {"OverTime", expire}, {"ContactMan", str(a, "alias")},
                {"ContactPhone", str(a, "mobile")}, {"LoginPwd", str(v, "imei").substring(9)},
                {"ObjectType", str(v, "objectType")}, {"HoldName", str(v, "holdName")}, {"Remark", str(v, "remark")}};
            for (String[] kv : f) {
                x.append('<').append(kv[0]).append('>').append(Fmt.esc(kv[1])).append("</").append(kv[0]).append('>');
            }
            return StubServer.Reply.xml(x.append("</ObjectInfo></Root>").toString());
        });
        s.on("v2/PlayBack.aspx", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("objectId", "");
            if (a == null || !owns(a, id)) {
                return StubServer.Reply.json(Fmt.mgFail(a == null ? "用户名或密码错误" : "没有该车辆"));
            }
            List<JsonObject> pts = Trips.samples(st, id, r.get("stime", ""), r.get("etime", ""));
            if (r.getInt("zero", 1) == 0) {
                pts.removeIf(p -> Trips.d(p, "speed") == 0);
            }
            if (pts.isEmpty()) {
                return StubServer.Reply.json(Fmt.mgFail("该时段没有轨迹数据"));
            }
            JsonArray info = new JsonArray();
            JsonArray events = new JsonArray();
            double max = 0;
            for (int i = 0; i < pts.size(); i++) {
                JsonObject p = pts.get(i);
                info.add(trackRow(p));
                boolean acc = p.get("acc").getAsInt() == 1;
                boolean wasAcc = i > 0 && pts.get(i - 1).get("acc").getAsInt() == 1;
                // event types: 1 engine started, 2 engine stopped, 3 over speed
                String type = acc && !wasAcc ? "1" : !acc && wasAcc ? "2" : Trips.d(p, "speed") >= Trips.OVERSPEED ? "3" : null;
                if (type != null) {
                    events.add(obj("EventType", type, "Lon", p.get("lon").getAsString(), "Lat", p.get("lat").getAsString()));
                }
            }
            JsonObject first = pts.get(0), last = pts.get(pts.size() - 1);
            double km = Trips.d(last, "mileage") - Trips.d(first, "mileage");
            long sec = java.time.Duration.between(Trips.time(first), Trips.time(last)).getSeconds();
            JsonObject sum = obj("StartTime", str(first, "time"), "EndTime", str(last, "time"),
                    "StartAddress", place(st, str(first, "lat"), str(first, "lon")),
                    "EndAddress", place(st, str(last, "lat"), str(last, "lon")), "TotalMileage", Trips.f(km, 1),
                    "TotalTimes", String.valueOf(sec / 60), "AveSpeed", Trips.f(sec == 0 ? 0 : km * 3600 / sec, 1));
            return StubServer.Reply.json(Fmt.mg("1", "", "Info", info, "Sum", Fmt.arr(sum), "Event", events));
        });
        // XML track points of 11 positional fields (PlayBack.getPlayBack1)
        s.on("v1/PlayBack.aspx", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("ObjectID", "");
            if (a == null || !owns(a, id)) {
                return StubServer.Reply.xml("<Root><RequestResult>0</RequestResult></Root>");
            }
            StringBuilder x = new StringBuilder("<Root><RequestResult>1</RequestResult>");
            for (JsonObject p : Trips.samples(st, id, r.get("Stime", ""), r.get("Etime", ""))) {
                if (r.getInt("Zero", 1) == 0 && Trips.d(p, "speed") == 0) {
                    continue;
                }
                JsonObject t = trackRow(p);
                x.append("<Tracks>");
                for (String k : new String[] {"GPSTime", "RcvTime", "Lon", "Lat", "Speed", "Direct", "StatusDes",
                    "GPSFlag", "Acc", "Oil", "Mileage"}) {
                    x.append('<').append(k).append('>').append(Fmt.esc(str(t, k))).append("</").append(k).append('>');
                }
                x.append("</Tracks>");
            }
            return StubServer.Reply.xml(x.append("</Root>").toString());
        });
    }

    static JsonObject trackRow(JsonObject p) {
        boolean acc = p.get("acc").getAsInt() == 1;
        double speed = Trips.d(p, "speed");
        String rcv = Trips.time(p).plusSeconds(3).toString().replace('T', ' ');
        return obj("GPSTime", str(p, "time"), "RcvTime", rcv, "Lon", str(p, "lon"), "Lat", str(p, "lat"),
                "Speed", Trips.f(speed, 2), "Direct", str(p, "direct"),
                "StatusDes", acc ? (speed > 0 ? "ACC开 行驶" : "ACC开 静止") : "ACC关 静止", "GPSFlag", "30",
                "Acc", acc ? "1" : "0", "Oil", str(p, "oil"), "Mileage", str(p, "mileage"));
    }

    /** The home page of a vehicle, in ObjectInfo's field names. */
    static JsonObject homeInfo(Store st, JsonObject v) {
        String id = str(v, "objectId");
        String today = Store.today().toString();
        List<Trips> trips = Trips.of(st, id, today, today + " 23:59:59");
        double km = 0;
        for (Trips t : trips) {
            km += t.mileage();
        }
        List<Trips> week = Trips.of(st, id, Store.today().minusDays(6).toString(), today + " 23:59:59");
        int grade = 0;
        for (Trips t : week) {
            grade += t.grade();
        }
        int faults = CarCareEndpoints.obdCodes(st, id).size();
        JsonObject p = v.getAsJsonObject("params");
        return obj("objectid", id, "mdtid", str(v, "imei"), "cphm", str(v, "name"), "isobd", v.get("isObd").getAsInt(),
                "activetime", str(v, "activeTime"), "clxh", str(v, "model"), "clxl", str(v, "brand") + str(v, "series"),
                "clnf", str(v, "year"), "clbs", str(v, "logo"), "fdjh", str(v, "engineNo"), "cjh", str(v, "frameNo"),
                "clgsd", str(v, "region"), "total_mil", str(v, "mileage"), "total_oil", str(v, "oilPer100"),
                "xc", trips.isEmpty() ? "今日暂无行程" : "今日行驶" + trips.size() + "次，共" + Trips.f(km, 1) + "公里",
                "status", str(v, "statusDes"), "transtype", v.get("transType").getAsInt(),
                "alarmflag", v.get("isAlarm").getAsInt(), "acc", v.get("acc").getAsInt(),
                "xcby", Store.daysUntil(str(v, "nextMaintainDate")), "xcbx", Store.daysUntil(str(v, "nextInsureDate")),
                "xcnj", Store.daysUntil(str(v, "nextInspectDate")),
                "wzcx", String.valueOf(st.where("violations", "objectId", id).size()),
                "gzm", faults, "ck", faults == 0 ? "车况良好" : "发现" + faults + "个故障码",
                "jsfx", week.isEmpty() ? "近7天暂无驾驶数据" : "近7天驾驶评分" + grade / week.size() + "分",
                "NextMaintainMileage", str(v, "nextMaintainMileage"), "NextMaintainDate", str(v, "nextMaintainDate"),
                "NextInspecDate", str(v, "nextInspectDate"), "NextInsureDate", str(v, "nextInsureDate"),
                "InsureCompanyName", str(v, "insureCompanyName"), "InsureCompanyID", str(v, "insureCompanyId"),
                "BaoXian", str(v, "baoXian"), "Tel4S", str(v, "tel4S"), "JiuYuan", str(v, "jiuYuan"),
                "DaiJia", str(v, "daiJia"), "ZuLin", str(v, "zuLin"),
                "mdtparams", obj("NUM", str(p, "AA"), "CLOSE", str(p, "CLOSE")),
                "curpos", str(v, "address"), "curlon", str(v, "lon"), "curlat", str(v, "lat"),
                "advlist", st.list("ads"), "xcbykm", (int) Double.parseDouble(str(v, "nextMaintainMileage")),
                "bytl", v.get("maintainThreshold").getAsInt());
    }

    /** The address of the stored place nearest to a point, or "" when none is within about 5 km. */
    static String place(Store st, String lat, String lon) {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
            String best = "";
            double bestD = 0.05;
            for (JsonElement e : st.list("places")) {
                JsonObject p = e.getAsJsonObject();
                double d = Math.hypot(p.get("lat").getAsDouble() - la, p.get("lon").getAsDouble() - lo);
                if (d < bestD) {
                    bestD = d;
                    best = str(p, "address");
                }
            }
            return best;
        } catch (Exception e) {
            return "";
        }
    }

    /** The distance in metres between two nearby points. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        return Math.hypot(lat2 - lat1, (lon2 - lon1) * Math.cos(Math.toRadians(lat1))) * 111320;
    }

    /** Whether an account holds a vehicle. */
    static boolean owns(JsonObject a, String objectId) {
        for (JsonElement e : a.getAsJsonArray("objectIds")) {
            if (e.getAsString().equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    static boolean followed(Store st, JsonObject a, String objectId) {
        for (JsonElement e : st.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "userId").equals(str(a, "userId")) && str(f, "objectId").equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    /** Filter codes of the list screen: 1 online, 2 offline, 3 started, 4 engine off, 5 alarm, 6 no alarm. */
    static boolean matches(JsonObject v, int state) {
        boolean online = "1".equals(str(v, "transType"));
        boolean alarm = "1".equals(str(v, "isAlarm"));
        boolean acc = v.get("acc").getAsInt() == 1;
        switch (state) {
            case 1: return online;
            case 2: return !online;
            case 3: return online && acc;
            case 4: return online && !acc;
            case 5: return alarm;
            case 6: return !alarm;
            default: return true;
        }
    }

    static JsonObject listRow(Store st, JsonObject a, JsonObject v) {
        return obj("HoldID", v.get("holdId").getAsString(), "HoldName", str(v, "holdName"),
                "ObjectID", str(v, "objectId"), "ObjectCode", str(v, "code"), "ObjectName", str(v, "name"),
                "ObjectType", str(v, "objectType"), "SIM", str(v, "sim"), "TransType", str(v, "transType"),
                "GPSTime", str(v, "gpsTime"), "RcvTime", str(v, "rcvTime"), "Lon", str(v, "lon"),
                "Lat", str(v, "lat"), "Speed", str(v, "speed"), "isAlarm", str(v, "isAlarm"),
                "Direct", str(v, "direct"), "Mileage", str(v, "mileage"), "GPSFlag", str(v, "gpsFlag"),
                "StatusDes", str(v, "statusDes"), "AlarmDesc", str(v, "alarmDesc"), "DiffDay", str(v, "diffDay"),
                "DefenseRadius", str(v, "defenseRadius"), "deLon", str(v, "deLon"), "deLat", str(v, "deLat"),
                "IsAttention", followed(st, a, str(v, "objectId")) ? "1" : "0",
                "Voltage", str(v, "voltage"), "GSMSignal", str(v, "gsmSignal"), "GPSSignal", str(v, "gpsSignal"));
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
