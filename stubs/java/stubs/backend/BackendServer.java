/*
 * Stand-in for the operator's REST server, https://voip-server.example:8443/service/rest/<name>
 * (webtask/APIConstants), and for the weather service WeatherHTTPRequest calls
 * (https://api.wunderground.com, port 443). Both listen on 127.0.0.1; the host names reach them
 * through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). The server certificate (stubs/certs/server.p12)
 * is signed by the CA that the app ships as src/main/assets/RenveNor.crt; stubs/certs/truststore.jks
 * holds that CA for code that uses the JVM's default trust (-Djavax.net.ssl.trustStore).
 * The payment page BuyCreditsActivity posts to (https://payment.example/, Payment) is served beside
 * the weather service.
 * Every reply is worked out from the request, the server's state (State) and the data files (Data).
 * Start: BackendServer.start() from a test, or java stubs.backend.BackendServer.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    public static final int PORT = 8443;
    public static final int WEATHER_PORT = 443;
    static final String PREFIX = "/service/rest/";
    static final String HOME = System.getProperty("stubs.home", "stubs");
    static final String KEYSTORE = HOME + "/certs/server.p12";
    static final String KEYSTORE_PASSWORD = "stubpass";
    /** Endpoints a number calls before it has an auth token. */
    private static final List<String> OPEN = Arrays.asList("reqotp", "resendotp", "reqotpcall", "verifyOtp", "auth");
    /** What a handler returns for an endpoint that is not its own. */
    static final Object UNKNOWN = new Object();

    private static HttpsServer server;
    private static HttpsServer weatherServer;

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SSLContext ssl = sslContext();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext(PREFIX, new Rest());
            server.start();
            log("operator server on https://voip-server.example:" + PORT + PREFIX);
            try {
                weatherServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", WEATHER_PORT), 0);
                weatherServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
                weatherServer.createContext("/api/", new Weather());
                weatherServer.createContext("/", new Payment());
                weatherServer.start();
                log("weather service on https://api.wunderground.com:" + WEATHER_PORT + "/api/, payment page on https://payment.example/");
            } catch (IOException e) {
                weatherServer = null;
                log("weather service and payment page not started (port " + WEATHER_PORT + "): " + e);
            }
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (weatherServer != null) {
            weatherServer.stop(0);
            weatherServer = null;
        }
    }

    public static void main(String[] args) {
        start();
    }

    /** The one-time code last sent to this number by SMS or call (the server log shows it too). */
    public static String lastOtp(String tnumber) {
        synchronized (State.class) {
            State.Otp otp = State.otps.get(State.digits(tnumber));
            return otp == null ? null : otp.code;
        }
    }

    /**
     * Signs a number in as a verified one-time code does (making its account on first sign-in) and
     * returns its new auth token, for a host that starts the app as an already registered user.
     */
    public static String signIn(String tnumber) {
        synchronized (State.class) {
            return State.signIn(State.digits(tnumber), null, null).token;
        }
    }

    /** The operator approves a pending global-number caller ID (status 1 becomes 2). */
    public static void approveCallerId(String tnumber) {
        synchronized (State.class) {
            State.Subscriber s = State.find(tnumber);
            if (s != null && s.callerIdStatus == 1) {
                s.callerIdStatus = 2;
            }
        }
    }

    /** A subscriber's balance, or null for a number that is not a subscriber. */
    public static Double balance(String tnumber) {
        synchronized (State.class) {
            State.Subscriber s = State.find(tnumber);
            return s == null ? null : s.balance;
        }
    }

    /** TLS with the server certificate of stubs/certs/server.p12, for this and the other stand-ins. */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    /** One request: endpoint name, path argument (getOutPack/<iso>), parameters, uploaded file. */
    static class Req {
        String name;
        String arg;
        JSONObject p = new JSONObject();
        byte[] file;
        State.Subscriber sub;
    }

    static JSONObject error(int code) throws Exception {
        return new JSONObject().put("errorCode", code);
    }

    static class Rest implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Object reply;
            Req r = new Req();
            try {
                String path = ex.getRequestURI().getPath().substring(PREFIX.length()).trim();
                int slash = path.indexOf('/');
                r.name = slash < 0 ? path : path.substring(0, slash);
                r.arg = slash < 0 ? null : path.substring(slash + 1);
                readParameters(ex, r);
                synchronized (State.class) {
                    reply = route(r);
                }
            } catch (Exception e) {
                log("error in " + r.name + ": " + e);
                reply = e;
            }
            String shown = reply instanceof byte[] ? ((byte[]) reply).length + " bytes" : String.valueOf(reply == UNKNOWN ? "not found" : reply);
            log(ex.getRequestMethod() + " " + r.name + (r.arg != null ? "/" + r.arg : "") + " " + r.p.optString("tnumber")
                    + " -> " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
            send(ex, reply);
        }
    }

    static Object route(Req r) throws Exception {
        if (!OPEN.contains(r.name) && r.p.has("tnumber")) {
            r.sub = State.find(r.p.optString("tnumber"));
            if (r.sub == null || r.sub.token == null || !r.sub.token.equals(r.p.optString("authKey", null))) {
                return error(35);
            }
        }
        Object reply = AccountApi.handle(r);
        if (reply == UNKNOWN) {
            reply = MoneyApi.handle(r);
        }
        if (reply == UNKNOWN) {
            reply = RoamingApi.handle(r);
        }
        return reply;
    }

    /** JSON body, multipart form (fields and one file) or URL-encoded form. */
    static void readParameters(HttpExchange ex, Req r) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            for (Part part : multipart(body, type)) {
                if (part.fileName != null) {
                    r.file = part.content;
                } else if (part.name != null) {
                    r.p.put(part.name, new String(part.content, StandardCharsets.UTF_8).trim());
                }
            }
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.p = new JSONObject(text);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                r.p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** One part of a multipart form: its name, its file name (null for a plain field) and its bytes. */
    public static class Part {
        public String name;
        public String fileName;
        public byte[] content;
    }

    /** The parts of a multipart/form-data body in order, the boundary taken from its Content-Type. */
    public static List<Part> multipart(byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headerValue(headers, "name");
            part.fileName = headerValue(headers, "filename");
            part.content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Text as text/plain, JSON as application/json, bytes as a JPEG; not found as 404, a fault as 500. */
    static void send(HttpExchange ex, Object reply) throws IOException {
        int status = 200;
        byte[] body;
        String type = "text/plain; charset=utf-8";
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "image/jpeg";
        } else if (reply == UNKNOWN || reply == null) {
            status = 404;
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        } else if (reply instanceof Exception) {
            status = 500;
            body = "Internal Server Error".getBytes(StandardCharsets.UTF_8);
        } else {
            if (reply instanceof JSONObject || reply instanceof JSONArray) {
                type = "application/json; charset=utf-8";
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, type, body);
    }

    /** Answers with the status, content type and body. */
    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
