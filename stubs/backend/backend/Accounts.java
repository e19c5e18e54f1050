/*
 * Registers its endpoints on the shared Backend in the constructor: b.open ones answer without a
 * log-in, and b.user ones get the caller's account from the token map. Each handler returns a
 * model or throws a refusal, which Backend turns into an envelope. Accounts live in Backend.users
 * keyed by phone, and a log-in adds a random hex token to Backend.tokens that log-out removes. A
 * code from sendCode is kept under purpose plus phone, so registration, code log-in and password
 * change pass only after the matching send and within five minutes, and a right code is removed
 * once used. Registration checks the ID number and refuses a taken phone or ID. It then links the
 * seed hospital record with that number, which must carry the same name.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.refuse;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts of the backend replacement (see Backend): SMS codes, registration, log-in and log-out,
 * password change, the profile and its updates, the linked hospital records, ID card reading.
 * <p>
 * ocrRead does no optical reading: it finds an 18-character ID number (its check digit right) in the
 * bytes of the uploaded picture, as a picture carries it when its text or metadata holds it.
 */
class Accounts {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_NUMBER = Pattern.compile("(?<!\\d)\\d{17}[\\dXx](?!\\d)");
    private static final long CODE_LIFE = 5 * 60 * 1000;
    /** The profile items that must all be filled before needFillBaseInfo turns 0. */
    private static final Map<String, String> BASE_INFO = new LinkedHashMap<>();

    static {
        BASE_INFO.put("gender", "性别");
        BASE_INFO.put("birthday", "出生日期");
        BASE_INFO.put("height", "身高");
        BASE_INFO.put("weight", "体重");
        BASE_INFO.put("education_background", "文化程度");
        BASE_INFO.put("job_type", "职业");
        BASE_INFO.put("medical_history_flag", "既往病史");
    }

    private final Backend b;
    private final SecureRandom random = new SecureRandom();
    /** Codes waiting to be used, by purpose and phone: {code, expiry millis}. */
    private final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();

    Accounts(Backend b) {
        this.b = b;
        b.open("api/kfgj/patient/getSiginValidCode", call -> {
            String phone = phone(call, "phoneNum");
            if (b.users.containsKey(phone)) {
                throw refuse("该手机号已注册，请直接登录");
            }
            return sendCode(phone, "注册");
        });
        b.open("api/uaa/user/login/getPhoneMsgValidCode", call -> sendCode(registered(phone(call, "phoneNum")).phone, "登录"));
        b.user("api/uaa/user/getUpdateValidCode", call -> {
            if (!phone(call, "phoneNum").equals(call.user.phone)) {
                throw refuse("手机号与当前账号不一致");
            }
            return sendCode(call.user.phone, "修改密码");
        });
        b.open("api/kfgj/patient/sigin", this::register);
        b.open("api/uaa/user/login/byPassword", call -> {
            User user = b.users.get(call.need("loginAccount", "请输入手机号"));
            if (user == null || !user.password.equalsIgnoreCase(call.need("loginPassword", "请输入密码"))) {
                throw refuse("手机号或密码错误");
            }
            return logIn(user);
        });
        b.open("api/uaa/user/login/byValidCode", call -> {
            User user = registered(phone(call, "phoneNum"));
            useCode(user.phone, "登录", call.need("validCode", "请输入验证码"));
            return logIn(user);
        });
        b.user("api/uaa/user/loginOut", call -> {
            b.tokens.remove(call.token);
            return null;
        });
        b.user("api/uaa/user/setNewPassword", call -> {
            String code = call.need("validCode", "请输入验证码");
            String password = md5(call, "newPasswd");
            useCode(call.user.phone, "修改密码", code);
            call.user.password = password;
            return null;
        });
        b.open("api/kfgj/patient/getPatientBypIdNo", call -> {
            JsonObject patient = patient(call.need("pIdNo", "请输入身份证号").toUpperCase());
            if (patient == null) {
                throw refuse("未查询到该身份证号的住院信息");
            }
            return obj("pIdNo", s(patient, "pIdNo"), "pName", s(patient, "pName"), "gender", s(patient, "gender"),
                    "age", age(birthday(s(patient, "pIdNo"))), "dotPatientId", s(patient, "dotPatientId"));
        });
        b.open("api/kfgj/patient/ocrRead", call -> {
            if (!"1".equals(call.str("ocrType"))) {
                throw refuse("暂不支持该证件的识别");
            }
            Backend.Upload card = call.file("ocrFile", "请上传身份证照片");
            Matcher number = ID_NUMBER.matcher(new String(card.bytes, StandardCharsets.ISO_8859_1));
            while (number.find()) {
                if (validId(number.group().toUpperCase())) {
                    return obj("idNo", number.group().toUpperCase());
                }
            }
            throw refuse("未能识别身份证号码，请重新拍摄");
        });
        b.user("api/kfgj/patient/getUserInfo", call -> userInfo(call.user));
        b.user("api/kfgj/patient/updateUserInfo", this::updateUserInfo);
        b.user("api/kfgj/patient/updateUserBaseInfo", this::updateBaseInfo);
        b.user("api/kfgj/patient/updatePortrait", call -> {
            String url = b.keep(call.file("portraitFile", "请选择头像图片"));
            call.user.info.addProperty("portrait_url", url);
            return obj("headImagePath", url);
        });
        b.user("api/kfgj/patient/getUserDischargeCaseList", call -> {
            JsonArray cases = new JsonArray();
            call.user.discharges.forEach(discharge -> cases.add(caseOf(call.user, discharge)));
            return cases;
        });
        b.user("api/kfgj/patient/getUserDischargeCaseInfo", call ->
                caseOf(call.user, b.reviews.discharge(call.user, call.need("disChargedId", "请选择出院记录"))));
        b.user("api/kfgj/patient/getMedicalRecord", call -> {
            if (call.user.discharges.isEmpty()) {
                return null;
            }
            JsonObject last = call.user.discharges.get(call.user.discharges.size() - 1);
            return obj("admission_state", "已出院", "cure_date", s(last, "come_hospital_date"),
                    "c_name", s(last, "discharged_hospital_name"), "diagnose", s(last, "come_hospital_diagnose"),
                    "age", age(s(call.user.info, "birthday")), "gender", s(call.user.info, "gender"),
                    "p_name", s(call.user.info, "p_name"), "leave_hospital_time", s(last, "discharged_date"),
                    "leave_hospital_diagnose", s(last, "discharged_hospital_diagnose"),
                    "leave_hospital_advice", s(last, "discharged_hospital_advice"));
        });
    }

    private Object register(Backend.Call call) {
        String phone = phone(call, "phone");
        String password = md5(call, "passwd");
        String name = call.need("pName", "请输入姓名");
        String idNo = call.need("pIdNo", "请输入身份证号").toUpperCase();
        String code = call.need("validCode", "请输入验证码");
        if (!validId(idNo)) {
            throw refuse("请输入正确的身份证号");
        }
        if (b.users.containsKey(phone)) {
            throw refuse("该手机号已注册");
        }
        for (User other : b.users.values()) {
            if (idNo.equals(s(other.info, "p_id_no"))) {
                throw refuse("该身份证号已注册");
            }
        }
        JsonObject patient = patient(idNo);
        String dotPatientId = call.str("dotPatientId");
        if (!dotPatientId.isEmpty() && (patient == null || !dotPatientId.equals(s(patient, "dotPatientId")))) {
            throw refuse("住院信息与身份证号不符");
        }
        if (patient != null && !name.equals(s(patient, "pName"))) {
            throw refuse("姓名与住院登记信息不符");
        }
        useCode(phone, "注册", code);
        User user = new User(b.nextId(), phone, password, hex(6));
        user.info.addProperty("p_name", name);
        user.info.addProperty("p_phone", phone);
        user.info.addProperty("p_id_no", idNo);
        user.info.addProperty("weight_unit", "1");
        for (int slot = 0; slot < 3; slot++) {
            user.drugTimes[slot] = b.seed.getAsJsonArray("drugTimes").get(slot).getAsString();
        }
        if (patient != null) {
            // the hospital's record knows the gender; the rest of the profile is the wizard's to fill
            user.info.addProperty("gender", s(patient, "gender"));
            user.diseaseCode = s(patient, "disease_code");
            b.reviews.link(user, patient);
        }
        b.users.put(phone, user);
        return null;
    }

    private JsonObject logIn(User user) {
        String token = hex(16);
        b.tokens.put(token, user);
        JsonObject model = obj("id", user.id, "p_name", s(user.info, "p_name"), "disease_id", user.diseaseCode,
                "hospital_name", hospital(user), "ring_letter_name", "kfgj" + user.id,
                "ring_letter_pass", user.chatPassword, "j_push_tags", user.diseaseCode,
                "j_push_alias", "kfgj_" + user.id, "zxfc_flag", user.discharges.isEmpty() ? "0" : "1");
        return obj("token", token, "userName", s(user.info, "p_name"), "elementIds", new String[0],
                "userInfo", obj("code", "00000", "msg", "成功", "token", token, "model", model));
    }

    JsonObject userInfo(User user) {
        JsonObject info = user.info.deepCopy();
        // every profile field is answered, "" while not filled in, as the app reads them unchecked
        for (String key : new String[]{"gender", "birthday", "height", "weight", "education_background", "job_type",
                "emergency_name", "emergency_phone", "portrait_url"}) {
            info.addProperty(key, s(user.info, key));
        }
        info.addProperty("age", age(s(user.info, "birthday")));
        info.addProperty("disease_id", user.diseaseCode);
        info.addProperty("hospital_name", hospital(user));
        info.addProperty("zxfc_flag", user.discharges.isEmpty() ? "0" : "1");
        boolean missing = BASE_INFO.keySet().stream().anyMatch(key -> s(user.info, key).isEmpty());
        info.addProperty("needFillBaseInfo", missing ? 1 : 0);
        String flag = s(user.info, "medical_history_flag");
        info.addProperty("medical_history_flag", flag.isEmpty() ? 0 : Integer.parseInt(flag));
        JsonArray histories = new JsonArray();
        for (JsonObject history : Backend.objects(b.seed.getAsJsonArray("medicalHistories"))) {
            JsonObject item = history.deepCopy();
            item.addProperty("checked_flag", user.medicalHistory.contains(s(history, "id")) ? 1 : 0);
            histories.add(item);
        }
        info.add("medicalHistoryList", histories);
        return info;
    }

    private Object updateUserInfo(Backend.Call call) {
        String code = call.need("code", "请选择要修改的资料");
        String value = call.need("value", "请填写修改内容");
        if (code.equals("emergency_phone") && !PHONE.matcher(value).matches()) {
            throw refuse("请输入正确的手机号");
        }
        if (code.equals("weight_unit") && !value.matches("[12]")) {
            throw refuse("体重单位有误");
        }
        if (!List.of("p_name", "emergency_name", "emergency_phone", "weight_unit").contains(code)) {
            throw refuse("不能修改该项资料");
        }
        call.user.info.addProperty(code, value);
        return null;
    }

    /** updateKeyList [{key, value}] of the base info; medicalHistoryIdList comes with medical_history_flag. */
    private Object updateBaseInfo(Backend.Call call) {
        JsonObject changes = new JsonObject();
        for (JsonElement element : call.list("updateKeyList")) {
            JsonObject pair = element.getAsJsonObject();
            String key = s(pair, "key");
            String value = s(pair, "value");
            String label = BASE_INFO.get(key);
            if (label == null) {
                throw refuse("不能修改该项资料：" + key);
            }
            boolean ok = !value.isEmpty();
            if (ok && key.equals("gender")) {
                ok = value.equals("男") || value.equals("女");
            } else if (ok && key.equals("birthday")) {
                ok = value.matches("\\d{4}-\\d{2}-\\d{2}") && !LocalDate.parse(value).isAfter(LocalDate.now());
            } else if (ok && (key.equals("height") || key.equals("weight"))) {
                ok = value.matches("\\d+(\\.\\d+)?") && Double.parseDouble(value) > 0;
            } else if (ok && key.equals("medical_history_flag")) {
                ok = value.equals("1") || value.equals("2");
            }
            if (!ok) {
                throw refuse("请填写正确的" + label);
            }
            changes.addProperty(key, value);
        }
        if (changes.size() == 0) {
            throw refuse("没有要修改的资料");
        }
        List<String> histories = new ArrayList<>();
        call.list("medicalHistoryIdList").forEach(id -> histories.add(id.getAsString()));
        for (String id : histories) {
            if (Backend.find(Backend.objects(b.seed.getAsJsonArray("medicalHistories")), "id", id) == null) {
                throw refuse("未知的既往病史：" + id);
            }
        }
        if (changes.has("medical_history_flag")) {
            call.user.medicalHistory.clear();
            if (s(changes, "medical_history_flag").equals("1")) {
                call.user.medicalHistory.addAll(histories);
            }
        }
        changes.entrySet().forEach(change -> call.user.info.add(change.getKey(), change.getValue()));
        return null;
    }

    private JsonObject caseOf(User user, JsonObject discharge) {
        JsonObject record = discharge.deepCopy();
        record.remove("reviews");
        record.addProperty("name", s(user.info, "p_name"));
        record.addProperty("gender", s(user.info, "gender"));
        // the hospital's record: the age by the ID number it was linked by (a number, as the app reads it)
        record.addProperty("age", age(birthday(s(user.info, "p_id_no"))));
        record.addProperty("patient_id", user.id);
        record.addProperty("disease_code", user.diseaseCode);
        return record;
    }

    private String hospital(User user) {
        return user.discharges.isEmpty() ? "" : s(user.discharges.get(user.discharges.size() - 1), "discharged_hospital_name");
    }

    private JsonObject patient(String idNo) {
        return Backend.find(Backend.objects(b.seed.getAsJsonArray("patients")), "pIdNo", idNo);
    }

    private User registered(String phone) {
        User user = b.users.get(phone);
        if (user == null) {
            throw refuse("该手机号尚未注册");
        }
        return user;
    }

    /** Makes up a code, writes it to the log in place of the SMS gateway and keeps it for 5 minutes. */
    private Object sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        lastCode.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 您的" + purpose + "验证码是" + code + "，5分钟内有效");
        return null;
    }

    /** Checks a code; a right one is used up. */
    private void useCode(String phone, String purpose, String code) {
        String[] sent = codes.get(purpose + phone);
        if (sent == null) {
            throw refuse("请先获取验证码");
        }
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            codes.remove(purpose + phone);
            throw refuse("验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) {
            throw refuse("验证码错误");
        }
        codes.remove(purpose + phone);
    }

    private static String phone(Backend.Call call, String key) {
        String phone = call.need(key, "请输入手机号");
        if (!PHONE.matcher(phone).matches()) {
            throw refuse("请输入正确的手机号");
        }
        return phone;
    }

    private static String md5(Backend.Call call, String key) {
        String password = call.need(key, "请输入密码");
        if (!password.matches("[0-9a-fA-F]{32}")) {
            throw refuse("密码格式有误");
        }
        return password;
    }

    /** 18 characters, a real birthday in digits 7-14 and the right check digit. */
    static boolean validId(String idNo) {
        if (!idNo.matches("\\d{17}[\\dX]") || birthday(idNo) == null) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == idNo.charAt(17);
    }

    private static String birthday(String idNo) {
        try {
            return LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String age(String birthday) {
        return birthday == null || birthday.isEmpty() ? "" : String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
    }

    private String hex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte value : data) {
            hex.append(String.format("%02x", value & 0xff));
        }
        return hex.toString();
    }
}
