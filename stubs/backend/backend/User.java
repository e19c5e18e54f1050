package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One account of the backend replacement (see Backend) and everything kept for it. */
class User {
    final String id;
    final String phone;
    /** MD5 hex of the password, as the app sends it. */
    String password;
    /** The profile, under the names getUserInfo answers with. */
    final JsonObject info = new JsonObject();
    final Set<String> medicalHistory = new LinkedHashSet<>();
    String diseaseCode = "";
    /** The hospital's discharge records linked at registration, each with its review plan. */
    final List<JsonObject> discharges = new ArrayList<>();
    /** Health readings: {id, date, time, v: {sbp, dbp, hr, bs, fhbs, tc, trig, hdlc, ldlc, steps, weight, spo2, temp}}. */
    final List<JsonObject> readings = new ArrayList<>();
    final Map<String, Double> stepBaselines = new HashMap<>();
    Integer stepTarget;
    final List<JsonObject> drugs = new ArrayList<>();
    /** Drug reminder time of the morning, noon and evening slots, "HH:mm". */
    final String[] drugTimes = new String[3];
    final List<JsonObject> reminders = new ArrayList<>();
    /** What a reminder was made for already (also when it was deleted since). */
    final Set<String> reminded = new HashSet<>();
    final List<JsonObject> devices = new ArrayList<>();
    final List<JsonObject> ecgs = new ArrayList<>();
    final Set<String> agreements = new HashSet<>();
    final Map<String, JsonArray> questionnaires = new HashMap<>();
    final String chatPassword;

    User(String id, String phone, String password, String chatPassword) {
        this.id = id;
        this.phone = phone;
        this.password = password;
        this.chatPassword = chatPassword;
    }
}
