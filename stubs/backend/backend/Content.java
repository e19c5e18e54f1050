/*
 * Registers handlers on the shared Backend for the app's content requests and answers most of them
 * from the seed data, which it only reads. What it does write is kept in memory: agreement
 * sign-offs and questionnaire answers per user, and a feedback list that nothing here reads back.
 * A questionnaire page is checked whole, so a bad answer rejects it, before a new record id is
 * taken or any answer is stored. An emergency call and each piece of feedback are only printed to
 * standard output. Version checks compare the versionNum header with each seeded version part by
 * part, counting a non-numeric part as zero.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.objects;
import static backend.Backend.refuse;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rest of the backend replacement (see Backend): the questionnaire and the answers kept under a
 * record id, banners, version history and the version check (the app's versionNum header against
 * the newest), H5 paths, agreements and their sign-off per user, feedback, the server time, the
 * emergency call (logged) and the picture uploads of the ask and review pages.
 */
class Content {
    private final Backend b;
    private final List<JsonObject> feedback = new ArrayList<>();

    Content(Backend b) {
        this.b = b;
        b.open("api/uaa/sys/getTime", call -> new Backend.Flat(obj("time", Backend.now())));
        b.open("api/kfgj/h5/getPathByKey", call -> {
            JsonElement path = b.seed.getAsJsonObject("h5").get(call.need("key", "缺少页面编号"));
            if (path == null) {
                throw refuse("页面不存在");
            }
            return new Backend.Flat(obj("code", "00000", "msg", "成功", "data", obj("path", b.url(path.getAsString()))));
        });
        b.open("api/kfgj/healthy/getBanner", call -> {
            JsonElement banners = b.seed.getAsJsonObject("banners").get(call.need("type", "缺少轮播图类型"));
            JsonArray data = new JsonArray();
            for (JsonObject banner : banners == null ? new ArrayList<JsonObject>() : objects(banners.getAsJsonArray())) {
                JsonObject item = banner.deepCopy();
                for (String key : new String[]{"image_url", "video_url", "outreach_url"}) {
                    item.addProperty(key, b.url(s(banner, key)));
                }
                data.add(item);
            }
            return obj("data", data);
        });
        b.open("api/feedback/version/getHistoryVersion", call -> {
            List<JsonObject> versions = versions(call.need("app_id", "缺少应用编号"));
            JsonArray list = new JsonArray();
            for (int i = versions.size() - 1; i >= 0; i--) {
                list.add(versions.get(i));
            }
            return list;
        });
        b.open("api/feedback/version/checkVersion", call -> {
            JsonObject newest = newest(call.need("app_id", "缺少应用编号"));
            List<JsonObject> newer = newer(call);
            JsonObject answer = obj("code", "00000", "msg", "成功", "haveNewVersion", newer.isEmpty() ? 0 : 1,
                    "desc", desc(newer), "packageUrl", b.url("pages/download.html"), "version", s(newest, "version"),
                    "if_force_update", newer.stream().anyMatch(v -> v.get("if_force_update").getAsInt() == 1) ? 1 : 0);
            return new Backend.Flat(answer);
        });
        b.open("api/kfgj/system/checkVersion", call -> {
            List<JsonObject> newer = newer(call);
            JsonObject newest = newest(appId(call));
            return obj("haveNewVersion", newer.isEmpty() ? "0" : "1", "desc", desc(newer), "packageUrl", b.url("pages/download.html"),
                    "version", s(newest, "version"), "publishDate", s(newest, "publish_time"));
        });
        b.open("api/feedback/agreement/getAgreeIdToJudge", call -> {
            String appId = call.need("appId", "缺少应用编号");
            String type = call.need("agreemenmtType", "缺少协议类型");
            for (JsonObject agreement : objects(b.seed.getAsJsonArray("agreements"))) {
                if (s(agreement, "appId").equals(appId) && s(agreement, "type").equals(type)) {
                    return obj("agreementId", s(agreement, "agreementId"));
                }
            }
            throw refuse("协议不存在");
        });
        b.user("api/kfgj/agreement/insertAgreeInfo", call -> {
            call.user.agreements.add(agreement(call));
            return null;
        });
        b.user("api/kfgj/agreement/selectAgreeInfo", call -> call.user.agreements.contains(agreement(call)) ? "1" : "0");
        b.open("api/feedback/feedback/addFeedback", call -> {
            String text = call.need("feedback", "请输入反馈内容");
            feedback.add(obj("feedback", text, "userName", call.str("userName"), "phone", call.str("phoneNUm"),
                    "sysName", call.str("sysName"), "time", Backend.now()));
            System.out.println("[backend] feedback from " + call.str("userName") + " " + call.str("phoneNUm") + ": " + text);
            return null;
        });
        b.user("api/kfgj/system/emergencyCall", call -> {
            JsonObject info = call.user.info;
            System.out.println("[backend] emergency call (120) from " + s(info, "p_name") + " " + call.user.phone
                    + "; emergency contact " + s(info, "emergency_name") + " " + s(info, "emergency_phone"));
            return null;
        });
        b.user("api/kfgj/questionnaire/getQuestionnaireByIdAndTypeId", this::questions);
        b.user("api/kfgj/questionnaire/fillQuestionnaire", this::fill);
        b.user("api/kfgj/consult/saveImages", call -> {
            List<String> urls = new ArrayList<>();
            b.keepImages(call).forEach(image -> urls.add(s(image, "image_url")));
            return urls;
        });
        b.user("api/kfgj/reviewData/addImages", b::keepImages);
    }

    /** One page of the questionnaire: its questions of that type (the first type when none is given). */
    private Object questions(Backend.Call call) {
        JsonObject questionnaire = questionnaire(call.str("questionnaireCode"));
        JsonArray categories = questionnaire.getAsJsonArray("questionCategoryList");
        String type = call.str("questionTypeId").isEmpty() ? s(categories.get(0).getAsJsonObject(), "id") : call.str("questionTypeId");
        if (Backend.find(objects(categories), "id", type) == null) {
            throw refuse("问卷类型不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject question : objects(questionnaire.getAsJsonArray("questions"))) {
            if (s(question, "categoryId").equals(type)) {
                list.add(page(question, list.size() + 1));
            }
        }
        return obj("questionnaireCode", s(questionnaire, "questionnaireCode"), "questionnaireName", s(questionnaire, "questionnaireName"),
                "questionnaireDesc", s(questionnaire, "questionnaireDesc"), "questionCategoryList", categories,
                "questionAndItemModelList", list);
    }

    /** A seeded question as the app reads it; an "exclusive" item and the others reject each other. */
    private static JsonObject page(JsonObject question, int order) {
        JsonArray items = new JsonArray();
        List<JsonArray> seeded = new ArrayList<>();
        question.getAsJsonArray("items").forEach(item -> seeded.add(item.getAsJsonArray()));
        for (JsonArray item : seeded) {
            JsonArray rejects = new JsonArray();
            for (JsonArray other : seeded) {
                if (other != item && (exclusive(item) || exclusive(other))) {
                    rejects.add(other.get(0));
                }
            }
            // an item "hides Q5" hides question Q5 of its page while it is chosen
            JsonArray hides = new JsonArray();
            if (item.size() > 2 && item.get(2).getAsString().startsWith("hides ")) {
                hides.add(item.get(2).getAsString().substring("hides ".length()));
            }
            items.add(obj("id", item.get(0).getAsString(), "content", item.get(1).getAsString(), "orderNum", items.size() + 1,
                    "questionId", s(question, "id"), "sequenceCode", String.valueOf((char) ('A' + items.size())),
                    "hiddernQuestionList", hides, "rejectItemIdList", rejects, "icCheck", 0, "isHiddern", 0,
                    "answerType", question.get("answerType").getAsInt()));
        }
        return obj("id", s(question, "id"), "content", s(question, "content"), "answerType", question.get("answerType").getAsInt(),
                "categoryId", s(question, "categoryId"), "orderNum", order, "requireFlag", question.get("requireFlag").getAsInt(),
                "sequenceCode", String.valueOf(order), "isHiddern", 0, "questionAnswerItemList", items);
    }

    private static boolean exclusive(JsonArray item) {
        return item.size() > 2 && item.get(2).getAsString().equals("exclusive");
    }

    /** Keeps a page of answers under the record id, a new one when none is sent, and returns it. */
    private Object fill(Backend.Call call) {
        JsonObject questionnaire = questionnaire(call.need("questionnaireCode", "缺少问卷编号"));
        String recordId = call.str("patientQuestionnaireRecordId");
        JsonArray record = recordId.isEmpty() ? new JsonArray() : call.user.questionnaires.get(recordId);
        if (record == null) {
            throw refuse("答卷不存在");
        }
        JsonArray answers = call.list("fillQuestionAndItemModels");
        if (answers.size() == 0) {
            throw refuse("请作答后再提交");
        }
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            JsonObject question = Backend.find(objects(questionnaire.getAsJsonArray("questions")), "id", s(answer, "questionId"));
            if (question == null) {
                throw refuse("题目不存在");
            }
            List<String> chosen = new ArrayList<>();
            (answer.has("answerItemIdList") && answer.get("answerItemIdList").isJsonArray()
                    ? answer.getAsJsonArray("answerItemIdList") : new JsonArray()).forEach(id -> chosen.add(id.getAsString()));
            JsonArray items = page(question, 0).getAsJsonArray("questionAnswerItemList");
            for (String id : chosen) {
                JsonObject item = Backend.find(objects(items), "id", id);
                if (item == null) {
                    throw refuse("选项不存在：" + s(question, "content"));
                }
                for (JsonElement rejected : item.getAsJsonArray("rejectItemIdList")) {
                    if (chosen.contains(rejected.getAsString())) {
                        throw refuse("选项互相冲突：" + s(question, "content"));
                    }
                }
            }
            if (question.get("answerType").getAsInt() != 2 && chosen.size() > 1) {
                throw refuse("只能选择一项：" + s(question, "content"));
            }
            if (question.get("requireFlag").getAsInt() == 1 && chosen.isEmpty() && s(answer, "answerValue").isEmpty()) {
                throw refuse("请回答必答题：" + s(question, "content"));
            }
        }
        if (recordId.isEmpty()) {
            recordId = b.nextId();
            call.user.questionnaires.put(recordId, record);
        }
        for (JsonElement answer : answers) {
            JsonObject old = Backend.find(objects(record), "questionId", s(answer.getAsJsonObject(), "questionId"));
            if (old != null) {
                record.remove(old);
            }
            record.add(answer);
        }
        return obj("patientQuestionnaireRecordId", recordId);
    }

    private JsonObject questionnaire(String code) {
        List<JsonObject> all = objects(b.seed.getAsJsonArray("questionnaires"));
        JsonObject questionnaire = code.isEmpty() ? all.get(0) : Backend.find(all, "questionnaireCode", code);
        if (questionnaire == null) {
            throw refuse("问卷不存在");
        }
        return questionnaire;
    }

    private String agreement(Backend.Call call) {
        String id = call.need("agreementId", "缺少协议编号");
        if (Backend.find(objects(b.seed.getAsJsonArray("agreements")), "agreementId", id) == null) {
            throw refuse("协议不存在");
        }
        return id;
    }

    private List<JsonObject> versions(String appId) {
        JsonElement versions = b.seed.getAsJsonObject("versions").get(appId);
        if (versions == null) {
            throw refuse("应用不存在");
        }
        return objects(versions.getAsJsonArray());
    }

    private JsonObject newest(String appId) {
        List<JsonObject> versions = versions(appId);
        return versions.get(versions.size() - 1);
    }

    /** The app's id: app_id when sent, else the systemCode header. */
    private static String appId(Backend.Call call) {
        String header = call.headers.getFirst("systemCode");
        return call.str("app_id").isEmpty() ? header == null ? "" : header : call.str("app_id");
    }

    /** The versions newer than the app's, by its versionNum header ("1.2.0" against "1.10.0" by number). */
    private List<JsonObject> newer(Backend.Call call) {
        String current = call.headers.getFirst("versionNum");
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject version : versions(appId(call))) {
            if (compare(s(version, "version"), current == null ? "" : current) > 0) {
                newer.add(version);
            }
        }
        return newer;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private static String desc(List<JsonObject> newer) {
        List<String> lines = new ArrayList<>();
        newer.forEach(version -> lines.add(s(version, "update_content")));
        return String.join("\r\n", lines);
    }
}
