package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app talks to, on 127.0.0.1 (the app's string resources point here):
 * <pre>
 *   18081 the app's API (api_kura_server, url_terms)           KuraApi (+ Tickets for uuid/ticket paths)
 *   18082 the member server (api_wellevex_auth_server)          KuraApi, same accounts and tokens
 *   18083 monitoring (api_monitoring_server)                    here: GET api/app/alive.json
 *   18084 static configs and images (aws_s3_server)             here: kuraapp_manual_setting/*.json, images/*.png
 *   18085 smartphone order (api_smartphone_order_server)        KuraApi
 *   18086 takeout (api_takeout_server)                          KuraApi
 *   18087 the push server of jp.co.wellevex.push                PushServer
 *   18088 the partner SDK stand-in, stub.PartnerSdkStub, started when that class exists
 *   18089 HTTPS: the images of 18084 (the employee coupon barcode), with a certificate for IP 127.0.0.1
 *         that {@link #keyStore()} makes at start; the host trusts {@link #certificate()}
 * </pre>
 * Every answer is computed from the request and in-memory state. Data files (data.json, appConfig.json,
 * appPopupShoplist.json) sit next to this file; they are read from the class path, else from
 * ${stub.data.dir} (default stubs/server/stub, relative to the working directory).
 * Errors of 18081/18082/18084/18086 have the body {"error":{"message":"..."}} (KuraApiError).
 * <p>
 * For tests: {@code StubServers s = StubServers.start();} binds the ports once per JVM. The running
 * instance is kept in System.getProperties() under {@link #KEY}; a start() from another class loader
 * (Robolectric sandboxes) closes it and binds again, a start() from the same loader reuses it.
 * Then {@code s.reset()}, {@code s.api()}, {@code s.tickets()}, {@code s.push()} and the setters below.
 */
public final class StubServers implements AutoCloseable {
    public static final String KEY = "stub.StubServers.running";
    public static final int API = 18081, MEMBER = 18082, MONITOR = 18083, S3 = 18084, SMART_ORDER = 18085,
            TAKEOUT = 18086, PUSH = 18087, PARTNER = 18088, IMAGES_HTTPS = 18089;
    public static final String HOST = "http://127.0.0.1:";
    public static final String HTTPS_HOST = "https://127.0.0.1:";
    private static final char[] STORE_PASSWORD = "stub-servers".toCharArray();

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private volatile KuraApi api;
    private volatile PushServer push;
    // monitoring and static-file state
    private String requiredVersion, latestVersion;
    private boolean maintenance;
    private final Map<String, String> staticFiles = new HashMap<>();

    private StubServers() {
        reset();
    }

    /** Binds all ports (or reuses the instance this class loader already started). */
    public static synchronized StubServers start() {
        Object running = System.getProperties().get(KEY);
        if (running instanceof StubServers) return (StubServers) running;
        stop();
        StubServers s = new StubServers();
        try {
            for (int port : new int[]{API, MEMBER, MONITOR, S3, SMART_ORDER, TAKEOUT, PUSH}) {
                s.bind(port, ex -> s.serve(port, ex));
            }
            s.bind(IMAGES_HTTPS, ex -> s.serve(S3, ex));
            try {
                Class<?> partner = Class.forName("stub.PartnerSdkStub", true, StubServers.class.getClassLoader());
                s.bind(PARTNER, (HttpHandler) partner.getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException absent) {
                // no partner SDK stand-in in this build
            }
        } catch (Exception e) {
            s.close();
            throw new IllegalStateException("stub servers could not start", e);
        }
        System.getProperties().put(KEY, s);
        return s;
    }

    /** Stops the running instance, whichever class loader started it. */
    public static synchronized void stop() {
        Object running = System.getProperties().remove(KEY);
        if (running instanceof AutoCloseable) {
            try {
                ((AutoCloseable) running).close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }

    private void bind(int port, HttpHandler handler) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
                HttpServer server = port == IMAGES_HTTPS ? https(address) : HttpServer.create(address, 0);
                server.createContext("/", handler);
                server.setExecutor(pool);
                server.start();
                servers.add(server);
                return;
            } catch (BindException e) {
                if (attempt >= 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static HttpsServer https(InetSocketAddress address) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    /** The key and certificate for IP 127.0.0.1 of the HTTPS port: made with the JDK's keytool at the
     * first start in this JVM, then kept in System.getProperties() for the other class loaders. */
    public static synchronized KeyStore keyStore() throws Exception {
        byte[] made = (byte[]) System.getProperties().get(KEY + ".tls");
        if (made == null) {
            Path file = Files.createTempFile("stub-servers", ".p12");
            Files.delete(file);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool could not make the certificate");
            made = Files.readAllBytes(file);
            Files.delete(file);
            System.getProperties().put(KEY + ".tls", made);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(made), STORE_PASSWORD);
        return store;
    }

    /** The HTTPS port's certificate, for the host's trust store. */
    public static X509Certificate certificate() throws Exception {
        return (X509Certificate) keyStore().getCertificate("stub");
    }

    @Override
    public void close() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    /** Back to the state of a fresh start: data files reloaded, every account, token and setting cleared.
     * api(), tickets() and push() answer new objects afterwards. */
    public void reset() {
        api = new KuraApi();
        push = new PushServer();
        try {
            Class.forName("stub.PartnerSdkStub", true, StubServers.class.getClassLoader()).getMethod("reset").invoke(null);
        } catch (ReflectiveOperationException absent) {
            // no partner SDK stand-in in this build
        }
        synchronized (this) {
            requiredVersion = null;
            latestVersion = null;
            maintenance = false;
            staticFiles.clear();
            for (String name : new String[]{"appConfig.json", "appPopupShoplist.json"}) {
                staticFiles.put(name, readData(name));
            }
        }
    }

    public KuraApi api() { return api; }

    public Tickets tickets() { return api.tickets; }

    public PushServer push() { return push; }

    /** 18083: the Required-App-Version / Latest-App-Version headers of alive.json; null leaves a header out. */
    public synchronized void setAppVersions(String required, String latest) {
        requiredVersion = required;
        latestVersion = latest;
    }

    /** 18083: true makes alive.json answer 503. */
    public synchronized void setMaintenance(boolean on) { maintenance = on; }

    /** 18084: replaces what kuraapp_manual_setting/{name} serves (appConfig.json, appPopupShoplist.json). */
    public synchronized void setStaticFile(String name, String content) { staticFiles.put(name, content); }

    public static void main(String[] args) {
        start();
        System.out.println("stub servers on 127.0.0.1:" + API + "-" + IMAGES_HTTPS + " (Ctrl-C to stop)");
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private void serve(int port, HttpExchange ex) {
        Res res;
        try {
            Req r = new Req(ex, port);
            switch (port) {
                case MONITOR: res = alive(r); break;
                case S3: res = s3(r); break;
                case PUSH: res = push.handle(r); break;
                default: res = api.handle(r);
            }
        } catch (Fail f) {
            res = f.res;
        } catch (Exception e) {
            res = err(500, String.valueOf(e));
        }
        try {
            res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().add("Content-Type", res.type);
            boolean empty = res.code == 304 || res.body.length == 0;
            ex.sendResponseHeaders(res.code, empty ? -1 : res.body.length);
            if (!empty) ex.getResponseBody().write(res.body);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private synchronized Res alive(Req r) {
        if (!r.is("GET", "api/app/alive.json")) return err(404, "Not found.");
        if (maintenance) return json(503, o("status", "maintenance"));
        Res res = ok(o("status", "alive", "time", LocalDateTime.now().format(SEC)));
        if (requiredVersion != null) res.headers.put("Required-App-Version", requiredVersion);
        if (latestVersion != null) res.headers.put("Latest-App-Version", latestVersion);
        return res;
    }

    private synchronized Res s3(Req r) throws IOException {
        if (r.path.startsWith("kuraapp_manual_setting/")) {
            String content = staticFiles.get(r.path.substring("kuraapp_manual_setting/".length()));
            if (content != null) return new Res(200, "application/json; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.startsWith("images/") && r.path.endsWith(".png")) return new Res(200, "image/png", png(r.path));
        return err(404, "Not found.");
    }

    /**
     * images/reservation-{id}-{certify_no}.png is a QR code of the certify number and images/employee-{staff number}.png
     * a CODE_128 barcode of the staff number, black on white; any other name is a small solid-colour PNG whose colour
     * follows from the name.
     */
    static byte[] png(String name) throws IOException {
        String stem = name.substring(0, name.length() - 4);
        BufferedImage img;
        if (name.startsWith("images/reservation-")) img = code(stem.substring(stem.lastIndexOf('-') + 1), BarcodeFormat.QR_CODE, 400, 400);
        else if (name.startsWith("images/employee-")) img = code(stem.substring("images/employee-".length()), BarcodeFormat.CODE_128, 400, 120);
        else {
            img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The value drawn as a barcode of the given format, with zxing's default quiet zone. */
    private static BufferedImage code(String value, BarcodeFormat format, int width, int height) throws IOException {
        BitMatrix m;
        try {
            m = new MultiFormatWriter().encode(value, format, width, height);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        return img;
    }

    // ---- shared helpers ------------------------------------------------------------------------

    static String readData(String name) {
        try (InputStream in = StubServers.class.getResourceAsStream(name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Path.of(System.getProperty("stub.data.dir", "stubs/server/stub"), name));
        } catch (IOException e) {
            throw new IllegalStateException("stub data file " + name + " not found", e);
        }
    }

    /** A JSON object from alternating keys and values (values go through Gson; null stays JSON null). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static Res json(int code, JsonElement body) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(JsonElement body) { return json(200, body); }

    static Res err(int code, String message) { return json(code, o("error", o("message", message))); }

    static Fail fail(int code, String message) { return new Fail(err(code, message)); }

    /** An answer. */
    static final class Res {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** Ends a request early with the given answer. */
    static final class Fail extends RuntimeException {
        final Res res;

        Fail(Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    /** A request: path without the slashes at either end, query and form fields, JSON body. */
    static final class Req {
        final int port;
        final String method, path;
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final JsonObject json;

        Req(HttpExchange ex, int port) throws IOException {
            this.ex = ex;
            this.port = port;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                json = JsonParser.parseString(body).getAsJsonObject();
            } else {
                json = new JsonObject();
                form(body);
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        boolean is(String method, String path) { return this.method.equals(method) && this.path.equals(path); }

        String p(String k) { return params.get(k); }

        String h(String k) { return ex.getRequestHeaders().getFirst(k); }

        /** A JSON body member as text, null when absent. */
        String j(String k) {
            JsonElement e = json.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String k) {
            String v = p(k);
            if (v == null || v.isEmpty()) throw fail(400, "The " + k + " field is required.");
            return v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(need(k).trim());
            } catch (NumberFormatException e) {
                throw fail(400, "The " + k + " field must be a number.");
            }
        }

        int i(String k, int def) { return p(k) == null || p(k).isEmpty() ? def : i(k); }
    }
}
