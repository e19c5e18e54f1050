package backend;

import static backend.Backend.obj;
import static backend.Backend.objects;
import static backend.Backend.refuse;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Online review of the backend replacement (see Backend): the review plan of each discharge record
 * that registration linked, applying and cancelling, order times, check pictures and the older
 * picture upload by check type, the waiting room and its order.
 * <p>
 * A review's state: "1" to apply for (editable), "2" applied, "3" accepted by the hospital (the waiting
 * room opens), "4" done, with a result. The hospital side moves a review from 2 to 3 and from 3 to 4;
 * it is not part of the app, so only the seed's records start in those states.
 */
class Reviews {
    private static final Map<String, String> STATES = Map.of("1", "待申请", "2", "申请中", "3", "已通过", "4", "已完成");

    private final Backend b;
    private int lastOrder;

    Reviews(Backend b) {
        this.b = b;
        b.user("api/kfgj/review/getUserReviewHospitalList", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject discharge : call.user.discharges) {
                JsonObject current = current(discharge);
                list.add(obj("id", s(discharge, "id"), "discharged_hospital_name", s(discharge, "discharged_hospital_name"),
                        "come_hospital_date", s(discharge, "come_hospital_date"),
                        "come_hospital_diagnose", s(discharge, "come_hospital_diagnose"),
                        "discharged_date", s(discharge, "discharged_date"), "disease_code", call.user.diseaseCode,
                        "closedReviewId", s(current, "id"), "closeReviewStageStr", stageName(current),
                        "closedReviewTimeStr", timeStage(discharge, current), "redirectPage", s(current, "redirectPage"),
                        "show_report_flag", state(current).equals("4") ? 1 : 0,
                        "videoReviewFlag", state(current).equals("3") ? 1 : 0));
            }
            return list;
        });
        b.user("api/kfgj/review/getReviewListByDisChargedId", call -> {
            JsonObject discharge = discharge(call.user, call.need("disChargedId", "请选择出院记录"));
            JsonObject current = current(discharge);
            JsonArray others = new JsonArray();
            reviews(discharge).stream().filter(review -> review != current).forEach(review -> others.add(planItem(discharge, review)));
            return obj("currentReview", planItem(discharge, current), "otherReview", others,
                    "disease_code", call.user.diseaseCode, "discharged_date", s(discharge, "discharged_date"),
                    "discharged_hospital_name", s(discharge, "discharged_hospital_name"), "disChargedId", s(discharge, "id"));
        });
        b.user("api/kfgj/review/getReviewRecordList", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject discharge : call.user.discharges) {
                for (JsonObject review : reviews(discharge)) {
                    data.add(obj("id", s(review, "id"), "time_stage", timeStage(discharge, review), "stage_name", stageName(review),
                            "edit_flag", state(review).equals("1") ? "1" : "0", "review_result", s(review, "review_result"),
                            "review_state", state(review), "str_review_state", STATES.get(state(review))));
                }
            }
            return obj("data", data);
        });
        b.user("api/kfgj/review/getReviewStage", call -> {
            JsonObject review = review(call);
            return obj("stage", stageName(review), "time", timeStage(dischargeOf(call.user, review), review), "review_state", state(review));
        });
        b.user("api/kfgj/review/getReviewStageOptions", call -> {
            JsonObject discharge = latest(call.user);
            JsonArray data = new JsonArray();
            for (JsonObject stage : objects(b.seed.getAsJsonArray("reviewStages"))) {
                boolean taken = Backend.find(reviews(discharge), "stage", s(stage, "id")) != null;
                data.add(obj("id", s(stage, "id"), "stage_name", s(stage, "stage_name"), "choice_flag", taken ? "0" : "1"));
            }
            return obj("data", data);
        });
        b.user("api/kfgj/review/addReviewRecord", call -> {
            String stage = call.need("reviewStage", "请选择复查阶段");
            if (Backend.find(objects(b.seed.getAsJsonArray("reviewStages")), "id", stage) == null) {
                throw refuse("复查阶段不存在");
            }
            JsonObject discharge = latest(call.user);
            if (Backend.find(reviews(discharge), "stage", stage) != null) {
                throw refuse("该阶段已有复查记录");
            }
            JsonObject review = newReview(obj("stage", stage, "review_state", "1", "redirectPage", "checkList"));
            discharge.getAsJsonArray("reviews").add(review);
            return obj("id", s(review, "id"), "stage", stageName(review), "review_state", "1", "time", timeStage(discharge, review));
        });
        b.user("api/kfgj/review/deleteReview", call -> {
            JsonObject review = review(call);
            if (!state(review).equals("1") && !state(review).equals("2")) {
                throw refuse("该复查已受理，不能删除");
            }
            dischargeOf(call.user, review).getAsJsonArray("reviews").remove(review);
            return null;
        });
        b.user("api/kfgj/review/submitApply", call -> {
            JsonObject review = editable(review(call));
            if (review.getAsJsonArray("orderTimes").size() == 0) {
                throw refuse("请添加复查时间");
            }
            review.addProperty("review_state", "2");
            review.addProperty("apply_time", Backend.now());
            return null;
        });
        b.user("api/kfgj/review/cancelApply", call -> {
            JsonObject review = review(call);
            if (!state(review).equals("2") && !state(review).equals("3")) {
                throw refuse("当前状态不能取消申请");
            }
            review.addProperty("review_state", "1");
            review.addProperty("login_state", "2");
            return null;
        });
        b.user("api/kfgj/review/getReviewResult", call -> {
            JsonObject review = review(call);
            if (!state(review).equals("4")) {
                throw refuse("复查尚未完成，暂无结果");
            }
            return obj("review_result", s(review, "review_result"), "review_doc_name", s(review, "review_doc_name"));
        });
        b.user("api/kfgj/review/getOrderTime", call -> {
            JsonObject review = review(call);
            return obj("review_apply_time", s(review, "apply_time"), "data", review.getAsJsonArray("orderTimes"));
        });
        b.user("api/kfgj/review/addOrderTime", call -> {
            JsonObject review = editable(review(call));
            String time = call.need("orderTime", "请选择复查时间");
            if (Backend.find(objects(review.getAsJsonArray("orderTimes")), "order_time", time) != null) {
                throw refuse("该时间已添加");
            }
            review.getAsJsonArray("orderTimes").add(obj("id", b.nextId(), "order_time", time));
            return null;
        });
        b.user("api/kfgj/review/deleteOrderTime", call -> {
            String id = call.need("orderTimeId", "请选择要删除的时间");
            for (JsonObject review : all(call.user)) {
                JsonObject time = Backend.find(objects(review.getAsJsonArray("orderTimes")), "id", id);
                if (time != null) {
                    editable(review).getAsJsonArray("orderTimes").remove(time);
                    return null;
                }
            }
            throw refuse("预约时间不存在");
        });
        b.user("api/kfgj/review/getReviewDataTypeList", call -> {
            review(call);
            JsonArray data = new JsonArray();
            for (JsonObject type : objects(b.seed.getAsJsonArray("checkTypes"))) {
                data.add(obj("id", s(type, "id"), "check_name", s(type, "check_name"), "icon_url", b.url(s(type, "icon_url"))));
            }
            return obj("data", data);
        });
        b.user("api/kfgj/review/addImages", call -> {
            JsonObject review = editable(review(call));
            String type = checkType(call);
            JsonArray added = new JsonArray();
            for (JsonObject image : b.keepImages(call)) {
                image.addProperty("id", b.nextId());
                added.add(image.deepCopy());
                image.addProperty("dataId", type);
                review.getAsJsonArray("images").add(image);
            }
            // the pictures of this upload: the app adds them to those it listed
            return obj("data", added);
        });
        b.user("api/kfgj/review/getImages", call -> images(review(call), checkType(call)));
        b.user("api/kfgj/review/deleteImages", call -> {
            List<String> ids = new ArrayList<>();
            call.list("ids").forEach(id -> ids.add(id.getAsString()));
            boolean found = false;
            for (JsonObject review : all(call.user)) {
                for (JsonObject image : objects(review.getAsJsonArray("images"))) {
                    if (ids.contains(s(image, "id"))) {
                        editable(review).getAsJsonArray("images").remove(image);
                        found = true;
                    }
                }
            }
            if (!found) {
                throw refuse("图片不存在");
            }
            return null;
        });
        b.user("api/kfgj/review/addReviewPatientCheckPic", call -> {
            JsonObject review = review(call);
            String url = call.need("image_url", "请先上传图片");
            String small = call.str("image_small_url");
            review.getAsJsonArray("checkPics").add(obj("id", b.nextId(), "i_time", Backend.now(), "image_url", url,
                    "image_small_url", small.isEmpty() ? url : small, "check_record_id", s(review, "id"), "type", 1));
            return null;
        });
        b.user("api/kfgj/review/getReviewPatientCheckPicList", call -> review(call).getAsJsonArray("checkPics"));
        b.user("api/kfgj/review/deleteReviewPatientCheckPicList", call -> {
            String id = call.need("id", "请选择要删除的图片");
            for (JsonObject review : all(call.user)) {
                JsonObject picture = Backend.find(objects(review.getAsJsonArray("checkPics")), "id", id);
                if (picture != null) {
                    review.getAsJsonArray("checkPics").remove(picture);
                    return null;
                }
            }
            throw refuse("图片不存在");
        });
        b.user("api/kfgj/review/setLoginState", call -> {
            JsonObject review = review(call);
            String state = call.need("loginState", "登录状态有误");
            if (!state.equals("1") && !state.equals("2")) {
                throw refuse("登录状态有误");
            }
            if (!state(review).equals("3")) {
                throw refuse("复查申请尚未通过，暂不能进入候诊室");
            }
            if (state.equals("1") && !s(review, "login_state").equals("1")) {
                review.addProperty("review_order", ++lastOrder);
            }
            review.addProperty("login_state", state);
            return null;
        });
        b.user("api/kfgj/review/getWaitingPatient", call -> {
            JsonObject mine = review(call);
            String hospital = s(dischargeOf(call.user, mine), "discharged_hospital_id");
            List<JsonObject> queue = new ArrayList<>();
            for (User user : b.users.values()) {
                for (JsonObject discharge : user.discharges) {
                    if (s(discharge, "discharged_hospital_id").equals(hospital)) {
                        reviews(discharge).stream().filter(review -> s(review, "login_state").equals("1")).forEach(queue::add);
                    }
                }
            }
            queue.sort(Comparator.comparingInt(review -> review.get("review_order").getAsInt()));
            JsonArray data = new JsonArray();
            for (int i = 0; i < queue.size(); i++) {
                JsonObject review = queue.get(i);
                data.add(obj("myself_flag", review == mine ? "1" : "0", "waiting_state", "1",
                        "waiting_state_str", review == mine ? "候诊中，前面还有" + i + "人" : "候诊中",
                        "review_order", s(review, "review_order"), "login_state", "1"));
            }
            return obj("data", data);
        });
    }

    /** Copies the patient's discharge records to the new account, each review with its own id. */
    void link(User user, JsonObject patient) {
        for (JsonObject seeded : objects(patient.getAsJsonArray("discharges"))) {
            JsonObject discharge = seeded.deepCopy();
            discharge.addProperty("id", b.nextId());
            JsonArray plan = new JsonArray();
            for (JsonObject review : objects(seeded.getAsJsonArray("reviews"))) {
                plan.add(newReview(review.deepCopy()));
            }
            discharge.add("reviews", plan);
            user.discharges.add(discharge);
        }
    }

    private JsonObject newReview(JsonObject review) {
        review.addProperty("id", b.nextId());
        review.addProperty("login_state", "2");
        for (String list : new String[]{"orderTimes", "images", "checkPics"}) {
            review.add(list, new JsonArray());
        }
        return review;
    }

    JsonObject discharge(User user, String id) {
        JsonObject discharge = Backend.find(user.discharges, "id", id);
        if (discharge == null) {
            throw refuse("出院记录不存在");
        }
        return discharge;
    }

    /** The reviews of a discharge record, in plan order. */
    static List<JsonObject> reviews(JsonObject discharge) {
        return objects(discharge.getAsJsonArray("reviews"));
    }

    List<JsonObject> all(User user) {
        List<JsonObject> all = new ArrayList<>();
        user.discharges.forEach(discharge -> all.addAll(reviews(discharge)));
        return all;
    }

    private JsonObject review(Backend.Call call) {
        JsonObject review = Backend.find(all(call.user), "id", call.need("reviewId", "请选择复查记录"));
        if (review == null) {
            throw refuse("复查记录不存在");
        }
        return review;
    }

    private JsonObject dischargeOf(User user, JsonObject review) {
        return user.discharges.stream().filter(discharge -> reviews(discharge).contains(review)).findFirst().orElseThrow();
    }

    private JsonObject latest(User user) {
        if (user.discharges.isEmpty()) {
            throw refuse("暂无出院登记信息");
        }
        return user.discharges.get(user.discharges.size() - 1);
    }

    /** The first review of the plan that is not done yet, else the last one. */
    private static JsonObject current(JsonObject discharge) {
        List<JsonObject> plan = reviews(discharge);
        return plan.stream().filter(review -> !state(review).equals("4")).findFirst().orElse(plan.isEmpty() ? new JsonObject() : plan.get(plan.size() - 1));
    }

    private JsonObject planItem(JsonObject discharge, JsonObject review) {
        return obj("id", s(review, "id"), "leave_hospital_month", stage(review).get("months").getAsInt(),
                "redirectPage", s(review, "redirectPage"), "review_result", s(review, "review_result"),
                "review_stage", s(review, "stage"), "review_state", state(review).isEmpty() ? 0 : Integer.parseInt(state(review)),
                "show_report_flag", state(review).equals("4") ? 1 : 0, "stage_name", stageName(review),
                "str_review_state", STATES.get(state(review)), "time_stage", timeStage(discharge, review),
                "videoReviewFlag", state(review).equals("3") ? "1" : "0");
    }

    static String state(JsonObject review) {
        return s(review, "review_state");
    }

    private JsonObject editable(JsonObject review) {
        if (!state(review).equals("1")) {
            throw refuse("复查申请已提交，不能修改");
        }
        return review;
    }

    private JsonObject stage(JsonObject review) {
        JsonObject stage = Backend.find(objects(b.seed.getAsJsonArray("reviewStages")), "id", s(review, "stage"));
        return stage == null ? obj("months", 0, "stage_name", "") : stage;
    }

    String stageName(JsonObject review) {
        return s(stage(review), "stage_name");
    }

    /** The review's date: the discharge date plus the stage's months. */
    String timeStage(JsonObject discharge, JsonObject review) {
        String discharged = s(discharge, "discharged_date");
        return discharged.isEmpty() || !review.has("stage") ? ""
                : LocalDate.parse(discharged).plusMonths(stage(review).get("months").getAsInt()).toString();
    }

    private String checkType(Backend.Call call) {
        String type = call.need("reviewDataId", "请选择检查项目");
        if (Backend.find(objects(b.seed.getAsJsonArray("checkTypes")), "id", type) == null) {
            throw refuse("检查项目不存在");
        }
        return type;
    }

    private static JsonObject images(JsonObject review, String type) {
        JsonArray data = new JsonArray();
        for (JsonElement image : review.getAsJsonArray("images")) {
            if (s(image.getAsJsonObject(), "dataId").equals(type)) {
                JsonObject item = image.getAsJsonObject();
                data.add(obj("id", s(item, "id"), "image_url", s(item, "image_url"), "image_small_url", s(item, "image_small_url")));
            }
        }
        return obj("data", data);
    }
}
