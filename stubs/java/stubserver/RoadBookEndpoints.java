// Server replacement: road books (list, preview page, trips with posts, save, publish, delete) and their likes,
// collects and comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.owns;
import static stubserver.VehicleEndpoints.place;
import static stubserver.VehicleEndpoints.str;

final class RoadBookEndpoints {
    private RoadBookEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/roadbook/list.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null) {
                return json(Fmt.rc(401, "用户名或密码错误", null));
            }
            boolean pub = "1".equals(r.get("public"));
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement e : st.list("roadbooks")) {
                JsonObject b = e.getAsJsonObject();
                if (pub ? "1".equals(str(b, "public")) : str(b, "userId").equals(str(a, "userId"))) {
                    books.add(b);
                }
            }
            books.sort((x, y) -> str(y, "createdate").compareTo(str(x, "createdate")));
            int page = Math.max(1, r.getInt("page", 1)), size = Math.max(1, r.getInt("records", 10));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < books.size() && i < page * size; i++) {
                rows.add(row(st, books.get(i)));
            }
            return json(rows.size() == 0 ? Fmt.rc(30012, "暂无路书", null) : Fmt.rc(200, "", rows));
        });
        s.on("v2/roadbook/travel.aspx", r -> {
            JsonObject a = st.byCred(r);
            String id = r.get("objectid", "");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(401, "用户名或密码错误或没有该车辆", null));
            }
            return json(Fmt.rc(200, "", days(st, s.baseUrl(), id, r.get("stime", ""), r.get("etime", ""))));
        });
        s.on("v2/roadbook/save.aspx", r -> {
            Element x = Xml.root(r.body);
            JsonObject a = st.login(Xml.text(x, "username"), Xml.text(x, "pwd"));
            String id = Xml.text(x, "objectid");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(401, "用户名或密码错误或没有该车辆", null));
            }
            if (Xml.text(x, "title").isEmpty()) {
                return json(Fmt.rc(400, "标题不能为空", null));
            }
            JsonObject b = st.find("roadbooks", "isbn", Xml.text(x, "isbn"));
            if (b == null || !str(b, "userId").equals(str(a, "userId"))) {
                // the day and a number that no stored book holds, nor a deleted one's comments, likes or collects
                String day = "RB" + Store.today().toString().replace("-", "");
                int n = st.list("roadbooks").size() + 1;
                String isbn = day + String.format("%03d", n);
                while (st.find("roadbooks", "isbn", isbn) != null || st.find("roadbookComments", "isbn", isbn) != null
                        || st.find("roadbookNices", "isbn", isbn) != null || st.find("roadbookCollects", "isbn", isbn) != null) {
                    isbn = day + String.format("%03d", ++n);
                }
                b = obj("isbn", isbn,
                        "author", str(a, "mobile"), "userId", str(a, "userId"), "status", 0, "view", 0,
                        "createdate", Store.today().toString(), "public", 0);
                st.list("roadbooks").add(b);
            }
            b.addProperty("objectid", Integer.parseInt(id));
            for (String k : new String[] {"title", "stime", "etime", "travelids", "sayids"}) {
                b.addProperty(k, Xml.text(x, k));
            }
            if (Xml.text(x, "createtime").length() >= 10) {
                b.addProperty("createdate", Xml.text(x, "createtime").substring(0, 10));
            }
            b.addProperty("frontcover", cover(st, s.baseUrl(), b));
            return json(Fmt.rc(200, "保存成功", Fmt.arr(obj("isbn", str(b, "isbn")))));
        });
        s.on("v2/roadbook/postroadbook.aspx", r -> {
            JsonObject a = st.byCred(r);
            JsonObject b = st.find("roadbooks", "isbn", r.get("isbn", ""));
            if (a == null || b == null || !str(b, "userId").equals(str(a, "userId"))) {
                return json(obj("resultCode", 404, "reason", "没有该路书").toString());
            }
            publish(b);
            return json(obj("resultCode", 200, "reason", "发布成功").toString());
        });
        s.on("v2/roadbook/preview.aspx", r -> {
            JsonObject b = st.find("roadbooks", "isbn", r.get("isbn", ""));
            JsonObject a = st.byCred(r);
            if (b == null || !("1".equals(str(b, "public")) || a != null && str(a, "userId").equals(str(b, "userId")))) {
                return StubServer.Reply.html("<html><body>路书不存在或未发布</body></html>");
            }
            b.addProperty("view", b.get("view").getAsInt() + 1);
            return StubServer.Reply.html(page(st, s.baseUrl(), b));
        });
        s.on("v2/api/ROADBOOK_STATE", r -> {
            JsonObject a = st.byUserId(r.get("uid"));
            JsonObject b = st.find("roadbooks", "isbn", r.get("isbn", ""));
            if (a == null || b == null) {
                return json(Fmt.rc(404, "没有该路书", null));
            }
            String uid = str(a, "userId"), isbn = str(b, "isbn");
            if ("POST".equals(r.method)) {
                boolean mine = uid.equals(str(b, "userId"));
                switch (r.get("action", "")) {
                    case "publish":
                        if (!mine) {
                            return json(Fmt.rc(403, "只能发布自己的路书", null));
                        }
                        publish(b);
                        break;
                    case "del":
                        if (!mine) {
                            return json(Fmt.rc(403, "只能删除自己的路书", null));
                        }
                        st.list("roadbooks").remove(b);
                        break;
                    case "nice":
                        JsonObject n = mark(st, "roadbookNices", "fromid", uid, isbn);
                        if (n == null) {
                            st.list("roadbookNices").add(obj("isbn", isbn, "fromid", uid, "fromname", str(a, "alias"),
                                    "fromavatar", str(a, "photo"), "fromSign", ""));
                        } else {
                            st.list("roadbookNices").remove(n);
                        }
                        break;
                    case "collect":
                        if (mark(st, "roadbookCollects", "uid", uid, isbn) == null) {
                            st.list("roadbookCollects").add(obj("isbn", isbn, "uid", uid));
                        }
                        break;
                    case "uncollect":
                        st.list("roadbookCollects").remove(mark(st, "roadbookCollects", "uid", uid, isbn));
                        break;
                    case "comment":
                        break;
                    default:
                        return json(Fmt.rc(400, "参数错误", null));
                }
                return json(Fmt.rc(200, "", null));
            }
            return json(Fmt.rc(200, "", Fmt.arr(obj("comment", st.where("roadbookComments", "isbn", isbn).size(),
                    "iscollect", mark(st, "roadbookCollects", "uid", uid, isbn) == null ? 0 : 1,
                    "isnice", mark(st, "roadbookNices", "fromid", uid, isbn) == null ? 0 : 1,
                    "nice", st.where("roadbookNices", "isbn", isbn).size()))));
        });
        s.on("v2/api/ROADBOOK_COMMENT", r -> {
            if ("POST".equals(r.method)) {
                Element x = Xml.root(r.body);
                JsonObject a = st.byToken(Xml.text(x, "token"));
                JsonObject b = st.find("roadbooks", "isbn", Xml.text(x, "isbn"));
                String content = Xml.text(x, "content");
                if (a == null || b == null) {
                    return json(Fmt.rc(404, a == null ? "登录已失效" : "没有该路书", null));
                }
                if (content.isEmpty()) {
                    return json(Fmt.rc(400, "评论内容不能为空", null));
                }
                // A comment on the book itself is sent with toid 0: it is answered as no reply (empty toid).
                String time = Xml.text(x, "time"), toid = Xml.text(x, "toid");
                st.list("roadbookComments").add(obj("isbn", str(b, "isbn"), "fromid", str(a, "userId"),
                        "fromname", str(a, "alias"), "fromavatar", str(a, "photo"), "toid", "0".equals(toid) ? "" : toid,
                        "toname", Xml.text(x, "toname"), "content", content, "time", time.isEmpty() ? Store.now() : time));
                return json(Fmt.rc(200, "评论成功", null));
            }
            return list(st, r, "roadbookComments", true);
        });
        s.on("v2/api/ROADBOOK_NICE", r -> list(st, r, "roadbookNices", false));
        for (JsonElement e : st.list("poiTypes")) {
            int type = e.getAsJsonObject().get("id").getAsInt();
            s.on("v2/" + str(e.getAsJsonObject(), "url"), r -> StubServer.Reply.bytes("image/png", icon(type)));
        }
    }

    /** A page of a road book's comments (newest first) or likes; the token must be a user's. */
    private static StubServer.Reply list(Store st, Req r, String name, boolean newestFirst) {
        if (st.byToken(r.get("token")) == null) {
            return json(Fmt.rc(401, "登录已失效", null));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.where(name, "isbn", r.get("isbn", ""))) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("isbn");
            rows.add(o);
        }
        if (newestFirst) {
            rows.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
        }
        int p = Math.max(1, r.getInt("p", 1)), size = Math.max(1, r.getInt("psize", 10));
        JsonArray page = new JsonArray();
        for (int i = (p - 1) * size; i < rows.size() && i < p * size; i++) {
            page.add(rows.get(i));
        }
        JsonObject reply = obj("resultcode", 200, "reason", "", "result", page, "pageinfo", Fmt.pageInfo(rows.size(), size, p));
        return json(reply.toString());
    }

    private static JsonObject row(Store st, JsonObject b) {
        String isbn = str(b, "isbn");
        return obj("title", str(b, "title"), "author", str(b, "author"), "isbn", isbn, "status", b.get("status").getAsInt(),
                "view", b.get("view").getAsInt(), "comment", st.where("roadbookComments", "isbn", isbn).size(),
                "nice", st.where("roadbookNices", "isbn", isbn).size(), "objectid", b.get("objectid").getAsInt(),
                "createdate", str(b, "createdate"), "stime", str(b, "stime"), "etime", str(b, "etime"),
                "frontcover", str(b, "frontcover"));
    }

    /** The trips of each day of a range, with their posts (roadbook/travel.aspx). */
    static JsonArray days(Store st, String base, String id, String from, String to) {
        JsonArray out = new JsonArray();
        JsonObject day = null;
        for (Trips t : Trips.of(st, id, from, to.length() == 10 ? to + " 23:59:59" : to)) {
            String d = t.start().substring(0, 10);
            if (day == null || !str(day, "date").equals(d)) {
                day = obj("date", d, "poiurl", base + "v2/imgs/pois/", "travel", new JsonArray());
                out.add(day);
            }
            JsonObject say = TripEndpoints.say(st, id, String.valueOf(t.id()));
            JsonObject f = t.first(), l = t.last();
            day.getAsJsonArray("travel").add(obj("travelid", String.valueOf(t.id()), "stime", t.start(), "etime", t.stop(),
                    "startpos", place(st, str(f, "lat"), str(f, "lon")), "endpos", place(st, str(l, "lat"), str(l, "lon")),
                    "say", say == null ? "" : str(say, "say"), "imgs", say == null ? new JsonArray() : say.get("imgs"),
                    "pois", say == null ? new JsonArray() : say.get("pois")));
        }
        return out;
    }

    /** The road book page: its trips of the range with their posts and photos. */
    private static String page(Store st, String base, JsonObject b) {
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(Fmt.esc(str(b, "title")))
                .append("</title></head><body><h2>").append(Fmt.esc(str(b, "title"))).append("</h2><p>")
                .append(Fmt.esc(str(b, "stime"))).append(" 至 ").append(Fmt.esc(str(b, "etime"))).append("</p>");
        List<String> photos = new ArrayList<>();
        for (JsonElement d : days(st, base, str(b, "objectid"), str(b, "stime"), str(b, "etime"))) {
            h.append("<h3>").append(str(d.getAsJsonObject(), "date")).append("</h3>");
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("travel")) {
                JsonObject tr = t.getAsJsonObject();
                if (!holds(b, str(tr, "travelid"))) {
                    continue;
                }
                h.append("<p>").append(tr.get("stime").getAsString().substring(11)).append(' ')
                        .append(Fmt.esc(str(tr, "startpos"))).append(" → ").append(Fmt.esc(str(tr, "endpos"))).append("</p>");
                if (!str(tr, "say").isEmpty()) {
                    h.append("<p>").append(Fmt.esc(str(tr, "say"))).append("</p>");
                }
                for (JsonElement img : tr.getAsJsonArray("imgs")) {
                    String url = str(img.getAsJsonObject(), "data");
                    h.append("<img src=\"").append(url).append("\" onclick=\"nativeObj.showImage(").append(photos.size())
                            .append(", '%PHOTOS%')\"/>");
                    photos.add(url);
                }
            }
        }
        return h.append("</body></html>").toString().replace("%PHOTOS%", String.join(",", photos));
    }

    /** Whether the book holds the trip: its saved trip list, or every trip of its range when it has none. */
    private static boolean holds(JsonObject b, String travelId) {
        String ids = str(b, "travelids");
        return ids.isEmpty() || ("," + ids + ",").contains("," + travelId + ",");
    }

    /** The first photo of the book's posts, or "" when they have none. */
    private static String cover(Store st, String base, JsonObject b) {
        for (JsonElement d : days(st, base, str(b, "objectid"), str(b, "stime"), str(b, "etime"))) {
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("travel")) {
                JsonObject tr = t.getAsJsonObject();
                if (holds(b, str(tr, "travelid")) && tr.getAsJsonArray("imgs").size() > 0) {
                    return str(tr.getAsJsonArray("imgs").get(0).getAsJsonObject(), "data");
                }
            }
        }
        return "";
    }

    private static void publish(JsonObject b) {
        b.addProperty("status", 1);
        b.addProperty("public", 1);
    }

    private static JsonObject mark(Store st, String list, String who, String uid, String isbn) {
        for (JsonElement e : st.where(list, "isbn", isbn)) {
            if (str(e.getAsJsonObject(), who).equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A small round POI marker, its colour told by the POI type. */
    private static byte[] icon(int type) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(type * 0.27f, 0.8f, 0.8f));
        g.fillOval(2, 2, 20, 20);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
