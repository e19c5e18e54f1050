package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the ECG library's two outside services, which can't be had: the ECG service behind
 * ServerUrls (system properties ecg.api.url, ecg.api.alt.url, ecg.secureapi.url,
 * ecg.secureapi.alt.url, ecg.deviceversion.url) and the live-monitor service behind
 * ServerPlaybackActivity (ecg.monitor.url) and SocketUtils (ecg.socket.host, ecg.socket.port).
 * It answers under its own paths in the backend replacement's HTTP server, and on a socket of its own
 * ({@link #listen}). Accounts, ECG cards and firmware versions come from seed.json "ecgService".
 * <ul>
 * <li>POST api/sdk/1_4_0 (multipart, by "method"; app_id and app_secret must name an account):
 * sdk.collect answers {allow_ecg_data}; sdk.upload checks the card and the user's fields, keeps the
 * file "ecg" (12 leads, int16 little-endian per sample) with its fields and answers {ecg_id, the
 * card's counts and dates, member_id}; sdk.ecg_data answers a record of the account (by ecg_id, or
 * the latest with app_ecg_id) with its file's URL.
 * <li>GET ecg/data/ID.bin, ecg/report/ID.png: a record's file and, once a doctor has diagnosed it
 * ({@link #diagnose}), its report image (a 12-lead print drawn from the file).
 * <li>GET device/version: the firmware versions {code, datas[]{version_name, key_ind, url, memo}};
 * GET device/firmware/VERSION.bin: a synthetic firmware file.
 * <li>GET v1_9/doctor/ecg/ID/ecg_monitor: {code, datas[{client_id}]}, a watcher of record ID. On the
 * socket, after the line {"group": client_id}, the record streams in real time as the device sent
 * it: 16 samples every 32 ms, each sample leads I, II, V1..V6 as int16 little-endian; the connection
 * closes at its end. The library reads every byte it receives on the socket as samples, so "ping"
 * gets no reply line: it is answered by keeping the watcher, and one that sends no line for 15 s is
 * dropped.
 * </ul>
 * Answers are {code, msg, data}; code 0 is success. Refusals: 10001 app_id/app_secret, 10002
 * method, 10003 ecg card, 10004 the ecg file, 10005 no such record, 10006 measure_para/device_para,
 * and the user's fields with the codes the library gives them: 11201 user_name, 11202 sex, 11203
 * birthday, 11204 phone_number, 11205 pacemaker_ind, 11209 app_user_id, 11210 id_card.
 */
public class EcgService {
    private static final int LEADS = 12;
    private static final Pattern MONITOR = Pattern.compile("/v1_9/doctor/ecg/(\\w+)/ecg_monitor");
    /** The user's fields of sdk.upload: code, field, rule. */
    private static final String[][] USER_FIELDS = {
            {"11201", "user_name", ".{1,20}"},
            {"11202", "sex", "[12]"},
            {"11203", "birthday", "\\d{4}-\\d{2}-\\d{2}"},
            {"11204", "phone_number", "(\\d{11})?"},
            {"11205", "pacemaker_ind", "-1|0|1"},
            {"11209", "app_user_id", "[a-zA-Z0-9_+=-]{1,20}"},
            {"11210", "id_card", "(.{15}|.{17}[\\dXx])?"}};

    static class Record {
        String appId;
        /** The answer of sdk.ecg_data. */
        JsonObject data;
        byte[] ecg;
        byte[] report;
        String doctor = "";
        String emergency = "";
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Backend b;
    private final JsonObject seed;
    private final Map<String, Record> records = new HashMap<>();
    /** The record each monitor client watches. */
    private final Map<String, String> watchers = new HashMap<>();
    private int ids;

    EcgService(Backend b) {
        this.b = b;
        this.seed = b.seed.getAsJsonObject("ecgService");
    }

    void route(HttpServer server) {
        for (String path : new String[]{"/api/sdk/", "/ecg/", "/device/", "/v1_9/"}) {
            server.createContext(path, this::exchange);
        }
    }

    /** Opens the monitor's socket on 127.0.0.1. */
    public void listen(int port) throws IOException {
        ServerSocket listener = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket socket = listener.accept();
                daemon(() -> watch(socket));
            }
        });
    }

    /** A doctor's diagnosis of a record: its report is drawn, and the card's verifications count it. */
    public void diagnose(String ecgId, String doctor, String diagnosis, String emergency) throws IOException {
        Record record;
        synchronized (this) {
            record = records.get(ecgId);
        }
        byte[] report = draw(record.ecg);
        synchronized (this) {
            record.report = report;
            record.doctor = doctor;
            record.emergency = emergency;
            record.data.addProperty("diagnosis", diagnosis);
            record.data.addProperty("ecg_status", "1");
            record.data.addProperty("verify_time", Backend.now());
            record.data.addProperty("ecg_report", b.url("ecg/report/" + ecgId + ".png"));
            JsonObject card = card(account(record.appId), s(record.data, "ecg_card_no"));
            card.addProperty("verify_used_num", card.get("verify_used_num").getAsInt() + 1);
        }
    }

    /** What the app's list shows of a record's report, null before its diagnosis. */
    synchronized JsonObject report(String ecgId) {
        Record record = records.get(ecgId);
        if (record == null || record.report == null) {
            return null;
        }
        return Backend.obj("ecg_report_time", s(record.data, "verify_time"), "diagnosis", s(record.data, "diagnosis"),
                "emergency", record.emergency, "ecg_doc_name", record.doctor,
                "final_ecg_report", s(record.data, "ecg_report"), "status", s(record.data, "ecg_status"));
    }

    /** What is kept of a record (the answer of sdk.ecg_data), null for none. */
    public synchronized JsonObject record(String ecgId) {
        Record record = records.get(ecgId);
        return record == null ? null : record.data.deepCopy();
    }

    /** The file kept for a record, null for none. */
    public synchronized byte[] file(String ecgId) {
        Record record = records.get(ecgId);
        return record == null ? null : record.ecg;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher monitor = MONITOR.matcher(path);
            byte[] bytes = null;
            String type = "application/octet-stream";
            JsonObject answer = null;
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/sdk/")) {
                Backend.Call call = new Backend.Call(exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes());
                answer = api(call);
            } else if (path.equals("/device/version")) {
                answer = versions();
            } else if (path.startsWith("/device/firmware/")) {
                bytes = firmware(path.substring(17).replaceAll("\\.bin$", ""));
            } else if (monitor.matches()) {
                answer = watcher(monitor.group(1));
            } else if (path.matches("/ecg/(data|report)/\\w+\\.(bin|png)")) {
                Record record;
                synchronized (this) {
                    record = records.get(path.replaceAll(".*/|\\..*", ""));
                }
                bytes = record == null ? null : path.startsWith("/ecg/data/") ? record.ecg : record.report;
                type = path.endsWith(".png") ? "image/png" : type;
            }
            if (answer != null) {
                Backend.send(exchange, 200, "application/json;charset=utf-8", Backend.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (bytes != null) {
                Backend.send(exchange, 200, type, bytes);
            } else {
                Backend.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Backend.send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject api(Backend.Call call) {
        try {
            JsonObject account = account(call.str("app_id"));
            if (account == null || !s(account, "app_secret").equals(call.str("app_secret"))) {
                throw new Refusal(10001, "app_id或app_secret错误");
            }
            switch (call.str("method")) {
                case "sdk.collect":
                    return answer(Backend.obj("allow_ecg_data", s(account, "allow_ecg_data")));
                case "sdk.upload":
                    return answer(upload(call, account));
                case "sdk.ecg_data":
                    return answer(find(call.str("app_id"), call.str("ecg_id"), call.str("app_ecg_id")).data);
                default:
                    throw new Refusal(10002, "method参数错误");
            }
        } catch (Refusal refusal) {
            JsonObject json = new JsonObject();
            json.addProperty("code", refusal.code);
            json.addProperty("msg", refusal.getMessage());
            return json;
        }
    }

    private JsonObject upload(Backend.Call call, JsonObject account) {
        JsonObject card = card(account, call.str("ecg_card_no"));
        if (card == null || !s(card, "ecg_card_key").equals(call.str("ecg_card_key"))) {
            throw new Refusal(10003, "ecg_card_no或ecg_card_key错误");
        }
        for (String[] field : USER_FIELDS) {
            if (!call.str(field[1]).matches(field[2])) {
                throw new Refusal(Integer.parseInt(field[0]), field[1] + "参数错误");
            }
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(call.str("birthday"));
        } catch (RuntimeException e) {
            throw new Refusal(11203, "birthday参数错误");
        }
        if (birthday.isAfter(LocalDate.now())) {
            throw new Refusal(11203, "birthday参数错误");
        }
        Backend.Upload file = call.files.stream().filter(upload -> upload.name.equals("ecg")).findFirst().orElse(null);
        if (file == null || file.bytes.length == 0 || file.bytes.length % (2 * LEADS) != 0) {
            throw new Refusal(10004, "ecg文件错误");
        }
        JsonObject measure;
        JsonObject device;
        try {
            measure = JsonParser.parseString(call.str("measure_para")).getAsJsonObject();
            device = JsonParser.parseString(call.str("device_para")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(10006, "measure_para或device_para参数错误");
        }
        Record record = new Record();
        String ecgId = String.valueOf(++ids);
        record.appId = call.str("app_id");
        record.ecg = file.bytes;
        record.data = Backend.obj("ecg_id", ecgId, "app_ecg_id", call.str("app_ecg_id"), "ecg_data", b.url("ecg/data/" + ecgId + ".bin"),
                "diagnosis", "", "request_time", Backend.now(), "verify_time", "",
                "pacemaker_ind", Integer.parseInt(call.str("pacemaker_ind")), "phys_sign", call.str("phys_sign"),
                "ecg_status", "0", "ecg_report", "", "ecg_card_no", s(card, "ecg_card_no"),
                "app_user_id", call.str("app_user_id"), "id_card", call.str("id_card"),
                "user", Backend.obj("name", call.str("user_name"), "sex", Integer.parseInt(call.str("sex")),
                        "birthday", call.str("birthday"), "age", String.valueOf(Period.between(birthday, LocalDate.now()).getYears()),
                        "phone_number", call.str("phone_number")),
                "device", Backend.obj("device_mac", s(device, "device_mac"), "device_version", s(device, "device_version"),
                        "terminal_os", "", "terminal_brand", s(device, "terminal_brand"), "terminal_mode", s(device, "terminal_model"),
                        "app_name", s(device, "app_name"), "app_version", s(device, "app_version"), "sdk_version", s(device, "sdk_version"),
                        "location", Backend.obj("latitude", s(measure, "latitude"), "longitude", s(measure, "longitude"))));
        measure.remove("latitude");
        measure.remove("longitude");
        record.data.add("measure_para", measure);
        records.put(ecgId, record);
        card.addProperty("diag_used_num", card.get("diag_used_num").getAsInt() + 1);
        return Backend.obj("ecg_id", ecgId, "diag_total_num", s(card, "diag_total_num"), "diag_used_num", s(card, "diag_used_num"),
                "start_date", s(card, "start_date"), "stop_date", s(card, "stop_date"),
                "verify_total_num", s(card, "verify_total_num"), "verify_used_num", s(card, "verify_used_num"),
                "member_id", s(card, "member_id"));
    }

    private Record find(String appId, String ecgId, String appEcgId) {
        Record found = null;
        for (Record record : records.values()) {
            boolean match = ecgId.isEmpty() ? !appEcgId.isEmpty() && appEcgId.equals(s(record.data, "app_ecg_id"))
                    : ecgId.equals(s(record.data, "ecg_id"));
            if (match && record.appId.equals(appId) && (found == null
                    || Integer.parseInt(s(record.data, "ecg_id")) > Integer.parseInt(s(found.data, "ecg_id")))) {
                found = record;
            }
        }
        if (found == null) {
            throw new Refusal(10005, "ecg_id参数错误");
        }
        return found;
    }

    private JsonObject versions() {
        JsonArray datas = new JsonArray();
        for (JsonObject version : Backend.objects(seed.getAsJsonArray("firmware"))) {
            datas.add(Backend.obj("version_name", s(version, "version_name"), "key_ind", s(version, "key_ind"),
                    "url", b.url("device/firmware/" + s(version, "version_name") + ".bin"), "memo", s(version, "memo")));
        }
        return Backend.obj("code", 0, "msg", "成功", "datas", datas);
    }

    /** A firmware file of a listed version: 4000 bytes made from the version name, so always the same for it. */
    private byte[] firmware(String version) {
        if (Backend.find(Backend.objects(seed.getAsJsonArray("firmware")), "version_name", version) == null) {
            return null;
        }
        byte[] bytes = new byte[4000];
        new Random(version.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private synchronized JsonObject watcher(String ecgId) {
        JsonArray datas = new JsonArray();
        if (!records.containsKey(ecgId)) {
            return Backend.obj("code", 10005, "msg", "ecg_id参数错误", "datas", datas);
        }
        String client = "monitor-" + (watchers.size() + 1);
        watchers.put(client, ecgId);
        datas.add(Backend.obj("client_id", client));
        return Backend.obj("code", 0, "msg", "成功", "datas", datas);
    }

    /** One monitor connection: joins a group, keeps alive by ping, streams the group's record. */
    private void watch(Socket socket) {
        try (socket) {
            socket.setSoTimeout(15000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            boolean streaming = false;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().equals("ping")) {
                    continue;
                }
                String client = s(JsonParser.parseString(line).getAsJsonObject(), "group");
                Record record;
                synchronized (this) {
                    record = records.get(watchers.get(client));
                }
                if (record == null) {
                    return;
                }
                if (!streaming) {
                    streaming = true;
                    daemon(() -> stream(record.ecg, out, socket));
                }
            }
        } catch (IOException | RuntimeException e) {
            // the watcher left, went silent or sent what is not a group
        }
    }

    private static void stream(byte[] ecg, OutputStream out, Socket socket) throws IOException {
        ByteBuffer samples = ByteBuffer.wrap(ecg).order(ByteOrder.LITTLE_ENDIAN);
        int count = ecg.length / (2 * LEADS);
        try {
            for (int start = 0; start < count; start += 16) {
                ByteBuffer packet = ByteBuffer.allocate(Math.min(16, count - start) * 16).order(ByteOrder.LITTLE_ENDIAN);
                for (int n = start; n < start + 16 && n < count; n++) {
                    for (int lead : new int[]{0, 1, 6, 7, 8, 9, 10, 11}) {
                        packet.putShort(samples.getShort((n * LEADS + lead) * 2));
                    }
                }
                out.write(packet.array());
                out.flush();
                Thread.sleep(32);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            socket.close();
        }
    }

    /** A 12-lead print: 10 s per lead at 25 mm/s and 10 mm/mV, 4 px a mm, 320 units a mV, on a 1/5 mm grid. */
    private static byte[] draw(byte[] ecg) throws IOException {
        int mm = 4;
        int row = 20 * mm;
        BufferedImage image = new BufferedImage(250 * mm, LEADS * row, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int x = 0; x <= image.getWidth(); x += mm) {
            g.setColor(x % (5 * mm) == 0 ? new Color(240, 150, 150) : new Color(250, 215, 215));
            g.drawLine(x, 0, x, image.getHeight());
        }
        for (int y = 0; y <= image.getHeight(); y += mm) {
            g.setColor(y % (5 * mm) == 0 ? new Color(240, 150, 150) : new Color(250, 215, 215));
            g.drawLine(0, y, image.getWidth(), y);
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1.2f));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ByteBuffer samples = ByteBuffer.wrap(ecg).order(ByteOrder.LITTLE_ENDIAN);
        int count = Math.min(ecg.length / (2 * LEADS), 5000);
        for (int lead = 0; lead < LEADS; lead++) {
            int[] xs = new int[count];
            int[] ys = new int[count];
            for (int n = 0; n < count; n++) {
                xs[n] = n * 25 * mm / 500;
                ys[n] = lead * row + row / 2 - samples.getShort((n * LEADS + lead) * 2) * 10 * mm / 320;
            }
            g.drawPolyline(xs, ys, count);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JsonObject account(String appId) {
        return Backend.find(Backend.objects(seed.getAsJsonArray("accounts")), "app_id", appId);
    }

    private static JsonObject card(JsonObject account, String cardNo) {
        return Backend.find(Backend.objects(account.getAsJsonArray("cards")), "ecg_card_no", cardNo);
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("msg", "成功");
        json.add("data", data);
        return json;
    }

    private static String s(JsonObject json, String key) {
        return Backend.s(json, key);
    }

    private interface Task {
        void run() throws IOException;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // the peer went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
