package backend;

import static backend.Backend.obj;
import static backend.Backend.objects;
import static backend.Backend.refuse;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The daily plan of the backend replacement (see Backend): drugs per time slot (1 morning, 2 noon,
 * 3 evening) from the catalogue or typed in, each slot's reminder time, drug photos, and the
 * reminders the plan makes: a drug reminder once a slot's time has come on a day its slot holds
 * drugs, a review reminder when a review still to apply for is due within 7 days, and the test push
 * (jgTest), delivered as a reminder since no push service stands behind this server.
 */
class Plan {
    private static final String[] SLOTS = {"早间", "午间", "晚间"};
    private static final int PAGE = 10;

    private final Backend b;

    Plan(Backend b) {
        this.b = b;
        b.user("api/kfgj/drug/getDrugs", call -> {
            String name = call.need("drugName", "请输入药品名称");
            JsonArray data = new JsonArray();
            for (JsonObject drug : catalogue()) {
                if (s(drug, "drug_name").toLowerCase().contains(name.toLowerCase())) {
                    data.add(obj("drugId", s(drug, "drugId"), "drug_name", s(drug, "drug_name")));
                }
            }
            return obj("data", data);
        });
        b.user("api/kfgj/drug/getDoseUnits", call -> {
            // a name typed in rather than picked from the catalogue comes as "": every unit is offered
            JsonObject drug = Backend.find(catalogue(), "drug_name", call.str("drugName"));
            JsonArray data = new JsonArray();
            for (JsonObject unit : objects(b.seed.getAsJsonArray("drugUnits"))) {
                if (drug == null || drug.getAsJsonArray("units").contains(unit.get("drugUnit"))) {
                    data.add(obj("drugId", drug == null ? "" : s(drug, "drugId"), "drugUnit", s(unit, "drugUnit"),
                            "unit_name", s(unit, "unit_name")));
                }
            }
            return obj("type", drug == null ? "2" : "1", "data", data);
        });
        b.user("api/kfgj/drug/setTodayDrug", this::addDrug);
        b.user("api/kfgj/drug/getTodayDrug", call -> {
            JsonArray data = new JsonArray();
            for (int slot = 1; slot <= 3; slot++) {
                JsonArray list = new JsonArray();
                inSlot(call.user, slot).forEach(list::add);
                data.add(obj("pharmacy_time_type", String.valueOf(slot), "take_time", call.user.drugTimes[slot - 1], "list", list));
            }
            return obj("data", data);
        });
        b.user("api/kfgj/drug/deleteTodayDrug", call -> {
            JsonObject drug = Backend.find(call.user.drugs, "id", call.need("id", "请选择要删除的药品"));
            if (drug == null) {
                throw refuse("药品不存在或已删除");
            }
            call.user.drugs.remove(drug);
            return null;
        });
        b.user("api/kfgj/drug/setDrugTime", call -> {
            int slot = slot(call.str("type"));
            String time = time(call.str("time"));
            call.user.drugTimes[slot - 1] = time;
            inSlot(call.user, slot).forEach(drug -> drug.addProperty("take_time", time));
            return null;
        });
        b.user("api/kfgj/drug/addImages", b::keepImages);
        b.user("api/kfgj/remind/getRemindList", call -> {
            due(call.user);
            String last = call.str("id");
            if (!last.isEmpty() && !last.matches("\\d+")) {
                throw refuse("提醒编号有误");
            }
            JsonArray page = new JsonArray();
            for (int i = call.user.reminders.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                JsonObject reminder = call.user.reminders.get(i);
                if (last.isEmpty() || Long.parseLong(s(reminder, "id")) < Long.parseLong(last)) {
                    page.add(reminder);
                }
            }
            return obj("data", page);
        });
        b.user("api/kfgj/system/jgTest", call -> {
            remind(call.user, call.need("type", "缺少消息类型"), "推送测试", "这是一条测试推送消息",
                    Backend.now().substring(0, 16), "images/remind-test.png");
            return null;
        });
        b.user("api/kfgj/remind/setRemindRead", call -> {
            reminder(call).addProperty("read_flag", "1");
            return null;
        });
        b.user("api/kfgj/remind/deleteRemind", call -> {
            call.user.reminders.remove(reminder(call));
            return null;
        });
    }

    /** setTodayDrug: one drug in each slot that data [{code, value, takeTime}] names; value is the dose. */
    private Object addDrug(Backend.Call call) {
        String name = call.need("drugName", "请输入药品名称");
        JsonObject unit = Backend.find(objects(b.seed.getAsJsonArray("drugUnits")), "drugUnit", call.need("drugUnit", "请选择剂量单位"));
        if (unit == null) {
            throw refuse("剂量单位不存在");
        }
        String drugId = call.str("drugId");
        JsonObject known = drugId.isEmpty() ? null : Backend.find(catalogue(), "drugId", drugId);
        if (!drugId.isEmpty() && known == null) {
            throw refuse("药品不存在");
        }
        JsonArray data = call.list("data");
        if (data.size() == 0) {
            throw refuse("请选择服药时段");
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : data) {
            JsonObject entry = element.getAsJsonObject();
            int slot = slot(s(entry, "code"));
            String time = s(entry, "takeTime").isEmpty() ? call.user.drugTimes[slot - 1] : time(s(entry, "takeTime"));
            if (Backend.find(inSlot(call.user, slot), "drug_name", name) != null) {
                throw refuse(SLOTS[slot - 1] + "已有该药品");
            }
            added.add(obj("id", b.nextId(), "drugId", drugId, "drug_name", name, "dose", s(entry, "value"),
                    "unit_name", s(unit, "unit_name"), "way_name", known == null ? "" : s(known, "way_name"),
                    "take_time", time, "drug_remark", "", "is_delete", "0", "pharmacy_time_type", String.valueOf(slot),
                    "drug_image_url", call.str("drug_image_url"), "drug_image_small_url", call.str("drug_image_small_url")));
        }
        call.user.drugs.addAll(added);
        return null;
    }

    /** Makes the reminders that have come due since the list was last read. */
    private void due(User user) {
        LocalDateTime now = LocalDateTime.now();
        String today = now.toLocalDate().toString();
        for (int slot = 1; slot <= 3; slot++) {
            List<JsonObject> drugs = inSlot(user, slot);
            String time = user.drugTimes[slot - 1];
            if (drugs.isEmpty() || now.toLocalTime().isBefore(LocalTime.parse(time)) || !user.reminded.add("drug " + today + " " + slot)) {
                continue;
            }
            List<String> names = new ArrayList<>();
            drugs.forEach(drug -> names.add(s(drug, "drug_name") + (s(drug, "dose").isEmpty() ? "" : " " + s(drug, "dose") + s(drug, "unit_name"))));
            remind(user, "1", "用药提醒", SLOTS[slot - 1] + "用药时间到了，请服用：" + String.join("、", names), today + " " + time, "images/remind-drug.png");
        }
        for (JsonObject discharge : user.discharges) {
            for (JsonObject review : Reviews.reviews(discharge)) {
                String date = b.reviews.timeStage(discharge, review);
                if (Reviews.state(review).equals("1") && !date.isEmpty() && !LocalDate.parse(date).isBefore(now.toLocalDate())
                        && !LocalDate.parse(date).isAfter(now.toLocalDate().plusDays(7)) && user.reminded.add("review " + s(review, "id"))) {
                    remind(user, "3", "复查提醒", "您的" + b.reviews.stageName(review) + "时间为" + date + "，请及时申请复查",
                            now.format(Backend.TIME).substring(0, 16), "images/remind-review.png");
                }
            }
        }
    }

    private void remind(User user, String type, String name, String text, String time, String icon) {
        user.reminders.add(obj("id", b.nextId(), "notice_type", type, "notice_name", name, "remind_context", text,
                "remind_time", time, "read_flag", "0", "icon_url", b.url(icon), "enter_flag", "1"));
    }

    private JsonObject reminder(Backend.Call call) {
        JsonObject reminder = Backend.find(call.user.reminders, "id", call.need("id", "请选择提醒"));
        if (reminder == null) {
            throw refuse("提醒不存在");
        }
        return reminder;
    }

    private List<JsonObject> catalogue() {
        return objects(b.seed.getAsJsonArray("drugs"));
    }

    private static List<JsonObject> inSlot(User user, int slot) {
        List<JsonObject> list = new ArrayList<>();
        user.drugs.stream().filter(drug -> s(drug, "pharmacy_time_type").equals(String.valueOf(slot))).forEach(list::add);
        return list;
    }

    private static int slot(String code) {
        if (!code.matches("[123]")) {
            throw refuse("服药时段有误");
        }
        return Integer.parseInt(code);
    }

    private static String time(String time) {
        if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            throw refuse("请选择正确的服药时间");
        }
        return time;
    }
}
