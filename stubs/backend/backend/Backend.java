package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, the server behind BaseApi.BASEURL (system property kfgj.baseurl),
 * which can't be had. A small working server on 127.0.0.1 that answers the POST endpoints the app's
 * server/service interfaces declare, in the shapes of the app's bean classes, and serves by GET what
 * it keeps: uploaded files (kept in a temp folder), the H5 pages and plain one-colour images.
 * <p>
 * State lives in memory and starts from seed.json beside this file: the hospital records a
 * registration links by ID number, the questionnaire, banners, the drug catalogue, versions, pages,
 * the ECG account. SMS codes are made up at random and written to this server's log (standard
 * output), which stands in for the SMS gateway.
 * <p>
 * Every POST must carry authenticationStr = SHA-256 hex of "005" + timeStamp, as BaseApi adds them.
 * Answers are {code, msg, model}: "00000" success, "00004" no token where a user is needed (the
 * app's observer shows its message, as it does for a guest), "00003" an unknown or ended token (the
 * app logs out), "00001" any other refusal with the message the app shows, "00002" a bad signature.
 * <p>
 * The ECG library's own services (ECG service and live monitor) answer in the same server under their
 * own paths: see EcgService.
 * <p>
 * In-process: {@code new Backend().start(port)} (0 = any free port) returns the base URL. Alone:
 * {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend -Dexec.args="8480 8481"}
 * (the second port, if given, is the ECG monitor's socket)
 */
public class Backend {

    interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** A refusal, answered as {code, msg}. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as it is, for the few endpoints whose shape is not the envelope. */
    static class Flat {
        final JsonObject json;

        Flat(JsonObject json) {
            this.json = json;
        }
    }

    static class Upload {
        String name;
        String fileName;
        byte[] bytes;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern BOUNDARY = Pattern.compile("multipart/[^;]+;\\s*boundary=\"?([^;\"]+)");

    final JsonObject seed;
    /** Accounts by phone number, and the account each live token belongs to. */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Accounts accounts;
    final Reviews reviews;
    /** The ECG library's services, under their own paths. */
    public final EcgService ecg;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> needUser = new HashMap<>();
    private final Path files;
    private long ids = 1000;
    private HttpServer server;
    private String base;

    public Backend() throws IOException {
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        files = Files.createTempDirectory("kfgj-backend");
        accounts = new Accounts(this);
        reviews = new Reviews(this);
        new Records(this);
        new Plan(this);
        new Content(this);
        ecg = new EcgService(this);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend();
        String url = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[backend] listening on " + url);
        if (args.length > 1) {
            backend.ecg.listen(Integer.parseInt(args[1]));
            System.out.println("[backend] ECG monitor socket on 127.0.0.1:" + args[1]);
        }
    }

    /** Listens on 127.0.0.1 (port 0 = any free one) and returns the base URL, ending in "/". */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        ecg.route(server);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to this phone, as the gateway would have delivered it. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastCode.get(phone);
    }

    /** Puts out a new version of an app (as its release desk does), the newest from now; close() withdraws it. */
    public synchronized AutoCloseable publish(String appId, String version, int forceUpdate, String notes) {
        JsonArray versions = seed.getAsJsonObject("versions").getAsJsonArray(appId);
        JsonObject release = obj("version", version, "build_num", versions.get(versions.size() - 1).getAsJsonObject().get("build_num").getAsInt() + 1,
                "publish_time", today(), "if_force_update", forceUpdate, "update_content", notes);
        versions.add(release);
        return () -> {
            synchronized (this) {
                versions.remove(release);
            }
        };
    }

    /** The questionnaire records of this phone's account: record id → "questionId=itemId,…" per answer kept. */
    public synchronized Map<String, List<String>> questionnaireRecords(String phone) {
        Map<String, List<String>> records = new LinkedHashMap<>();
        users.get(phone).questionnaires.forEach((id, answers) -> {
            List<String> kept = new ArrayList<>();
            for (JsonElement answer : answers) {
                List<String> items = new ArrayList<>();
                JsonElement chosen = answer.getAsJsonObject().get("answerItemIdList");
                (chosen != null && chosen.isJsonArray() ? chosen.getAsJsonArray() : new JsonArray()).forEach(item -> items.add(item.getAsString()));
                kept.add(s(answer.getAsJsonObject(), "questionId") + "=" + String.join(",", items));
            }
            records.put(id, kept);
        });
        return records;
    }

    void open(String path, Handler handler) {
        open.put(path, handler);
    }

    void user(String path, Handler handler) {
        needUser.put(path, handler);
    }

    synchronized String nextId() {
        return String.valueOf(++ids);
    }

    /** A path the server serves, as a full URL. */
    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("GET".equals(exchange.getRequestMethod())) {
                serve(exchange, path);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean known = open.containsKey(path) || needUser.containsKey(path);
            JsonElement answer;
            synchronized (this) {
                answer = known ? answer(path, exchange.getRequestHeaders(), body) : envelope("00404", "接口不存在：" + path, null);
            }
            send(exchange, known ? 200 : 404, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json;charset=utf-8",
                    GSON.toJson(envelope("00500", "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(String path, Headers headers, byte[] body) {
        try {
            String stamp = headers.getFirst("timeStamp");
            if (stamp == null || !sha256("005" + stamp).equalsIgnoreCase(String.valueOf(headers.getFirst("authenticationStr")))) {
                throw new Refused("00002", "请求签名校验失败");
            }
            Call call = new Call(headers, body);
            Handler handler = open.get(path);
            if (handler == null) {
                handler = needUser.get(path);
                call.user = tokens.get(call.token);
                if (call.user == null) {
                    throw call.token.isEmpty() ? new Refused("00004", "用户未登录token为空")
                            : new Refused("00003", "登录已失效，请重新登录");
                }
            }
            Object model = handler.handle(call);
            return model instanceof Flat ? ((Flat) model).json : envelope("00000", "成功", model);
        } catch (Refused refused) {
            return envelope(refused.code, refused.getMessage(), null);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            return envelope("00001", "请求数据格式有误", null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject envelope(String code, String msg, Object model) {
        JsonObject json = obj("code", code, "msg", msg);
        if (model != null) {
            json.add("model", GSON.toJsonTree(model));
        }
        return json;
    }

    private void serve(HttpExchange exchange, String path) throws IOException {
        JsonObject pages = seed.getAsJsonObject("pages");
        if (pages.has(path)) {
            String text = pages.get(path).getAsString();
            String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>康复管家</title></head><body><p>"
                    + text + "</p></body></html>";
            send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("files/[\\w.-]+") && Files.isRegularFile(files.resolve(path.substring(6)))) {
            String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(files.resolve(path.substring(6))));
        } else if (path.matches("images/[\\w-]+\\.png")) {
            // a plain picture in one colour for each name, for the banners and icons the seed names
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Keeps an uploaded file in the temp folder and returns the URL it is served at. */
    String keep(Upload upload) throws IOException {
        String name = nextId() + "-" + upload.fileName.replaceAll("[^\\w.-]", "_");
        Files.write(files.resolve(name), upload.bytes);
        return base + "files/" + name;
    }

    /** Keeps every uploaded file: [{image_url, image_small_url}], the small one being the same picture. */
    List<JsonObject> keepImages(Call call) throws IOException {
        if (call.files.isEmpty()) {
            throw refuse("请选择要上传的图片");
        }
        List<JsonObject> images = new ArrayList<>();
        for (Upload upload : call.files) {
            String url = keep(upload);
            images.add(obj("image_url", url, "image_small_url", url));
        }
        return images;
    }

    /** One request: its fields (JSON, form or multipart text parts), its files and its caller. */
    static class Call {
        final JsonObject in;
        final List<Upload> files = new ArrayList<>();
        final String token;
        final Headers headers;
        User user;

        Call(Headers headers, byte[] body) {
            this.headers = headers;
            String token = headers.getFirst("token");
            this.token = token == null ? "" : token.trim();
            String type = String.join(";", headers.getOrDefault("Content-Type", List.of()));
            Matcher boundary = BOUNDARY.matcher(type);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (boundary.find()) {
                in = new JsonObject();
                multipart(body, boundary.group(1));
            } else if (text.startsWith("{")) {
                in = JsonParser.parseString(text).getAsJsonObject();
            } else {
                in = new JsonObject();
                for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
                    int eq = pair.indexOf('=');
                    in.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    Upload upload = new Upload();
                    upload.name = name.find() ? name.group(1) : "";
                    upload.fileName = file.group(1);
                    upload.bytes = content;
                    files.add(upload);
                } else if (name.find()) {
                    in.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A field as trimmed text, "" when missing or null. */
        String str(String key) {
            return s(in, key);
        }

        String need(String key, String refusal) {
            String value = str(key);
            if (value.isEmpty()) {
                throw refuse(refusal);
            }
            return value;
        }

        /** A number that is not negative, refused with "请输入正确的" + label otherwise. */
        double number(String key, String label) {
            try {
                double value = Double.parseDouble(need(key, "请输入" + label));
                if (value >= 0 && !Double.isInfinite(value)) {
                    return value;
                }
            } catch (NumberFormatException ignored) {
            }
            throw refuse("请输入正确的" + label);
        }

        JsonArray list(String key) {
            JsonElement value = in.get(key);
            return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
        }

        Upload file(String name, String refusal) {
            for (Upload upload : files) {
                if (upload.name.equals(name)) {
                    return upload;
                }
            }
            throw refuse(refusal);
        }
    }

    static Refused refuse(String msg) {
        return new Refused("00001", msg);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return json;
    }

    /** A member as trimmed text, "" when missing or null. */
    static String s(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString().trim() : value.toString();
    }

    static JsonObject find(Iterable<JsonObject> list, String key, String value) {
        for (JsonObject json : list) {
            if (s(json, key).equals(value)) {
                return json;
            }
        }
        return null;
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** A "yyyy-MM-dd" field that is not later than today. */
    static String day(Call call, String key, String label) {
        String value = call.need(key, "请选择" + label);
        try {
            if (!LocalDate.parse(value).isAfter(LocalDate.now())) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        throw refuse("请选择正确的" + label);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
