package backend;

import static backend.Backend.obj;
import static backend.Backend.objects;
import static backend.Backend.refuse;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Health records of the backend replacement (see Backend): readings kept per user with their date
 * and time, the charts by time range with the limits of each type, the recovery overview and the
 * day's assessment computed from them, the step baseline and target, bound devices and ECG records.
 */
class Records {
    private static final Map<String, String> LABELS = new LinkedHashMap<>();
    /** The overview's cards and the readings each one judges; 步数 and 心电图 are not judged. */
    private static final Map<String, String[]> GROUPS = new LinkedHashMap<>();
    /** returnWeightTimeInfoByType's types and the reading each one stands for. */
    private static final Map<String, String> DAY_TYPES = Map.of("TZ", "weight", "XL", "hr", "XY", "spo2", "TW", "temp", "XUEYA", "sbp");

    static {
        String[] labels = {"sbp", "收缩压", "dbp", "舒张压", "hr", "心率", "bs", "空腹血糖", "fhbs", "餐后血糖",
                "tc", "总胆固醇", "trig", "甘油三酯", "hdlc", "高密度脂蛋白", "ldlc", "低密度脂蛋白", "steps", "步数",
                "weight", "体重", "spo2", "血氧", "temp", "体温"};
        for (int i = 0; i < labels.length; i += 2) {
            LABELS.put(labels[i], labels[i + 1]);
        }
        GROUPS.put("血压", new String[]{"sbp", "dbp"});
        GROUPS.put("心率", new String[]{"hr"});
        GROUPS.put("血糖", new String[]{"bs", "fhbs"});
        GROUPS.put("血脂", new String[]{"tc", "trig", "hdlc", "ldlc"});
        GROUPS.put("步数", new String[0]);
        GROUPS.put("心电图", new String[0]);
    }

    private final Backend b;

    Records(Backend b) {
        this.b = b;
        b.user("api/kfgj/recovery/getHealthManager", this::healthMap);
        b.user("api/kfgj/recovery/editHealthData", call -> edit(call, "sbp", "dbp", "hr", "bs", "fhbs", "tc", "trig", "hdlc", "ldlc"));
        b.user("api/kfgj/recovery/editHealthDataBp", call -> edit(call, "sbp", "dbp"));
        b.user("api/kfgj/recovery/editHealthDataHr", call -> edit(call, "hr"));
        b.user("api/kfgj/recovery/editHealthDataBs", call -> edit(call, "bs", "fhbs"));
        b.user("api/kfgj/recovery/editHealthDataBf", call -> edit(call, "tc", "trig", "hdlc", "ldlc"));
        b.user("api/kfgj/bloodPressureDetail/addBloodPressureDetailInfo", call -> add(call, "sbp", "hightBlood", "dbp", "lowBlood"));
        b.user("api/kfgj/heartRateDetail/addHeartRateDetailInfo", call -> add(call, "hr", "heartRate"));
        b.user("api/kfgj/weightDetail/addWeightDetailInfo", call -> add(call, "weight", "weight"));
        b.user("api/kfgj/bloodOxygenDetail/addBloodOxygenDetailInfo", call -> add(call, "spo2", "bloodOxygen"));
        b.user("api/kfgj/temperatureDetail/addTemperatureDetailInfo", call -> add(call, "temp", "temperature"));
        b.user("api/kfgj/bloodPressureDetail/findBloodPressureByTime", call -> details(call, "sbp", "hight_pressure", "dbp", "low_pressure"));
        b.user("api/kfgj/heartRateDetail/findHeartRateByTime", call -> details(call, "hr", "heart_rate"));
        b.user("api/kfgj/weightDetail/findWeightByTime", call -> details(call, "weight", "weight"));
        b.user("api/kfgj/bloodOxygenDetail/findBloodOxygenByTime", call -> details(call, "spo2", "blood_oxygen"));
        b.user("api/kfgj/temperatureDetail/findTemperatureByTime", call -> details(call, "temp", "temperature"));
        b.user("api/kfgj/weightDetail/returnWeightTimeInfoByType", call -> {
            String key = DAY_TYPES.get(call.need("type", "请选择数据类型"));
            if (key == null) {
                throw refuse("未知的数据类型");
            }
            String[] range = range(call);
            TreeSet<String> days = new TreeSet<>();
            inRange(call.user, key, range).forEach(reading -> days.add(s(reading, "date")));
            return days;
        });
        b.user("api/kfgj/recovery/updateStepNum", call -> {
            String date = Backend.day(call, "date", "日期");
            double steps = call.number("step_num", "步数");
            JsonObject reading = sorted(call.user).stream()
                    .filter(r -> s(r, "date").equals(date) && value(r, "steps") != null).findFirst().orElse(null);
            (reading == null ? reading(call.user, date) : reading).getAsJsonObject("v").addProperty("steps", steps);
            return null;
        });
        b.user("api/kfgj/recovery/getRecoverConditionList", call -> overview(call.user));
        b.user("api/kfgj/recovery/getHealthDataByDate", call -> today(call.user));
        b.user("api/kfgj/targetNumber/gainTargetNumber", call ->
                call.user.stepTarget != null ? call.user.stepTarget : b.seed.get("targetSteps").getAsInt());
        b.user("api/kfgj/targetNumber/addOrUpdateTargetNumber", call -> {
            double target = call.number("targetNumber", "目标步数");
            if (target < 1 || target > 100000 || target != Math.floor(target)) {
                throw refuse("请输入正确的目标步数");
            }
            call.user.stepTarget = (int) target;
            return null;
        });
        // the step counter's total at the start of each day, so that the day's steps are the total less it
        b.user("api/kfgj/targetNumber/gainInitializeStept", call -> call.user.stepBaselines.get(Backend.today()));
        b.user("api/kfgj/targetNumber/addInitializeStept", call -> {
            call.user.stepBaselines.put(Backend.today(), call.number("initializeStept", "步数"));
            return null;
        });
        b.user("api/kfgj/boQunBpg/linkBQxyy", this::link);
        b.user("api/kfgj/recovery/getXYYstatus", call -> {
            JsonArray data = new JsonArray();
            call.user.devices.forEach(device -> data.add(obj("deviceNo", s(device, "deviceNo"), "name", s(device, "name"))));
            if (data.size() == 0) {
                // nothing bound: one empty row, which the bind screen taps to scan a device
                data.add(obj("deviceNo", "", "name", "血压计"));
            }
            return obj("status", call.user.devices.isEmpty() ? "0" : "1", "data", data);
        });
        b.user("api/kfgj/equipmentManager/getEquipmentManager", call -> {
            JsonArray list = new JsonArray();
            call.user.devices.forEach(device -> list.add(obj("bloodPressureMachineId", s(device, "deviceNo"),
                    "equipmentMangereCode", "1", "name", s(device, "name"))));
            JsonObject ecg = b.seed.getAsJsonObject("ecg");
            if (!call.user.ecgs.isEmpty()) {
                list.add(obj("bloodPressureMachineId", s(ecg, "ecgCardNo"), "equipmentMangereCode", "2", "name", s(ecg, "deviceName")));
            }
            return list;
        });
        b.user("api/kfgj/knx/getKnxInfo", call -> {
            JsonObject info = ecgAccount();
            User user = call.user;
            for (String[] pair : new String[][]{{"birthday", "birthday"}, {"name", "p_name"},
                    {"phoneNumber", "p_phone"}, {"idCard", "p_id_no"}}) {
                info.addProperty(pair[0], s(user.info, pair[1]));
            }
            // the ECG library takes sex as "1" (male) or "2" (female)
            info.addProperty("sex", "男".equals(s(user.info, "gender")) ? "1" : "女".equals(s(user.info, "gender")) ? "2" : "");
            info.addProperty("appEcgId", "KFGJ" + user.id);
            info.addProperty("userId", user.id);
            return info;
        });
        b.user("api/kfgj/knx/createKnxEcgRecord", call -> {
            if (!call.need("appEcgId", "心电账号有误").equals("KFGJ" + call.user.id)) {
                throw refuse("心电账号与当前用户不符");
            }
            String ecgId = call.need("ecgId", "心电记录编号有误");
            if (Backend.find(call.user.ecgs, "ecg_id", ecgId) != null) {
                throw refuse("该心电记录已存在");
            }
            call.user.ecgs.add(0, obj("id", b.nextId(), "patient_id", call.user.id, "user_id", call.user.id,
                    "c_time", Backend.now(), "app_ecg_id", "KFGJ" + call.user.id, "ecg_id", ecgId,
                    "request_time", Backend.now(), "status", "0"));
            return null;
        });
        b.user("api/kfgj/knx/getKnxEcg", call -> {
            JsonObject list = ecgAccount();
            JsonArray data = new JsonArray();
            // each record with what the ECG service has of its report once a doctor diagnosed it
            for (JsonObject ecg : call.user.ecgs) {
                JsonObject row = ecg.deepCopy();
                JsonObject report = b.ecg.report(s(ecg, "ecg_id"));
                if (report != null) {
                    report.entrySet().forEach(field -> row.add(field.getKey(), field.getValue()));
                }
                data.add(row);
            }
            list.add("data", data);
            return list;
        });
    }

    /**
     * Each type with its limits and, per day of the range, the day's last value. Days are "MM-dd"
     * (AddHealthActivity keys its calendar by them), steps' "yyyy-MM-dd" (TheyCountActivity matches
     * them with DataUtils.getWeekList).
     */
    private Object healthMap(Backend.Call call) {
        String[] range = range(call);
        JsonArray data = new JsonArray();
        for (JsonObject type : objects(b.seed.getAsJsonArray("healthTypes"))) {
            String key = s(type, "key");
            TreeMap<String, JsonObject> lastOfDay = new TreeMap<>();
            inRange(call.user, key, range).forEach(reading -> lastOfDay.put(s(reading, "date"), reading));
            JsonArray xy = new JsonArray();
            lastOfDay.forEach((date, reading) -> xy.add(obj("x_date", key.equals("steps") ? date : date.substring(5),
                    "y_value", text(value(reading, key)), "id", s(reading, "id"))));
            data.add(obj("type", s(type, "type"), "down_limit", s(type, "down_limit"), "up_limit", s(type, "up_limit"), "xy", xy));
        }
        return obj("data", data);
    }

    /** Sets the given values on the reading of that id, or on a new one of that date. */
    private Object edit(Backend.Call call, String... keys) {
        String date = Backend.day(call, "date", "日期");
        JsonObject values = new JsonObject();
        for (String key : keys) {
            if (!call.str(key).isEmpty()) {
                values.addProperty(key, call.number(key, LABELS.get(key)));
            }
        }
        if (values.size() == 0) {
            throw refuse("请输入要记录的数据");
        }
        checkPressure(values);
        String id = call.str("id");
        JsonObject reading = id.isEmpty() ? reading(call.user, date) : Backend.find(call.user.readings, "id", id);
        if (reading == null) {
            throw refuse("记录不存在");
        }
        reading.addProperty("date", date);
        values.entrySet().forEach(value -> reading.getAsJsonObject("v").add(value.getKey(), value.getValue()));
        return null;
    }

    /** A new reading taken now: pairs of the reading's key and the request's field. */
    private Object add(Backend.Call call, String... keysAndFields) {
        JsonObject values = new JsonObject();
        for (int i = 0; i < keysAndFields.length; i += 2) {
            values.addProperty(keysAndFields[i], call.number(keysAndFields[i + 1], LABELS.get(keysAndFields[i])));
        }
        checkPressure(values);
        if (values.has("spo2") && values.get("spo2").getAsDouble() > 100) {
            throw refuse("请输入正确的血氧");
        }
        reading(call.user, Backend.today()).add("v", values);
        return null;
    }

    /** The readings of one kind in the range, newest first, as WeightBean's items: pairs of key and field. */
    private Object details(Backend.Call call, String... keysAndFields) {
        List<JsonObject> readings = inRange(call.user, keysAndFields[0], range(call));
        Collections.reverse(readings);
        JsonArray list = new JsonArray();
        for (JsonObject reading : readings) {
            int hour = LocalTime.parse(s(reading, "time")).getHour();
            JsonObject item = obj("id", s(reading, "id"), "c_time", s(reading, "date") + " " + s(reading, "time"),
                    "date_ytd", s(reading, "date"), "patient_id", call.user.id,
                    "period_time", hour < 11 ? "1" : hour < 15 ? "2" : "3");
            for (int i = 0; i < keysAndFields.length; i += 2) {
                Double value = value(reading, keysAndFields[i]);
                item.addProperty(keysAndFields[i + 1], value == null ? 0 : value);
            }
            list.add(item);
        }
        return list;
    }

    private Object link(Backend.Call call) {
        String deviceNo = call.str("deviceNo");
        if (deviceNo.isEmpty()) {
            call.user.devices.clear();
            return null;
        }
        for (User other : b.users.values()) {
            if (other != call.user && Backend.find(other.devices, "deviceNo", deviceNo) != null) {
                throw refuse("该设备已被其他账号绑定");
            }
        }
        if (Backend.find(call.user.devices, "deviceNo", deviceNo) == null) {
            String name = "血压计";
            for (Map.Entry<String, JsonElement> model : b.seed.getAsJsonObject("deviceModels").entrySet()) {
                if (deviceNo.startsWith(model.getKey())) {
                    name = model.getValue().getAsString();
                }
            }
            call.user.devices.add(obj("deviceNo", deviceNo, "name", name));
        }
        return null;
    }

    /** 血压, 心率, 血糖, 血脂 judged by the last value of each reading: 1 normal, 2 out of limits, 3 no data. */
    private Object overview(User user) {
        JsonArray cards = new JsonArray();
        GROUPS.forEach((name, keys) -> {
            JsonArray exceptions = new JsonArray();
            boolean any = false;
            for (String key : keys) {
                List<JsonObject> readings = inRange(user, key, new String[]{"", "9999"});
                if (!readings.isEmpty()) {
                    any = true;
                    String judged = judge(key, value(readings.get(readings.size() - 1), key));
                    if (judged != null) {
                        exceptions.add(obj("name", LABELS.get(key), "statue", judged));
                    }
                }
            }
            int statue = keys.length == 0 ? 0 : !any ? 3 : exceptions.size() == 0 ? 1 : 2;
            cards.add(obj("name", name, "statue", statue, "statueDesc", new String[]{"不统计", "正常", "异常", "暂无数据"}[statue],
                    "exceptionList", exceptions));
        });
        return cards;
    }

    /** Today's last values, the BMI and an assessment: 100 less 10 for each value out of its limits. */
    private Object today(User user) {
        String today = Backend.today();
        JsonObject item = obj("id", "H" + user.id + today.replace("-", ""), "dateTime", today, "patientId", user.id,
                "iTime", Backend.now());
        List<String> abnormal = new ArrayList<>();
        int measured = 0;
        String[][] fields = {{"sbp", "sbp"}, {"dbp", "dbp"}, {"hr", "hr"}, {"bs", "bs"}, {"fhbs", "fhbs"}, {"tc", "tc"},
                {"trig", "trig"}, {"hdlc", "hdlc"}, {"ldlc", "ldlc"}, {"steps", "stepNum"}, {"spo2", "bloodOxygen"},
                {"temp", "temperature"}};
        for (String[] field : fields) {
            List<JsonObject> readings = inRange(user, field[0], new String[]{today, today});
            if (!readings.isEmpty()) {
                Double value = value(readings.get(readings.size() - 1), field[0]);
                item.addProperty(field[1], text(value));
                if (!field[0].equals("steps") && limits(field[0]) != null) {
                    measured++;
                    if (judge(field[0], value) != null) {
                        abnormal.add(LABELS.get(field[0]));
                    }
                }
            }
        }
        double height = parse(s(user.info, "height"));
        List<JsonObject> weights = inRange(user, "weight", new String[]{"", "9999"});
        double weight = weights.isEmpty() ? parse(s(user.info, "weight")) : value(weights.get(weights.size() - 1), "weight");
        double bmi = height > 0 && weight > 0 ? Math.round(weight / Math.pow(height / 100, 2) * 10) / 10.0 : 0;
        item.addProperty("bmi", bmi);
        String conclusion = measured == 0 ? "今日暂无监测数据" : abnormal.isEmpty() ? "各项指标正常" : "有" + abnormal.size() + "项指标异常";
        JsonObject assess = obj("assess_id", "A" + user.id + today.replace("-", ""), "assess_time", Backend.now(),
                "assess_number", measured == 0 ? "--" : String.valueOf(Math.max(60, 100 - 10 * abnormal.size())),
                "assess_conclusion", conclusion, "height", height, "weight", weight, "show_table_type", "1",
                "assess_suggest", abnormal.isEmpty() ? "请继续保持规律作息，按时服药" : "请关注" + String.join("、", abnormal) + "，必要时及时就医");
        return obj("assessData", assess, "healthItemData", item);
    }

    /** "up" or "down" when the value is out of its type's limits, else null. */
    private String judge(String key, Double value) {
        JsonObject type = limits(key);
        if (type == null || value == null) {
            return null;
        }
        return value > parse(s(type, "up_limit")) ? "up" : value < parse(s(type, "down_limit")) ? "down" : null;
    }

    private JsonObject limits(String key) {
        return Backend.find(objects(b.seed.getAsJsonArray("healthTypes")), "key", key);
    }

    private static void checkPressure(JsonObject values) {
        if (values.has("sbp") != values.has("dbp")) {
            throw refuse("请同时填写收缩压和舒张压");
        }
        if (values.has("sbp") && values.get("sbp").getAsDouble() <= values.get("dbp").getAsDouble()) {
            throw refuse("收缩压应高于舒张压");
        }
    }

    private JsonObject reading(User user, String date) {
        JsonObject reading = obj("id", b.nextId(), "date", date, "time", LocalDateTime.now().format(Backend.TIME).substring(11),
                "v", new JsonObject());
        user.readings.add(reading);
        return reading;
    }

    /** Readings in time order: by date, then time, then the order they were made. */
    private static List<JsonObject> sorted(User user) {
        List<JsonObject> readings = new ArrayList<>(user.readings);
        readings.sort(Comparator.comparing((JsonObject r) -> s(r, "date") + " " + s(r, "time"))
                .thenComparingLong(r -> Long.parseLong(s(r, "id"))));
        return readings;
    }

    /** The readings holding that value whose day is within [start, end] ("yyyy-MM-dd", compared as text). */
    private static List<JsonObject> inRange(User user, String key, String[] range) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject reading : sorted(user)) {
            String date = s(reading, "date");
            if (value(reading, key) != null && date.compareTo(range[0]) >= 0 && date.compareTo(range[1]) <= 0) {
                list.add(reading);
            }
        }
        return list;
    }

    private static String[] range(Backend.Call call) {
        String start = call.need("startTime", "请选择开始时间");
        String end = call.need("endTime", "请选择结束时间");
        if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}") || start.compareTo(end) > 0) {
            throw refuse("请选择正确的时间范围");
        }
        return new String[]{start, end};
    }

    private static Double value(JsonObject reading, String key) {
        JsonObject values = reading.getAsJsonObject("v");
        return values.has(key) ? values.get(key).getAsDouble() : null;
    }

    private JsonObject ecgAccount() {
        JsonObject account = b.seed.getAsJsonObject("ecg").deepCopy();
        account.remove("deviceName");
        return account;
    }

    private static String text(Double value) {
        return value == null ? null : new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
