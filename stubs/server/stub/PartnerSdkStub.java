// Stand-in for the partner point card SDK's servers, all behind one handler: the sign-in engine
// (authorization codes, tokens, the user's encrypted id), the point API, the banner document and its
// images, the barcode API (one-time barcode numbers, device compatibility, newsletter sign-up), the
// SMS phone-number check and the analytics collector, plus the small web pages the SDK opens.
// Every answer is worked out from the request and the state earlier requests left; users are
// known by their access token ("Authorization: OAuth2 <token>").
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class PartnerSdkStub implements HttpHandler {

    /** The partner name the app is configured with (partnersdk_partner_name). */
    static final String PARTNER = "partner-app";
    /** Wrong codes after which an SMS check is locked. */
    static final int MAX_WRONG_CODES = 5;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, Integer> points = new HashMap<>();
    private static final Map<String, SmsCheck> smsChecks = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Set<String> newsletter = new HashSet<>();
    private static final List<JsonElement> analyticsEvents = new ArrayList<>();

    private static final class SmsCheck {
        String telNo;
        String code;
        int wrongCodes;
        boolean verified;
    }

    /** Forgets every user, code, token, balance, SMS check and analytics event. */
    public static synchronized void reset() {
        for (Map<?, ?> map : List.of(codes, accessTokens, refreshTokens, points, smsChecks, smsCodes)) {
            map.clear();
        }
        newsletter.clear();
        analyticsEvents.clear();
    }

    /** The last SMS code issued for a phone number, null if none was. */
    public static synchronized String smsCode(String telNo) {
        return smsCodes.get(telNo);
    }

    /** Sets a user's point balance (users start with 0). */
    public static synchronized void setPoints(String user, int balance) {
        points.put(user, balance);
    }

    /** The analytics events received so far. */
    public static synchronized List<JsonElement> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    public PartnerSdkStub() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            synchronized (PartnerSdkStub.class) {
                dispatch(exchange, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dispatch(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(body);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String user = accessTokens.get(bearer(exchange));
        switch (path) {
            case "/engine/authorize":
                authorize(exchange, form);
                return;
            case "/engine/token":
                token(exchange, form);
                return;
            case "/engine/token_cancel":
                accessTokens.remove(form.get("access_token"));
                json(exchange, 200, new JsonObject());
                return;
            case "/sdk/information.json":
                send(exchange, 200, "application/json", bannerDocument(base).getBytes(StandardCharsets.UTF_8));
                return;
            case "/":
                if (body.startsWith("cpkg_none=")) {
                    collect(exchange, body.substring("cpkg_none=".length()));
                    return;
                }
                break;
            case "/pointcard/about":
                page(exchange, "<h1>Point card</h1><p>Earn and use points with the point card.</p>"
                        + "<a href=\"" + base + "/pointcard/about/done\">Next</a>");
                return;
            case "/pointcard/about/done":
                page(exchange, "<p>Thank you.</p>");
                return;
            case "/help/sms-auth":
                page(exchange, "<h1>Help</h1><p>Enter your 11-digit mobile number, then the code sent to it.</p>");
                return;
            default:
                if (path.startsWith("/banner/") && path.endsWith(".png")) {
                    send(exchange, 200, "image/png", bannerImage(path));
                    return;
                }
                if (path.startsWith("/engine/api/")) {
                    if (user == null) {
                        JsonObject error = new JsonObject();
                        error.addProperty("error", "invalid_token");
                        error.addProperty("error_description", "The access token is missing, unknown or cancelled");
                        json(exchange, 401, error);
                        return;
                    }
                    if (api(exchange, path, user, form, base)) {
                        return;
                    }
                }
        }
        send(exchange, 404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Issues a one-time authorization code for any non-empty user name. */
    private void authorize(HttpExchange exchange, Map<String, String> form) throws IOException {
        // Any non-empty user name gets a code here, with no password or other credential checked,
        // whereas the real sign-in engine authenticates the user before issuing a code.
        String user = form.getOrDefault("user", "").trim();
        if (user.isEmpty()) {
            json(exchange, 400, error("invalid_request", "user is required"));
            return;
        }
        String code = randomToken();
        codes.put(code, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        json(exchange, 200, reply);
    }

    /** Trades an authorization code or a refresh token (each usable once) for new tokens. */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grantType = form.getOrDefault("grant_type", "");
        String user;
        if ("authorization_code".equals(grantType)) {
            user = codes.remove(form.getOrDefault("code", ""));
        } else if ("refresh_token".equals(grantType)) {
            user = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        } else {
            json(exchange, 400, error("unsupported_grant_type", "unknown grant_type: " + grantType));
            return;
        }
        if (user == null || form.getOrDefault("client_id", "").isEmpty()) {
            json(exchange, 400, error("invalid_grant", "unknown or used code, or no client_id"));
            return;
        }
        String access = randomToken();
        String refresh = randomToken();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("token_type", "BEARER");
        // The reply promises a 3600-second lifetime, but this stub never expires a token: an
        // access token stays valid until token_cancel or reset() removes it, and a refresh token
        // until it is used once or reset() runs.
        reply.addProperty("expires_in", 3600);
        json(exchange, 200, reply);
    }

    /** The signed-in user's API calls; false for an unknown path. */
    private boolean api(HttpExchange exchange, String path, String user, Map<String, String> form, String base)
            throws IOException {
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/engine/api/IdInformation/GetEncryptedUserId":
                reply.addProperty("encrypted_user_id", sha256(user));
                break;
            case "/engine/api/MemberInformation/GetPoint/20160519": {
                JsonObject entry = new JsonObject();
                entry.addProperty("result_code", "0");
                entry.addProperty("total_point", points.getOrDefault(user, 0));
                JsonArray data = new JsonArray();
                data.add(entry);
                reply.add("data", data);
                break;
            }
            case "/engine/api/PointPartner/ListContent/20180525": {
                String contentId = form.getOrDefault("content_id", "");
                JsonObject content = new JsonObject();
                if ("psdk_banner".equals(contentId)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("json", bannerDocument(base));
                    content.add(contentId, entry);
                }
                reply.addProperty("status", content.size() == 0 ? 1 : 0);
                reply.add("content_data", content);
                break;
            }
            case "/engine/api/PointPartner/CheckSMSAuthStatus/20181024":
            case "/engine/api/PointPartner/RequestSMSAuthCode/20181024":
            case "/engine/api/PointPartner/VerifySMSAuthCode/20181024":
                reply = smsAuth(path, user, form);
                break;
            case "/engine/api/Barcode/GetOTBNumber": {
                if (!hasApp(form)) {
                    reply.add("result_status", value("INPUT_ERROR"));
                    reply.add("result_detail", value("app_id and app_key are required"));
                    break;
                }
                ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(9));
                StringBuilder number = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    number.append(RANDOM.nextInt(10));
                }
                reply.add("result_status", value("SUCCESS"));
                reply.add("result_detail", value(""));
                reply.addProperty("barcode_number", number.toString());
                reply.addProperty("issue_at", TIME.format(now));
                reply.addProperty("renew_after", TIME.format(now.plusMinutes(5)));
                reply.addProperty("points_usable", points.getOrDefault(user, 0) > 0 ? 1 : 0);
                break;
            }
            case "/engine/api/Barcode/CheckCompatibility":
                reply = compatibility(form);
                break;
            case "/engine/api/Barcode/RegisterMailMagazine":
                newsletter.add(user);
                reply.add("result_status", value("SUCCESS"));
                break;
            default:
                return false;
        }
        json(exchange, 200, reply);
        return true;
    }

    /**
     * The SMS check: a requested code (6 digits) goes to the user's number; the right code verifies
     * the user, a wrong one is refused and MAX_WRONG_CODES of them lock the check.
     */
    private JsonObject smsAuth(String path, String user, Map<String, String> form) {
        if (!hasApp(form) || form.getOrDefault("device_id", "").isEmpty()) {
            return smsReply("INPUT_ERROR", null);
        }
        SmsCheck check = smsChecks.computeIfAbsent(user, u -> new SmsCheck());
        if (check.wrongCodes >= MAX_WRONG_CODES) {
            return smsReply("SUCCESS", "LOCKED");
        }
        if (check.verified) {
            return smsReply("SUCCESS", "AUTHENTICATED");
        }
        if (path.contains("/CheckSMSAuthStatus/")) {
            return smsReply("SUCCESS", check.code != null ? "NEED_VERIFICATION" : "NEED_AUTHENTICATION");
        }
        if (path.contains("/RequestSMSAuthCode/")) {
            String telNo = form.getOrDefault("tel_no", "");
            if (!telNo.matches("\\d{11}")) {
                return smsReply("SUCCESS", "INVALID_PHONE_NUMBER");
            }
            check.telNo = telNo;
            check.code = String.format("%06d", RANDOM.nextInt(1_000_000));
            // No SMS is sent here, unlike the real service, which texts the code to the number;
            // the code is only kept so that a test can read it through smsCode(telNo).
            smsCodes.put(telNo, check.code);
            return smsReply("SUCCESS", "NEED_VERIFICATION");
        }
        if (check.code == null) {
            return smsReply("SUCCESS", "NEED_AUTHENTICATION");
        }
        if (check.code.equals(form.get("code"))) {
            check.verified = true;
            check.code = null;
            return smsReply("SUCCESS", "VERIFIED");
        }
        check.wrongCodes++;
        JsonObject reply = smsReply("SUCCESS", check.wrongCodes >= MAX_WRONG_CODES ? "LOCKED" : "WRONG_CODE");
        reply.addProperty("lock_countdown", MAX_WRONG_CODES - check.wrongCodes);
        return reply;
    }

    /** Fully compatible (2) from Android 8, partly (1) from Android 6, else not (0). */
    private JsonObject compatibility(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        String os = form.getOrDefault("os_version", "");
        if (!hasApp(form) || !os.matches("\\d+.*")) {
            reply.addProperty("result_status", "INPUT_ERROR");
            return reply;
        }
        int major = Integer.parseInt(os.replaceAll("\\D.*", ""));
        int status = major >= 8 ? 2 : major >= 6 ? 1 : 0;
        JsonObject detail = new JsonObject();
        detail.addProperty("compatible", Integer.toString(status));
        detail.addProperty("message", status == 2 ? "null"
                : "The point card may not be read correctly on Android " + os + ".");
        JsonArray list = new JsonArray();
        list.add(detail);
        reply.addProperty("result_status", "SUCCESS");
        reply.addProperty("result_detail", "");
        reply.add("landscape", list);
        reply.add("portrait", list);
        return reply;
    }

    /** Keeps each event of a "cpkg_none=[...]" batch. */
    private void collect(HttpExchange exchange, String batch) throws IOException {
        JsonArray events;
        try {
            events = JsonParser.parseString(batch).getAsJsonArray();
        } catch (RuntimeException e) {
            json(exchange, 400, error("invalid_request", "cpkg_none must hold a JSON array"));
            return;
        }
        events.forEach(analyticsEvents::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "OK");
        reply.addProperty("count", events.size());
        json(exchange, 200, reply);
    }

    /** One banner for the partner, shown from yesterday for 30 days; no maintenance. */
    private static String bannerDocument(String base) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours(9));
        JsonObject banner = new JsonObject();
        banner.addProperty("image", base + "/banner/welcome.png");
        banner.addProperty("link", base + "/pointcard/about");
        banner.addProperty("start", TIME.format(now.minusDays(1)));
        banner.addProperty("end", TIME.format(now.plusDays(30)));
        JsonObject banners = new JsonObject();
        banners.add("welcome", banner);
        JsonObject partners = new JsonObject();
        partners.add(PARTNER, new Gson().toJsonTree(Collections.singletonList("welcome")));
        JsonObject maintenance = new JsonObject();
        for (String key : new String[]{"text", "link", "start_datetime", "end_datetime"}) {
            maintenance.addProperty(key, "");
        }
        JsonObject document = new JsonObject();
        document.add("banners", banners);
        document.add("partners", partners);
        document.add("maintenance", maintenance);
        return document.toString();
    }

    /** A 320x100 banner in a colour taken from its name. */
    private static byte[] bannerImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 320, 100);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static boolean hasApp(Map<String, String> form) {
        return !form.getOrDefault("app_id", "").isEmpty() && !form.getOrDefault("app_key", "").isEmpty();
    }

    private static JsonObject smsReply(String resultStatus, String authStatus) {
        JsonObject reply = new JsonObject();
        reply.add("result_status", value(resultStatus));
        reply.add("result_detail", value(""));
        reply.addProperty("auth_status", authStatus == null ? "" : authStatus);
        reply.addProperty("lock_countdown", 0);
        reply.addProperty("lock_type", "");
        return reply;
    }

    private static JsonObject value(String value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    private static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("error_description", description);
        return error;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("OAuth2 ") ? header.substring(7) : null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body.startsWith("cpkg_none=")) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
