// Server replacement: car condition (OBD samples, fault codes, drive behaviour), trip figures, oil, the MII
// records (maintenance, insurance, inspection) and traffic violations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Fmt.obj;
import static stubserver.DeviceEndpoints.mine;
import static stubserver.VehicleEndpoints.owns;
import static stubserver.VehicleEndpoints.str;

final class CarCareEndpoints {
    private static final String NONE = "查不到相关数据";

    private CarCareEndpoints() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("v2/getVOC.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            List<Trips> all = Trips.of(st, str(v, "objectId"), "0000", "9999");
            List<JsonObject> samples = Trips.samples(st, str(v, "objectId"), "0000", "9999");
            JsonObject last = samples.isEmpty() ? null : samples.get(samples.size() - 1);
            boolean online = "1".equals(str(v, "transType")), moving = last != null && Trips.d(last, "speed") > 0;
            int faults = obdCodes(st, str(v, "objectId")).size();
            JsonObject voc = totals(all);
            voc.addProperty("TransType", str(v, "transType"));
            voc.addProperty("Acc", !online ? "3" : "1".equals(str(v, "isAlarm")) ? "2" : v.get("acc").getAsInt() == 1 ? "0" : "1");
            voc.addProperty("LastRcvTime", str(v, "rcvTime"));
            voc.addProperty("Main_Grade", String.valueOf(checkGrade(faults)));
            voc.addProperty("End_Mileage", str(v, "mileage"));
            voc.addProperty("LastBDCount", String.valueOf(faults));
            voc.addProperty("BDCount", String.valueOf(faults));
            voc.addProperty("Car_Door", str(v, "door"));
            voc.addProperty("Car_Window", str(v, "window"));
            voc.addProperty("Car_Gears", moving ? "D" : "P");
            voc.addProperty("Car_Light", str(v, "light"));
            voc.addProperty("Speed", last == null ? "0" : Trips.f(Trips.d(last, "speed"), 0));
            voc.addProperty("P0CAB", last == null ? "0" : str(last, "rpm"));
            voc.addProperty("P05A", last == null ? "0" : str(last, "water"));
            voc.addProperty("P2FA", last == null ? "0" : str(last, "tank"));
            voc.addProperty("P42AB", last == null ? str(v, "voltage") : str(last, "voltage"));
            voc.addProperty("PIDCount", String.valueOf(pids(last).size()));
            voc.addProperty("PIDUpdateTime", last == null ? str(v, "rcvTime") : str(last, "time"));
            voc.add("PIDList", pids(last));
            return json(Fmt.mg("1", "", "Info", Fmt.arr(voc)));
        });
        s.on("v2/4/historyFault.aspx", r -> {
            JsonObject a = st.byToken(r.get("token"));
            String id = r.get("objectId", "");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(a == null ? 401 : 404, a == null ? "登录已失效" : "没有该车辆", null));
            }
            String type = r.get("action", "obd");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : st.where("faults", "objectId", id)) {
                if (str(e.getAsJsonObject(), "type").equals(type)) {
                    found.add(e.getAsJsonObject());
                }
            }
            found.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
            JsonArray days = new JsonArray();
            JsonObject day = null;
            for (JsonObject f : found) {
                String d = str(f, "time").substring(0, 10);
                if (day == null || !str(day, "day").equals(d)) {
                    day = obj("day", d, "list", new JsonArray());
                    days.add(day);
                }
                day.getAsJsonArray("list").add(obj("time", str(f, "time"), "desc", str(f, "code") + " " + str(f, "desc")));
            }
            int p = Math.max(1, r.getInt("p", 1)), size = Math.max(1, r.getInt("psize", 10));
            return json(obj("resultcode", 200, "reason", "", "result", Fmt.page(days, p, size),
                    "pageinfo", Fmt.pageInfo(days.size(), size, p)).toString());
        });
        s.on("v2/getDrivingBehaviorInfo.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            String id = str(v, "objectId");
            List<Trips> all = Trips.of(st, id, "0000", "9999");
            if (all.isEmpty()) {
                return json(Fmt.mgFail("暂无驾驶数据"));
            }
            int over = 0, up = 0, down = 0, idle = 0;
            for (Trips t : all) {
                over += t.overSpeed();
                up += t.speedUps();
                down += t.slowDowns();
                idle += t.idles();
            }
            int grade = grade(all), safe = Math.max(0, 100 - 10 * over - 4 * (up + down));
            int oil = Math.max(0, 100 - 5 * idle), faults = obdCodes(st, id).size();
            JsonObject t = totals(all);
            JsonObject info = obj("Comment", comment(grade), "Main_Grade", String.valueOf(grade),
                    "StarLevel", String.valueOf(Math.max(1, (grade + 19) / 20)), "Safe_Grade", String.valueOf(safe),
                    "Oil_Grade", String.valueOf(oil), "Vehicle_Grade", String.valueOf(checkGrade(faults)),
                    "Travel_TotalMileage", str(t, "Total_Mileage"), "Travel_TotalTime", str(t, "Total_Times"),
                    "Travel_AvgSpeed", str(t, "Total_AvgSpeed"), "Travel_AvgOil", str(t, "Total_AvgOil"),
                    "Travel_OverSpeed", String.valueOf(over), "Travel_Accelerate", String.valueOf(up),
                    "Travel_Decelerate", String.valueOf(down), "Travel_StopAccOn", String.valueOf(idle),
                    "OBD_Powertrain", count(st, id, "p"), "OBD_Body", count(st, id, "b"),
                    "OBD_Chassis", count(st, id, "c"), "OBD_NetWork", count(st, id, "u"),
                    "Total_Counts", str(t, "Total_Count"), "Total_Times", str(t, "Total_Times"),
                    "Total_Oil", str(t, "Total_Oil"), "Total_Mileage", str(t, "Total_Mileage"),
                    "Total_AvgOil", str(t, "Total_AvgOil"), "Total_AvgSpeed", str(t, "Total_AvgSpeed"),
                    "VehicleCondition", condition(st, v));
            return json(Fmt.mg("1", "", "Info", Fmt.arr(info)));
        });
        s.on("v2/getOBDCode.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            String type = r.get("type", "A").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonElement e : st.where("faults", "objectId", str(v, "objectId"))) {
                JsonObject f = e.getAsJsonObject();
                if ("obd".equals(str(f, "type")) && ("a".equals(type) || type.equals(str(f, "system")))) {
                    list.add(obj("Code", str(f, "code"), "Desc_CN", str(f, "desc")));
                }
            }
            return json(list.size() == 0 ? Fmt.mgFail("无OBD故障码信息")
                    : Fmt.mg("1", "", "Info", Fmt.arr(obj("BDCode", obj("Count", String.valueOf(list.size()), "List", list)))));
        });
        s.on("v2/travelinfo.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.rc(404, "没有该车辆", null));
            }
            String from = Trips.day(r.get("stime", "0000")), to = Trips.day(r.get("etime", "9999"));
            List<Trips> all = Trips.of(st, str(v, "objectId"), from, to.length() == 10 ? to + " 23:59:59" : to);
            JsonObject t = totals(all);
            double oil = Double.parseDouble(str(t, "Total_Oil"));
            int over = 0, up = 0, down = 0, idle = 0;
            for (Trips x : all) {
                over += x.overSpeed();
                up += x.speedUps();
                down += x.slowDowns();
                idle += x.idles();
            }
            double price = st.data.has("oilPrice") ? st.data.get("oilPrice").getAsDouble() : 7.5;
            double km = Double.parseDouble(str(t, "Total_Mileage"));
            return json(Fmt.rc(200, "", Fmt.arr(obj("starttime", from.length() == 10 ? from + " 00:00:00" : from,
                    "endtime", to.length() == 10 ? to + " 23:59:59" : to, "travel_records", all.size(),
                    "travel_mileage", str(t, "Total_Mileage"), "travel_times", str(t, "Total_Times"),
                    "travel_oil", str(t, "Total_Oil"), "travel_oil_cost", Trips.f(oil * price, 2),
                    "travel_oil_avg_cost", Trips.f(km == 0 ? 0 : oil * price / km, 2),
                    "travel_avg_speed", str(t, "Total_AvgSpeed"), "travel_avg_oil", str(t, "Total_AvgOil"),
                    "travel_overspeed", over, "travel_slowdwon", down, "travel_speedup", up, "travel_stop", idle))));
        });
        s.on("v2/getSDBA.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.rc(404, "没有该车辆", null));
            }
            String id = str(v, "objectId");
            List<Trips> trips = Trips.of(st, id, r.get("sTime", ""), r.get("eTime", ""));
            if (trips.isEmpty()) {
                return json(Fmt.rc(404, "该时段没有行程", null));
            }
            return json(Fmt.rc(200, "", Fmt.arr(singleTrip(st, id, trips.get(0)))));
        });
        s.on("v2/getOBDPIDInfo.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            JsonArray rows = new JsonArray();
            for (JsonObject p : Trips.samples(st, str(v, "objectId"), r.get("sTime", ""), r.get("eTime", ""))) {
                // OBD PIDs: 04 engine load %, 0C rpm, 05 coolant ℃, 42 module voltage, 0D speed
                double load = p.get("acc").getAsInt() == 0 ? 0 : Trips.d(p, "speed") == 0 ? 15 : 20 + Trips.d(p, "speed") / 2;
                rows.add(obj("P04A", Trips.f(load, 0), "P0CAB", str(p, "rpm"), "P05A", str(p, "water"),
                        "P42AB", str(p, "voltage"), "P0DA", Trips.f(Trips.d(p, "speed"), 0), "CreateTime", str(p, "time")));
            }
            return json(rows.size() == 0 ? Fmt.mgFail("该时段没有OBD数据") : Fmt.mg("1", "", "Info", rows));
        });
        s.on("v1/2/OBDInfo.aspx", r -> {
            JsonObject v = st.vehicle(r.get("ObjectId"));
            if (v == null || r.getInt("fun", 0) != 24) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            String to = r.get("stopTime", "9999");
            JsonArray rows = new JsonArray();
            double price = st.data.has("oilPrice") ? st.data.get("oilPrice").getAsDouble() : 7.5;
            // one row a day (the charts plot days and divide the month's sums by the days with data)
            java.util.Map<String, double[]> days = new java.util.TreeMap<>();
            for (Trips t : Trips.of(st, str(v, "objectId"), r.get("startTime", ""), to.length() == 10 ? to + " 23:59:59" : to)) {
                double[] d = days.computeIfAbsent(t.start().substring(0, 10), k -> new double[2]);
                d[0] += t.mileage();
                d[1] += t.oil();
            }
            for (java.util.Map.Entry<String, double[]> e : days.entrySet()) {
                double km = e.getValue()[0], oil = e.getValue()[1];
                rows.add(obj("StartTime", e.getKey(), "TravelMileage", Trips.f(km, 1), "TravelOil", Trips.f(oil, 2),
                        "KM100Oil", Trips.f(km <= 0 ? 0 : oil * 100 / km, 1), "OilMoney", Trips.f(oil * price, 2)));
            }
            return json(rows.size() == 0 ? Fmt.mgFail("本月没有行程") : Fmt.mg("1", "", "Info", rows));
        });
        s.on("v2/getOilStock.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            JsonArray rows = new JsonArray();
            for (JsonObject p : Trips.samples(st, str(v, "objectId"), r.get("stime", ""), r.get("etime", ""))) {
                rows.add(obj("ObjectID", str(v, "objectId"), "CreateTime", str(p, "time"), "P2FA", str(p, "tank")));
            }
            return json(rows.size() == 0 ? Fmt.mgFail("当天没有油量数据") : Fmt.mg("1", "", "Info", rows));
        });
        s.on("v2/tools/wzcxquery.aspx", r -> {
            JsonObject v = mine(st, r);
            if (v == null) {
                return json(Fmt.mgFail("没有该车辆"));
            }
            String plate = r.get("carcode", "").trim();
            if (!plate.equals(str(v, "name"))) {
                return json(Fmt.mgFail("车牌号与车辆不符"));
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : st.where("violations", "objectId", str(v, "objectId"))) {
                JsonObject w = e.getAsJsonObject();
                rows.add(obj("objectid", str(v, "objectId"), "carCode", plate, "lateFee", "0", "peccancyCity", str(w, "city"),
                        "peccancyID", str(w, "id"), "peccancyLocation", str(w, "location"),
                        "peccancyProvince", str(w, "province"), "peccancyReason", str(w, "reason"),
                        "peccancyTime", str(w, "time"), "penalty", str(w, "penalty") + "分 罚款" + str(w, "fee") + "元"));
            }
            return json(rows.size() == 0 ? Fmt.mgFail("您的车暂无违章记录") : Fmt.mg("1", "", "Info", rows));
        });
        s.on("v2/4/vehicleCheck.aspx", r -> {
            JsonObject a = st.byToken(r.get("token"));
            String id = r.get("objectId", "");
            if (a == null || !owns(a, id)) {
                return json(Fmt.rc(a == null ? 401 : 404, a == null ? "登录已失效" : "没有该车辆", null));
            }
            JsonObject codes = obj("PCode", new JsonArray(), "CCode", new JsonArray(), "BCode", new JsonArray(),
                    "UCode", new JsonArray());
            List<JsonObject> found = obdCodes(st, id);
            for (JsonObject f : found) {
                codes.getAsJsonArray(str(f, "system").toUpperCase() + "Code").add(str(f, "code") + " " + str(f, "desc"));
            }
            int n = found.size();
            // the last check is the one of the last OBD sample (what getVOC shows as PIDUpdateTime)
            List<JsonObject> samples = Trips.samples(st, id, "0000", "9999");
            JsonObject last = samples.isEmpty() ? null : samples.get(samples.size() - 1);
            String at = last == null ? str(st.vehicle(id), "rcvTime") : str(last, "time");
            JsonObject check = obj("objectid", id, "grade", String.valueOf(checkGrade(n)),
                    "checkDate", at, "checkDesc", n == 0 ? "车况良好" : "发现" + n + "个故障码，请及时检修",
                    "BDCount", n, "PIDCount", String.valueOf(pids(last).size()), "PIDList", pids(last));
            for (String k : codes.keySet()) {
                check.add(k, codes.get(k));
            }
            return json(Fmt.rc(200, "", Fmt.arr(check)));
        });
        mii(s, st);
    }

    /** MII/*: maintenance, insurance and inspection reminders and records (MG as objects). */
    private static void mii(StubServer s, Store st) {
        s.on("v2/MII/MaintenanceInfo.aspx", r -> {
            JsonObject v = st.vehicle(r.get("objectId"));
            if (v == null) {
                return miiFail("没有该车辆");
            }
            String id = str(v, "objectId");
            switch (r.getInt("fun", 0)) {
                case 1:
                    return json(Fmt.mgObject("1", "", obj("LastMaintainDate", str(v, "lastMaintainDate"),
                            "LastMaintainMile", str(v, "lastMaintainMile"), "LastMaintainCost", str(v, "lastMaintainCost"),
                            "NextMaintainDate", str(v, "nextMaintainDate"), "SurplusMileage", str(v, "nextMaintainMileage"))));
                case 2: {
                    JsonArray rows = new JsonArray();
                    for (JsonObject m : newest(st.where("maintenanceRecords", "objectId", id))) {
                        rows.add(obj("MaintainDate", str(m, "date"), "MaintainMile", str(m, "mile"), "MaintainCost", str(m, "cost")));
                    }
                    return rows.size() == 0 ? miiFail(NONE) : json(Fmt.mgObject("1", "", rows));
                }
                case 5: {
                    String time = r.get("time", "");
                    if (!time.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                        return miiFail("日期格式错误");
                    }
                    v.addProperty("nextMaintainDate", time.substring(0, 10));
                    v.addProperty("nextMaintainMileage", r.get("mile", str(v, "nextMaintainMileage")));
                    return json(Fmt.mgObject("1", "设置成功", null));
                }
                case 6: {
                    String time = r.get("time", "");
                    st.list("maintenanceRecords").add(obj("id", st.nextId("maintenanceRecords", "id"), "objectId", id,
                            "date", time, "mile", r.get("mile", ""), "cost", r.get("cost", "0"), "items", r.get("itemIds", "")));
                    if (time.compareTo(str(v, "lastMaintainDate")) >= 0) {
                        v.addProperty("lastMaintainDate", time);
                        v.addProperty("lastMaintainMile", r.get("mile", ""));
                        v.addProperty("lastMaintainCost", r.get("cost", "0"));
                    }
                    return json(Fmt.mgObject("1", "添加成功", null));
                }
                default:
                    return miiFail("参数错误");
            }
        });
        s.on("v2/MII/InsureInfo.aspx", r -> {
            int fun = r.getInt("fun", 0);
            if (fun == 1) {
                return json(Fmt.mgObject("1", "", st.list("insuranceCompanies")));
            }
            JsonObject v = st.vehicle(r.get("objectId"));
            if (v == null) {
                return miiFail("没有该车辆");
            }
            String id = str(v, "objectId");
            JsonObject company = st.find("insuranceCompanies", "ID", r.get("companyId", ""));
            switch (fun) {
                case 2: {
                    JsonArray rows = new JsonArray();
                    for (JsonObject m : newest(st.where("insureRecords", "objectId", id))) {
                        rows.add(obj("InsureDate", str(m, "date"), "InsureCompany", str(m, "company"), "InsureCost", str(m, "cost")));
                    }
                    return rows.size() == 0 ? miiFail(NONE) : json(Fmt.mgObject("1", "", rows));
                }
                case 3:
                    if (company == null) {
                        return miiFail("请选择保险公司");
                    }
                    v.addProperty("nextInsureDate", r.get("time", ""));
                    v.addProperty("insureCompanyId", str(company, "ID"));
                    v.addProperty("insureCompanyName", str(company, "NameAbbr"));
                    return json(Fmt.mgObject("1", "设置成功", null));
                case 4:
                    if (company == null) {
                        return miiFail("请选择保险公司");
                    }
                    st.list("insureRecords").add(obj("id", st.nextId("insureRecords", "id"), "objectId", id,
                            "date", r.get("time", ""), "company", str(company, "NameAbbr"), "cost", r.get("cost", "0")));
                    return json(Fmt.mgObject("1", "添加成功", null));
                default:
                    return miiFail("参数错误");
            }
        });
        s.on("v2/MII/InspectionInfo.aspx", r -> {
            JsonObject v = st.vehicle(r.get("objectId"));
            if (v == null) {
                return miiFail("没有该车辆");
            }
            String id = str(v, "objectId");
            switch (r.getInt("fun", 0)) {
                case 1: {
                    JsonArray rows = new JsonArray();
                    for (JsonObject m : newest(st.where("inspectRecords", "objectId", id))) {
                        rows.add(obj("ID", str(m, "id"), "InspectionDate", str(m, "date"), "InspectionCost", str(m, "cost")));
                    }
                    return rows.size() == 0 ? miiFail("查不到年检记录!") : json(Fmt.mgObject("1", "", rows));
                }
                case 2:
                    v.addProperty("nextInspectDate", r.get("time", ""));
                    return json(Fmt.mgObject("1", "设置成功", null));
                case 3:
                    st.list("inspectRecords").add(obj("id", st.nextId("inspectRecords", "id"), "objectId", id,
                            "date", r.get("time", ""), "cost", r.get("cost", "0")));
                    return json(Fmt.mgObject("1", "添加成功", null));
                default:
                    return miiFail("参数错误");
            }
        });
    }

    /** The figures of one trip for getSDBA; the four table rows are this trip, that day, 7 and 30 days. */
    static JsonObject singleTrip(Store st, String id, Trips t) {
        JsonArray avgOil = new JsonArray(), avgSpeed = new JsonArray();
        int low = 0, econ = 0, high = 0;
        for (int i = 1; i < t.points.size(); i++) {
            double sp = Trips.d(t.points.get(i), "speed");
            if (sp < 40) {
                low++;
            } else if (sp <= 90) {
                econ++;
            } else {
                high++;
            }
        }
        int n = Math.max(1, low + econ + high);
        java.time.LocalDate day = java.time.LocalDate.parse(t.start().substring(0, 10));
        List<List<Trips>> periods = new ArrayList<>();
        periods.add(List.of(t));
        for (int back : new int[] {0, 6, 29}) {
            periods.add(Trips.of(st, id, day.minusDays(back).toString(), day + " 23:59:59"));
        }
        // the two bar charts: this trip, then the average, lowest and highest of the trips of those 30 days
        double[][] figs = {{t.avgOil(), 0, 1e9, 0}, {t.avgSpeed(), 0, 1e9, 0}};
        for (Trips x : periods.get(3)) {
            double[] v = {x.avgOil(), x.avgSpeed()};
            for (int k = 0; k < 2; k++) {
                figs[k][1] += v[k] / periods.get(3).size();
                figs[k][2] = Math.min(figs[k][2], v[k]);
                figs[k][3] = Math.max(figs[k][3], v[k]);
            }
        }
        for (int k = 0; k < 4; k++) {
            avgOil.add(Math.round(figs[0][k] * 10) / 10.0);
            avgSpeed.add(Math.round(figs[1][k] * 10) / 10.0);
        }
        JsonArray over = new JsonArray(), up = new JsonArray(), down = new JsonArray(), idle = new JsonArray();
        for (List<Trips> p : periods) {
            int o = 0, u = 0, d = 0, i = 0;
            for (Trips x : p) {
                o += x.overSpeed();
                u += x.speedUps();
                d += x.slowDowns();
                i += x.idles();
            }
            over.add(o);
            up.add(u);
            down.add(d);
            idle.add(i);
        }
        int grade = t.grade(), lower = 0, cars = 0;
        // the share of the stored cars with trips whose score (as getDrivingBehaviorInfo gives it) is lower
        for (JsonElement e : st.list("vehicles")) {
            List<Trips> trips = Trips.of(st, str(e.getAsJsonObject(), "objectId"), "0000", "9999");
            cars += trips.isEmpty() ? 0 : 1;
            lower += !trips.isEmpty() && grade(trips) < grade ? 1 : 0;
        }
        int safe = Math.max(0, 100 - 10 * t.overSpeed() - 4 * (t.speedUps() + t.slowDowns()));
        int envi = Math.max(0, 100 - 5 * t.idles());
        JsonObject o = obj("resultcode", "200", "reason", "", "objectid", id, "Main_Grade", String.valueOf(grade),
                "Ranking", String.valueOf(100 * lower / cars),
                "StarLevel", String.valueOf(Math.max(1, (grade + 19) / 20)), "Comment", comment(grade),
                "AvgOil", avgOil, "AvgSpeed", avgSpeed, "OverSpeed", over, "Accelerate", up, "Decelerate", down,
                "StopAccOn", idle);
        o.add("Envi_Grade", strings(String.valueOf(envi), "怠速" + t.idles() + "次"));
        o.add("Safe_Grade", strings(String.valueOf(safe), "超速" + t.overSpeed() + "次，急加速" + t.speedUps()
                + "次，急减速" + t.slowDowns() + "次"));
        o.add("Econ_Grade", strings(String.valueOf(Math.max(0, 100 - 100 * high / n)), Trips.f(100.0 * low / n, 1),
                Trips.f(100.0 * econ / n, 1), Trips.f(100.0 * high / n, 1)));
        return o;
    }

    /** Sums of a list of trips, in the VOC / travel figures' names. */
    static JsonObject totals(List<Trips> trips) {
        double km = 0, oil = 0;
        long sec = 0;
        for (Trips t : trips) {
            km += t.mileage();
            oil += t.oil();
            sec += t.seconds();
        }
        return obj("Total_Count", String.valueOf(trips.size()), "Total_Times", Trips.f(sec / 3600.0, 1),
                "Total_Mileage", Trips.f(km, 1), "Total_Oil", Trips.f(oil, 2),
                "Total_AvgSpeed", Trips.f(sec == 0 ? 0 : km * 3600 / sec, 1), "Total_AvgOil", Trips.f(km == 0 ? 0 : oil * 100 / km, 1));
    }

    static int grade(List<Trips> trips) {
        int sum = 0;
        for (Trips t : trips) {
            sum += t.grade();
        }
        return trips.isEmpty() ? 0 : sum / trips.size();
    }

    static String comment(int grade) {
        return grade >= 90 ? "驾驶习惯非常好，请继续保持" : grade >= 75 ? "驾驶习惯良好，注意减少急加速和急减速"
                : "驾驶习惯有待改善，请注意控制车速";
    }

    /** The condition table: latest voltage, water temperature and fault count with their reference range. */
    private static JsonObject condition(Store st, JsonObject v) {
        List<JsonObject> s = Trips.samples(st, str(v, "objectId"), "0000", "9999");
        JsonObject last = s.isEmpty() ? null : s.get(s.size() - 1);
        double volt = last == null ? Double.parseDouble(str(v, "voltage")) : Trips.d(last, "voltage");
        double water = last == null ? 0 : Trips.d(last, "water");
        JsonArray list = new JsonArray();
        // status "1" = out of range (the screens list and colour those), "0" = normal
        list.add(obj("item", "蓄电池电压", "value", Trips.f(volt, 1) + "V", "ref", "11.5-14.5V",
                "status", volt >= 11.5 && volt <= 14.5 ? "0" : "1"));
        list.add(obj("item", "冷却液温度", "value", Trips.f(water, 0) + "℃", "ref", "0-105℃",
                "status", water <= 105 ? "0" : "1"));
        int faults = obdCodes(st, str(v, "objectId")).size();
        list.add(obj("item", "故障码", "value", faults + "个", "ref", "0个", "status", faults == 0 ? "0" : "1"));
        return obj("Count", String.valueOf(list.size()), "List", list);
    }

    private static String count(Store st, String id, String system) {
        int n = 0;
        for (JsonObject f : obdCodes(st, id)) {
            n += system.equals(str(f, "system")) ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** The vehicle's OBD fault codes (the "pid" entries are abnormal data, not codes). */
    static List<JsonObject> obdCodes(Store st, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.where("faults", "objectId", id)) {
            if ("obd".equals(str(e.getAsJsonObject(), "type"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The readings of a check (the last OBD sample; none without one): speed, rpm, coolant temperature, fuel level. */
    private static JsonArray pids(JsonObject last) {
        JsonArray out = new JsonArray();
        String[][] pids = {{"P0DA", "车速", "speed"}, {"P0CAB", "发动机转速", "rpm"}, {"P05A", "冷却液温度", "water"},
                {"P2FA", "燃油存量", "tank"}};
        for (String[] p : last == null ? new String[0][] : pids) {
            out.add(obj("PID", p[0], "Name", p[1], "Value", str(last, p[2])));
        }
        return out;
    }

    /** The check score: 100 less 10 for each OBD fault code. */
    static int checkGrade(int codes) {
        return Math.max(0, 100 - 10 * codes);
    }

    private static JsonArray strings(String... s) {
        JsonArray a = new JsonArray();
        for (String x : s) {
            a.add(x);
        }
        return a;
    }

    private static List<JsonObject> newest(JsonArray rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows) {
            out.add(e.getAsJsonObject());
        }
        out.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
        return out;
    }

    private static StubServer.Reply miiFail(String reason) {
        return json(Fmt.mgObject("0", reason, null));
    }

    static StubServer.Reply json(String s) {
        return StubServer.Reply.json(s);
    }
}
