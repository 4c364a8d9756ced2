// Server replacement: accounts (login, register, verify codes, passwords, profile), settings, push and messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import static stubserver.Fmt.obj;
import static stubserver.VehicleEndpoints.str;

final class AccountEndpoints {
    private static final Random RANDOM = new Random();

    private AccountEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        StubServer.Endpoint login = r -> {
            JsonObject a = st.login(r.get("mobile"), r.get("pwd"));
            return json(a == null ? Fmt.err(1, "用户名或密码错误", null) : Fmt.err(0, "", user(a)));
        };
        s.on("v2/api/login", login);
        s.on("v2/api/loginInternel", login);
        s.on("v2/api/reqVerifyCode", r -> {
            String mobile = r.get("mobile", "");
            int type = r.getInt("type", 0);
            if (!mobile.matches("1\\d{10}")) {
                return json(Fmt.err(1, "手机号码输入有误，请重新输入", null));
            }
            if (type == 0 && st.account(mobile) != null) {
                return json(Fmt.err(50001, "该手机号已注册", null));
            }
            if (type == 1 && st.account(mobile) == null) {
                return json(Fmt.err(50002, "该手机号未注册", null));
            }
            JsonObject old = st.find("verifyCodes", "mobile", mobile);
            if (old != null && old.get("at").getAsLong() > System.currentTimeMillis() - 60_000) {
                return json(Fmt.err(20003, "验证码已发送，请稍候", null));
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            st.list("verifyCodes").remove(old);
            st.list("verifyCodes").add(obj("mobile", mobile, "code", code, "type", type, "at", System.currentTimeMillis()));
            // the SMS gateway of the service: the code goes to the server's log
            System.out.println("SMS to " + mobile + ": " + code);
            return json(Fmt.err(0, "", new JsonObject()));
        });
        s.on("v2/api/userRegister", r -> {
            String mobile = r.get("mobile", "");
            if (st.account(mobile) != null) {
                return json(Fmt.err(2, "该手机号已注册", null));
            }
            if (!codeOk(st, mobile, r.get("code"))) {
                return json(Fmt.err(1, "验证码错误", null));
            }
            int id = st.nextId("accounts", "userId");
            st.list("accounts").add(obj("userId", String.valueOf(id), "mobile", mobile, "pwdMd5", r.get("pwd"),
                    "token", "tk-" + id + "-" + Long.toHexString(RANDOM.nextLong()).substring(0, 4),
                    "holdId", id - 90, "alias", mobile, "level", "0", "photo", "", "objectIds", new JsonArray(),
                    "nightFlag", "0", "msgSwitch", defaultSwitches()));
            return json(Fmt.err(0, "", new JsonObject()));
        });
        s.on("v2/api/validateAccount", r -> {
            JsonObject a = st.account(r.get("mobile"));
            return json(a == null ? Fmt.err(1, "该手机号未注册", null)
                    : Fmt.err(0, "", obj("uid", a.get("userId").getAsInt())));
        });
        s.on("v2/api/setNewPwd", r -> {
            JsonObject a = st.account(r.get("mobile"));
            if (a == null) {
                return json(Fmt.err(1, "该手机号未注册", null));
            }
            if (!codeOk(st, a.get("mobile").getAsString(), r.get("code"))) {
                return json(Fmt.err(1, "验证码错误", null));
            }
            a.addProperty("pwdMd5", r.get("pwd"));
            return json(Fmt.err(0, "", new JsonObject()));
        });
        s.on("v2/api/getPwdQuestionList", r -> {
            if (r.get("uid") == null) {
                return json(Fmt.err(0, "", st.list("pwdQuestions")));
            }
            JsonObject a = st.byUserId(r.get("uid"));
            if (a == null) {
                return json(Fmt.err(1, "账号不存在", null));
            }
            JsonObject tips = new JsonObject();
            JsonArray mine = a.has("pwdQuestions") ? a.getAsJsonArray("pwdQuestions") : new JsonArray();
            if (mine.size() < 3) {
                return json(Fmt.err(1, "未设置密保", null));
            }
            for (int i = 0; i < 3; i++) {
                String id = mine.get(i).getAsJsonObject().get("id").getAsString();
                tips.addProperty("tip" + (i + 1) + "_id", Integer.parseInt(id));
                tips.addProperty("tip" + (i + 1), str(st.find("pwdQuestions", "id", id), "tip"));
            }
            return json(Fmt.err(0, "", tips));
        });
        s.on("v2/api/submitPwdProtection", r -> {
            JsonObject a = st.byUserId(r.get("uid"));
            if (a == null) {
                return json(Fmt.err(1, "账号不存在", null));
            }
            JsonArray sent = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                sent.add(obj("id", r.get("q" + i, ""), "answer", r.get("a" + i, "").toUpperCase()));
            }
            if (r.getInt("type", 0) == 0) {
                a.add("pwdQuestions", sent);
                return json(Fmt.err(0, "", new JsonObject()));
            }
            return json(sent.equals(a.get("pwdQuestions")) ? Fmt.err(0, "", new JsonObject())
                    : Fmt.err(1, "密保答案错误", null));
        });
        s.on("v2/api/submitUserInfo", r -> {
            JsonObject a = st.byToken(r.get("token"));
            if (a == null || !str(a, "userId").equals(r.get("userid"))) {
                return json(Fmt.rc(401, "登录已失效，请重新登录", null));
            }
            if (r.get("alias") != null) {
                a.addProperty("alias", r.get("alias"));
            }
            if (r.get("photo") != null && !r.get("photo").isEmpty()) {
                a.addProperty("photo", savePhoto(st, a, r.get("photo"), s.baseUrl()));
            }
            return json(Fmt.rc(200, "修改成功", null));
        });
        s.on("v2/api/getUserInfo", r -> {
            JsonObject a = st.byToken(r.get("token"));
            if (a == null || !str(a, "userId").equals(r.get("userid"))) {
                return json(Fmt.rc(401, "登录已失效", null));
            }
            return json(Fmt.rc(200, "", Fmt.arr(obj("userid", str(a, "userId"), "alias", str(a, "alias"),
                    "level", str(a, "level"), "photo", str(a, "photo")))));
        });
        // URLs.USER_INFO: POST XML <root><userid/><alias/><level/><photo>BASE64</photo></root>
        s.on("v2/api/USER_INFO", r -> {
            JsonObject a = st.byUserId(Xml.text(r.body, "userid"));
            if (a == null) {
                return json(Fmt.rc(404, "用户不存在", null));
            }
            String alias = Xml.text(r.body, "alias"), level = Xml.text(r.body, "level"), photo = Xml.text(r.body, "photo");
            if (!alias.isEmpty()) {
                a.addProperty("alias", alias);
            }
            if (!level.isEmpty()) {
                a.addProperty("level", level);
            }
            if (!photo.isEmpty()) {
                a.addProperty("photo", savePhoto(st, a, photo, s.baseUrl()));
            }
            return json(Fmt.rc(200, "修改成功", null));
        });
        s.on("v2/userphoto.aspx", r -> {
            JsonObject p = st.find("photos", "id", r.get("id", ""));
            return p == null ? new StubServer.Reply(404, "text/plain", new byte[0])
                    : StubServer.Reply.bytes("image/jpeg", java.util.Base64.getMimeDecoder().decode(str(p, "data")));
        });
        s.on("v2/setUserInfo.aspx", r -> {
            JsonObject a = st.byCred(r);
            String np = r.get("np", "");
            if (a == null) {
                return json(Fmt.mg("0", "原密码错误"));
            }
            if (np.length() < 6 || np.length() > 20) {
                return json(Fmt.mg("0", "密码长度应为6-20位"));
            }
            a.addProperty("password", np);
            a.remove("pwdMd5");
            return json(Fmt.mg("1", "密码修改成功"));
        });
        s.on("v2/Setting.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null) {
                return json(Fmt.mgFail("用户名或密码错误"));
            }
            if ("setpush".equalsIgnoreCase(r.get("action"))) {
                a.addProperty("nightFlag", "1".equals(r.get("night")) ? "1" : "0");
                return json(Fmt.mg("1", "设置成功"));
            }
            return json(Fmt.mg("1", "", "Info", Fmt.arr(obj("NightFlag", str(a, "nightFlag")))));
        });
        s.on("v1/2/NewOBDInfo.aspx", r -> {
            JsonObject a = st.byCred(r);
            if (a == null || r.getInt("fun", 0) != 8) {
                return json(Fmt.mgFail(a == null ? "用户名或密码错误" : "参数错误"));
            }
            if (r.get("c", "").trim().isEmpty()) {
                return json(Fmt.mgFail("反馈内容不能为空"));
            }
            st.list("feedback").add(obj("userId", str(a, "userId"), "app", r.get("s", ""), "version", r.get("v", ""),
                    "content", r.get("c"), "time", Store.now()));
            return json(Fmt.mg("1", "感谢您的反馈"));
        });
        s.on("v2/api/regJPushSrvToServer", r -> {
            JsonObject a = st.account(r.get("username"));
            if (a == null || !Store.pwdMd5(a).equalsIgnoreCase(Store.md5(r.get("pwd", "")))) {
                return json(Fmt.mgFail("用户名或密码错误"));
            }
            if (a.has("jpush")) {
                return json(Fmt.mgFail("订阅信息请求无效,或许原先已经订阅过!"));
            }
            a.addProperty("jpush", Store.now());
            return json(Fmt.mg("1", "订阅成功"));
        });
        s.on("v2/api/getSoftVersion", r -> {
            JsonObject v = st.data.getAsJsonObject("softVersion");
            return json(Fmt.rc(200, "", Fmt.arr(obj("version", str(v, "version"), "url", s.baseUrl() + str(v, "url"),
                    "date", str(v, "date"), "desc", str(v, "desc")))));
        });
        // the published package: an unsigned APK with this app's package name, made by aapt from a bare manifest
        s.on("apk/posonline4s.apk", r -> {
            try (java.io.InputStream in = StubServer.class.getResourceAsStream("/stubserver/apk/posonline4s.apk")) {
                return StubServer.Reply.bytes("application/vnd.android.package-archive", in.readAllBytes());
            }
        });
        s.on("v2/api/getWeather", r -> {
            double lng = Double.parseDouble(r.get("lng", "0")), lat = Double.parseDouble(r.get("lat", "0"));
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonElement e : st.list("weather")) {
                JsonObject w = e.getAsJsonObject();
                double d = Math.hypot(w.get("lat").getAsDouble() - lat, w.get("lon").getAsDouble() - lng);
                if (d < bestD) {
                    bestD = d;
                    best = w;
                }
            }
            if (best == null || bestD > 5) {
                return json(Fmt.rc(404, "暂无该地区天气", null));
            }
            java.time.LocalDate day = Store.today();
            JsonObject today = best.deepCopy();
            today.remove("lat");
            today.remove("lon");
            today.addProperty("date_y", day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日");
            today.addProperty("week", "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
            // Weather.pearse reads result as an object holding "today"
            return json(Fmt.rc(200, "", obj("today", today)));
        });
        MessageEndpoints.register(s);
    }

    /** The login reply's user: fastjson reads it into User. */
    static JsonObject user(JsonObject a) {
        JsonArray ids = a.getAsJsonArray("objectIds");
        return obj("authToken", str(a, "token"), "userId", a.get("userId").getAsInt(), "userMobile", str(a, "mobile"),
                "holdid", a.get("holdId").getAsInt(), "objectId", ids.toString(), "alias", str(a, "alias"),
                "level", str(a, "level"), "photo", str(a, "photo"));
    }

    static JsonObject defaultSwitches() {
        JsonObject o = new JsonObject();
        for (String k : MessageEndpoints.SWITCHES) {
            o.addProperty(k, "1");
        }
        return o;
    }

    private static boolean codeOk(Store st, String mobile, String code) {
        JsonObject c = st.find("verifyCodes", "mobile", mobile);
        if (c == null || code == null || !code.equals(str(c, "code"))) {
            return false;
        }
        st.list("verifyCodes").remove(c);
        return true;
    }

    /** Keeps an uploaded avatar (base64) and gives the address it is served at. */
    private static String savePhoto(Store st, JsonObject a, String base64, String base) {
        String id = str(a, "userId") + "-" + st.list("photos").size();
        st.list("photos").add(obj("id", id, "data", base64));
        return base + "v2/userphoto.aspx?id=" + id;
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
