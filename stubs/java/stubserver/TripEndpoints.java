// Server replacement: a day's trips, posts ("shuoshuo") on trips, road books with their likes, collects and
// comments, and the shared / intro pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.List;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.owns;
import static stubserver.VehicleEndpoints.place;
import static stubserver.VehicleEndpoints.str;

final class TripEndpoints {
    private TripEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/TravelListByDay.aspx", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("ObjectId", ""), day = r.get("stime", "").trim();
            if (a == null || !owns(a, id)) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            List<Trips> trips = Trips.of(st, id, day, day + " 23:59:59");
            if (trips.isEmpty()) {
                return json(Fmt.mgFail("暂无行驶记录"));
            }
            JsonArray rows = new JsonArray();
            for (int i = trips.size() - 1; i >= 0; i--) {
                Trips t = trips.get(i);
                boolean ended = t.last().get("acc").getAsInt() == 0;
                JsonObject f = t.first(), l = t.last();
                rows.add(obj("StartTime", t.start(), "StartAddress", place(st, str(f, "lat"), str(f, "lon")),
                        "StartLon", str(f, "lon"), "StartLat", str(f, "lat"), "StopTime", t.stop(),
                        "StopLon", str(l, "lon"), "StopLat", str(l, "lat"), "StopAddress", place(st, str(l, "lat"), str(l, "lon")),
                        "TravelMileage", Trips.f(t.mileage() * 1000, 0), "TravelOil", Trips.f(t.oil() * 1000, 0),
                        "Distance", Trips.f(Math.hypot((Trips.d(l, "lat") - Trips.d(f, "lat")) * 111000,
                                (Trips.d(l, "lon") - Trips.d(f, "lon")) * 102500), 0),
                        "TotalTime", t.seconds() / 3600 + ":" + t.seconds() / 60 % 60 + "H", "OverSpeed", String.valueOf(t.overSpeed()),
                        "Celerate", String.valueOf(t.speedUps()), "Decelerate", String.valueOf(t.slowDowns()),
                        "StopAcc", String.valueOf(t.idles()), "MaxSpeed", Trips.f(t.maxSpeed(), 0),
                        "StaticImg", s.baseUrl() + "v2/travelimg.aspx?objectid=" + id + "&travelid=" + t.id(),
                        "TravelID", ended ? String.valueOf(t.id()) : "", "Enabled", ended ? "1" : "0",
                        "IncludeSay", say(st, id, String.valueOf(t.id())) == null ? "0" : "1"));
            }
            return json(Fmt.mg("1", "", "Info", rows));
        });
        // the static map picture of one trip: its track drawn on a plain background
        s.on("v2/travelimg.aspx", r -> {
            Trips t = Trips.byId(st, r.get("objectid", ""), r.getInt("travelid", -1));
            if (t == null) {
                return new StubServer.Reply(404, "text/plain", new byte[0]);
            }
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0xEEF2E6));
            g.fillRect(0, 0, 320, 160);
            g.setColor(new java.awt.Color(0x118EE9));
            g.setStroke(new java.awt.BasicStroke(4));
            double[] box = {1e9, -1e9, 1e9, -1e9};
            for (JsonObject p : t.points) {
                box = new double[] {Math.min(box[0], Trips.d(p, "lon")), Math.max(box[1], Trips.d(p, "lon")),
                    Math.min(box[2], Trips.d(p, "lat")), Math.max(box[3], Trips.d(p, "lat"))};
            }
            double k = 140 / Math.max(1e-6, Math.max(box[1] - box[0], box[3] - box[2]));
            for (int i = 1; i < t.points.size(); i++) {
                JsonObject a = t.points.get(i - 1), b = t.points.get(i);
                g.drawLine(90 + (int) ((Trips.d(a, "lon") - box[0]) * k), 150 - (int) ((Trips.d(a, "lat") - box[2]) * k),
                        90 + (int) ((Trips.d(b, "lon") - box[0]) * k), 150 - (int) ((Trips.d(b, "lat") - box[2]) * k));
            }
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return StubServer.Reply.bytes("image/png", png.toByteArray());
        });
        s.on("v2/roadbook/saysay.aspx", r -> {
            Element x = Xml.root(r.body);
            JsonObject a = st.login(Xml.text(x, "username"), Xml.text(x, "pwd"));
            String id = Xml.text(x, "objectid"), travel = Xml.text(x, "travelid");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(401, "用户名或密码错误", null));
            }
            if (Trips.byId(st, id, Integer.parseInt(travel)) == null) {
                return json(Fmt.rc(404, "没有该行程", null));
            }
            JsonArray imgs = new JsonArray(), pois = new JsonArray();
            for (Element img : Xml.all(x, "img")) {
                String pid = "say-" + st.list("photos").size();
                st.list("photos").add(obj("id", pid, "data", Xml.text(img, "data")));
                imgs.add(obj("data", s.baseUrl() + "v2/userphoto.aspx?id=" + pid, "format", Xml.text(img, "format")));
            }
            for (Element p : Xml.all(x, "poi")) {
                JsonObject poi = new JsonObject();
                for (String k : new String[] {"name", "lng", "lat", "tag", "address", "comment"}) {
                    poi.addProperty(k, Xml.text(p, k));
                }
                poi.addProperty("url", s.baseUrl() + "v2/imgs/pois/" + Xml.text(p, "tag") + ".png");
                pois.add(poi);
            }
            st.list("shuoshuo").remove(say(st, id, travel));
            st.list("shuoshuo").add(obj("objectId", id, "travelid", travel, "say", Xml.text(x, "say"), "imgs", imgs,
                    "pois", pois, "createtime", Xml.text(x, "createtime")));
            return json(Fmt.rc(200, "发表成功", null));
        });
        s.on("v2/api/ROADBOOK_SHUOSHUO", r -> {
            JsonObject a = st.byToken(r.get("token"));
            JsonObject say = a == null || !owns(a, r.get("objectid", "")) ? null
                    : say(st, r.get("objectid"), r.get("travelid", ""));
            if (say == null) {
                return json(Fmt.rc(404, "没有说说", null));
            }
            return json(Fmt.rc(200, "", Fmt.arr(obj("travelid", str(say, "travelid"), "say", str(say, "say"),
                    "imgs", say.get("imgs"), "pois", say.get("pois")))));
        });
        s.on("v2/api/ROADBOOK_DEL_SHUOSHUO", r -> {
            JsonObject a = st.byToken(r.get("token"));
            JsonObject say = a == null || !owns(a, r.get("objectid", "")) ? null
                    : say(st, r.get("objectid"), r.get("travelid", ""));
            if (say == null) {
                return json(Fmt.rc(404, "没有说说", null));
            }
            st.list("shuoshuo").remove(say);
            return json(Fmt.rc(200, "删除成功", null));
        });
        s.on("v2/api/SHARE_TRAVEL", r -> {
            Trips t = Trips.byId(st, r.get("objectid", ""), r.getInt("travelid", -1));
            return json(t == null ? Fmt.rc(404, "没有该行程", null) : Fmt.rc(200, "", Fmt.arr(obj("url",
                    s.baseUrl() + "v2/share/travel.aspx?objectid=" + r.get("objectid") + "&travelid=" + t.id()))));
        });
        s.on("v2/share/travel.aspx", r -> {
            Trips t = Trips.byId(st, r.get("objectid", ""), r.getInt("travelid", -1));
            if (t == null) {
                return StubServer.Reply.html("<html><body>行程不存在</body></html>");
            }
            return StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>我的行程</title></head><body><h3>"
                    + Fmt.esc(str(st.vehicle(r.get("objectid")), "name")) + " 的行程</h3><p>" + t.start() + " — " + t.stop()
                    + "</p><p>里程 " + Trips.f(t.mileage(), 1) + " 公里，油耗 " + Trips.f(t.oil(), 2) + " 升</p></body></html>");
        });
        s.on("v2/api/GET_POI_TYPES", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.list("poiTypes")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("url", s.baseUrl() + "v2/" + str(p, "url"));
                out.add(p);
            }
            return json(Fmt.rc(200, "", out));
        });
        s.on("v2/api/GET_INTRO_URL", r -> json(Fmt.rc(200, "", Fmt.arr(obj("url",
                s.baseUrl() + "v2/intro.aspx?app=" + r.get("app", "") + "&v=" + r.get("v", ""))))));
        s.on("v2/intro.aspx", r -> StubServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>功能介绍</title></head>"
                + "<body><h3>功能介绍</h3><ul><li>实时位置与轨迹回放</li><li>车况检测与故障码分析</li>"
                + "<li>行程统计与驾驶行为分析</li><li>保险、保养、年检提醒</li><li>说说与路书分享</li></ul></body></html>"));
        RoadBookEndpoints.register(s);
    }

    /** The post on a trip, or null. */
    static JsonObject say(Store st, String objectId, String travelId) {
        for (JsonElement e : st.where("shuoshuo", "objectId", objectId)) {
            if (str(e.getAsJsonObject(), "travelid").equals(travelId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
