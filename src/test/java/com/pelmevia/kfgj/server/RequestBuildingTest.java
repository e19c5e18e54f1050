/*
 * Tests what the app's Retrofit clients put on the wire by sending real calls to a local JDK
 * HttpServer. The server records the body and headers of the last request and answers every
 * request with one fixed JSON reply. Each test points one of BaseApi's Retrofit instances at that
 * server, makes one LoginService call and blocks until the reply arrives. It then checks the
 * recorded body and headers. setUp must run first: it initializes both preference singletons and
 * stores a known token, so the token header has a value to check.
 */
package com.pelmevia.kfgj.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.server.service.LoginService;
import com.pelmevia.kfgj.utils.Encrypt;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Retrofit;

/** What the app's clients send: bodies from RetrofitServiceManager and the headers BaseApi adds. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuildingTest {

    private HttpServer server;
    /**
     * Set anew by each request the server handles; each test makes one call and then reads this.
     */
    private String body;
    /**
     * Keys are lowercased, so lookups such as "content-type" or "token" work whatever case
     * HttpServer hands them in.
     */
    private Map<String, String> headers;

    @Before
    public void setUp() throws Exception {
        WorkPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        SettingPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // Stored before any call so the jsonBody test can expect exactly "tok-1" in the token
        // header.
        WorkPreference.INSTANCE.setToken("tok-1");
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default;
        // service() reads the chosen port back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            headers = new HashMap<>();
            // A header sent several times becomes one entry, with its values joined by commas.
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            // A fixed success reply, so blockingFirst() returns normally whatever the call was;
            // the tests only look at what was sent.
            byte[] reply = "{\"code\":\"00000\",\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The length passed here equals the bytes written next, so the client reads the whole
            // fixed-length reply.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private LoginService service(Retrofit retrofit) {
        // Retrofit needs a base URL that ends in "/" before it will resolve the services' relative
        // paths against it.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // newBuilder() keeps the app instance's setup and replaces only the host, so the headers
        // checked below still come from BaseApi.
        return retrofit.newBuilder().baseUrl(url).build().create(LoginService.class);
    }

    @Test
    public void jsonBodyFromMapAndSignedHeaders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("pName", "张三");
        service(BaseApi.getJsonRetrofit()).register(RetrofitServiceManager.makeRequstBody(params)).blockingFirst();

        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        assertEquals("13800000000", json.get("phone").getAsString());
        assertEquals("张三", json.get("pName").getAsString());
        assertTrue(headers.get("content-type").startsWith("application/json"));
        assertEquals("005", headers.get("systemcode"));
        assertEquals("tok-1", headers.get("token"));
        String timeStamp = headers.get("timestamp");
        // The timestamp must have the form yyyy-MM-dd HH:mm:ss, to the second.
        assertTrue(timeStamp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The signature must equal the SHA-256 of the systemcode value "005" joined to the exact
        // timestamp string that was sent; 64 characters is the hex length of a 256-bit digest.
        assertEquals(new Encrypt().SHA256("005" + timeStamp), headers.get("authenticationstr"));
        assertEquals(64, headers.get("authenticationstr").length());
        assertEquals(32, headers.get("randomuuid").length());
    }

    @Test
    public void formFieldsAreUrlEncoded() {
        HashMap<String, String> params = new HashMap<>();
        params.put("loginAccount", "13800000000");
        params.put("loginPassword", "a b");
        service(BaseApi.getFormRetrofit()).accountLogin(params).blockingFirst();

        assertTrue(body.contains("loginAccount=13800000000"));
        // A space in a form field must reach the server as %20.
        assertTrue(body.contains("loginPassword=a%20b"));
        assertTrue(headers.get("content-type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void multipartCarriesTextPartAndNamedFile() throws Exception {
        File file = File.createTempFile("card", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Map<String, RequestBody> parts = new HashMap<>();
        // parseMapKey builds a part key that carries the file name, which becomes
        // filename="card.jpg" in the part's disposition.
        parts.put(RetrofitServiceManager.parseMapKey("ocrFile", "card.jpg"), RetrofitServiceManager.parseRequestBody(file));
        service(BaseApi.getJsonRetrofit()).uploadIDcardImg(RetrofitServiceManager.makeFormText("1"), parts).blockingFirst();

        assertTrue(headers.get("content-type").startsWith("multipart/form-data"));
        // The text part's name is not passed in this test, so this check rests on how LoginService
        // declares that part.
        assertTrue(body.contains("name=\"ocrType\""));
        assertTrue(body.contains("name=\"ocrFile\"; filename=\"card.jpg\""));
        // A part's value follows the blank line after its headers, so "1" framed by CRLFs shows
        // the text part carries exactly "1".
        assertTrue(body.contains("\r\n\r\n1\r\n"));
    }
}
