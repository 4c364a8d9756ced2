// Server replacement: trips cut from a vehicle's stored samples (a trip is a run of samples with ACC on, ended by
// the first sample with ACC off), and the figures computed from them.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Trips {
    static final double OVERSPEED = 120;
    static final double SHARP = 20;

    final List<JsonObject> points = new ArrayList<>();

    private Trips() {
    }

    /** The samples of a vehicle whose time lies in [from, to] (text compare of "yyyy-MM-dd HH:mm:ss"). */
    static List<JsonObject> samples(Store st, String objectId, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        to = to.length() == 16 ? to + ":59" : to; // an end to the minute takes that whole minute
        for (JsonElement e : st.list("samples")) {
            JsonObject o = e.getAsJsonObject();
            String t = o.get("time").getAsString();
            if (o.get("objectId").getAsString().equals(objectId) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                out.add(o);
            }
        }
        return out;
    }

    /** The trips of a vehicle that start in [from, to]. */
    static List<Trips> of(Store st, String objectId, String from, String to) {
        List<Trips> out = new ArrayList<>();
        Trips cur = null;
        for (JsonObject o : samples(st, objectId, "0000", "9999")) {
            boolean acc = o.get("acc").getAsInt() == 1;
            if (cur == null && acc) {
                cur = new Trips();
            }
            if (cur != null) {
                cur.points.add(o);
                if (!acc) {
                    out.add(cur);
                    cur = null;
                }
            }
        }
        if (cur != null) {
            out.add(cur);
        }
        out.removeIf(t -> t.start().compareTo(from) < 0 || t.start().compareTo(to) > 0);
        return out;
    }

    /** A date or time as the app sends it ("2026-3-1", "2026-03-01 08:00") in the stored form ("2026-03-01 …"). */
    static String day(String s) {
        String[] p = s.trim().split("[- ]", 4);
        return p.length < 3 ? s.trim() : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                + (p.length > 3 ? " " + p[3] : "");
    }

    static Trips byId(Store st, String objectId, int id) {
        for (Trips t : of(st, objectId, "0000", "9999")) {
            if (t.id() == id) {
                return t;
            }
        }
        return null;
    }

    JsonObject first() {
        return points.get(0);
    }

    JsonObject last() {
        return points.get(points.size() - 1);
    }

    int id() {
        return first().get("id").getAsInt();
    }

    String start() {
        return first().get("time").getAsString();
    }

    String stop() {
        return last().get("time").getAsString();
    }

    double mileage() {
        return d(last(), "mileage") - d(first(), "mileage");
    }

    double oil() {
        return d(last(), "oil") - d(first(), "oil");
    }

    long seconds() {
        return java.time.Duration.between(time(first()), time(last())).getSeconds();
    }

    double maxSpeed() {
        double m = 0;
        for (JsonObject p : points) {
            m = Math.max(m, d(p, "speed"));
        }
        return m;
    }

    double avgSpeed() {
        return seconds() == 0 ? 0 : mileage() * 3600 / seconds();
    }

    /** Litres per 100 km. */
    double avgOil() {
        return mileage() <= 0 ? 0 : oil() * 100 / mileage();
    }

    int overSpeed() {
        int n = 0;
        for (JsonObject p : points) {
            n += d(p, "speed") >= OVERSPEED ? 1 : 0;
        }
        return n;
    }

    int speedUps() {
        return changes(1);
    }

    int slowDowns() {
        return changes(-1);
    }

    /** Samples idling: engine on, standing still, not the trip's first or last. */
    int idles() {
        int n = 0;
        for (int i = 1; i < points.size() - 1; i++) {
            n += d(points.get(i), "speed") == 0 && points.get(i).get("acc").getAsInt() == 1 ? 1 : 0;
        }
        return n;
    }

    private int changes(int sign) {
        int n = 0;
        for (int i = 1; i < points.size(); i++) {
            double dv = d(points.get(i), "speed") - d(points.get(i - 1), "speed");
            n += dv * sign >= SHARP ? 1 : 0;
        }
        return n;
    }

    /** A 0..100 score: 100 less points for each overspeed, sharp change and idle. */
    int grade() {
        return Math.max(0, 100 - 8 * overSpeed() - 3 * (speedUps() + slowDowns()) - 2 * idles());
    }

    static double d(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static java.time.LocalDateTime time(JsonObject o) {
        return java.time.LocalDateTime.parse(o.get("time").getAsString().replace(' ', 'T'));
    }

    static String f(double v, int digits) {
        return String.format(java.util.Locale.ROOT, "%." + digits + "f", v);
    }
}
