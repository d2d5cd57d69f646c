package little.elephant.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in backend, not the real one: one HTTPS server on this machine's port 443 that answers for
 * the app's own hosts (stubs/hosts points them here, stubs/tls/stub.p12 is its key and the JVM's
 * trust store). card.example goes to {@link CardApi}, the shop hosts to {@link ShopApi}, /img/
 * paths on any host to a generated picture. State lives in memory, seeded from
 * stubs/server/seed.json; {@link #reset()} seeds it again.
 */
public final class StubServer {

    static final String STORE_PASSWORD = "stubpass";
    private static HttpsServer server;
    /** The state both APIs read and change; a fresh copy of seed.json after each reset. */
    public static JSONObject state;
    /** SMS codes the backends "sent", oldest first: phone, then code. */
    public static final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
    /** Every request served, oldest first, so tests can read what reached the server. */
    public static final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        reset();
        try {
            char[] password = STORE_PASSWORD.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/tls/stub.p12")) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (BindException e) {
            // Already bound, by this JVM's earlier start in another class loader: that one serves.
            System.out.println("stub server: port 443 already bound, reusing it");
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** Seeds the state again from seed.json and empties the outbox and the request log. */
    public static synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json unreadable", e);
        }
        outbox.clear();
        requests.clear();
    }

    /** The newest SMS code sent to the phone, or null. */
    public static String lastCode(String phone) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i)[0].equals(phone)) {
                    return outbox.get(i)[1];
                }
            }
        }
        return null;
    }

    /** Keeps a new six-digit code for the phone in the outbox, prints it, and returns it. */
    static String sendCode(String phone) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        outbox.add(new String[]{phone, code});
        System.out.println("stub SMS to " + phone + ": " + code);
        return code;
    }

    /** The newest request to a path ending with the given name, or null. */
    public static Req lastRequest(String pathEnd) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.endsWith(pathEnd)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) {
        try {
            Req req = Req.read(exchange);
            requests.add(req);
            byte[] body;
            String type = "application/json; charset=utf-8";
            int status = 200;
            if (req.path.startsWith("/img/")) {
                body = picture(req.path);
                type = "image/png";
            } else {
                JSONObject reply;
                synchronized (StubServer.class) {
                    reply = "card.example".equals(req.host) ? CardApi.handle(req) : ShopApi.handle(req);
                }
                if (reply == null) {
                    status = 404;
                    body = "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** A 64x64 PNG filled with one colour taken from the path, so each picture looks different. */
    static byte[] picture(String path) throws Exception {
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[64 * (1 + 64 * 3)];
        for (int y = 0, i = 0; y < 64; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 64; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One request: its host, path, and every parameter it carried, whatever the encoding. */
    public static final class Req {
        public String host;
        public String path;
        public String method;
        /** Query, form, multipart text and top-level JSON fields, as text. */
        public final Map<String, String> params = new HashMap<>();
        /** Multipart files by field name. */
        public final Map<String, byte[]> files = new HashMap<>();

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        static Req read(HttpExchange exchange) throws Exception {
            Req req = new Req();
            String host = exchange.getRequestHeaders().getFirst("Host");
            req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            req.path = exchange.getRequestURI().getPath();
            req.method = exchange.getRequestMethod();
            req.form(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/json")) {
                if (!text.trim().isEmpty()) {
                    JSONObject json = new JSONObject(text);
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        req.params.put(key, json.get(key).toString());
                    }
                }
            } else if (type.startsWith("multipart/form-data")) {
                req.multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                req.form(text);
            }
            return req;
        }

        private void form(String text) throws Exception {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
