/*
 * A single synchronized handle call routes each request first by port and then by method plus
 * path, and ticket paths go to Tickets, which shares this instance. The public test methods are
 * synchronized on the same instance. Shops are read once from data.json, with shop_defaults
 * filling any missing fields. The master messages start from the app's bundled asset, and
 * construction throws when that asset is absent. Availability is recomputed on each call from the
 * reservation list and the clock: slot checks the 10-minute grid and opening hours, free checks
 * the 30-minute lead and slotCapacity, and days, times, nearest and reserve all build on these two
 * checks.
 */
package stub;

import static stub.StubServers.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.IOException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (18081: every v1/ and v2/ path of KuraApiClient, plus web/terms.html),
 * the member server (18082: 1/member/...), the smartphone-order server (18085) and the takeout server
 * (18086). Accounts and Bearer tokens are shared by 18081 and 18082; shops come from data.json.
 * <p>
 * Shapes chosen where the app's code leaves them open:
 * <ul>
 * <li>errors: {"error":{"message":"..."}}; wrong login = 400, missing/expired Bearer token = 401
 *     (an absent token is fine on shop, detail and reservation-time reads), weak password = 400 with
 *     "Password is not strong enough.", taken login = 409; 18085 errors are {"message":"..."};</li>
 * <li>v1/customer/password: {result 1|0, message|null, indicator{strength high|middle|low,
 *     condition{valid_character_count, valid_character_type, required_character_type, invalid_word}}}
 *     (each condition true when met: 8-32 chars; printable ASCII; a letter and a digit; no common word);</li>
 * <li>v1/reservation/available-days: {shop_id, days:[{date yyyy-MM-dd, mode 1 vacant|2 full|3 closed}]}
 *     for 14 days; available-times?date=yyyy-MM-dd: {shop_id, date, times:{"11":{"0".."50": 1 open|2 full
 *     or past|3 outside hours}}}; slots every 10 min from open to
 *     one hour before close, bookable from 30 min ahead, {@link #slotCapacity} bookings each;</li>
 * <li>v1/reservation/history: {reservations:[{reservation_id, shop_id, name, regist_no, receipt_datetime
 *     "yyyy-MM-dd HH:mm", number_of_persons, reservation_status 0 booked|1 visited|2|3 cancelled}], total_results};</li>
 * <li>v1/shop/image: {photos:[{url}]}; v1/shop/category: {shop_id, categories:[{id, name}]}; v1/customer/sync:
 *     {result, member_id, uuid}; consent: {consent:{uuid, wellevex_id, terms_version, consent_datetime,
 *     initial_consent_datetime, last_consent_datetime}|null}; v1/customer/exist: {me:{id: member id or ""}};</li>
 * <li>member server: {me:{id, name, email, sex, date_of_birth, zip_code, email_verified "1" until an address is confirmed, "0" after (the drawer
 *     and the change-of-details screen read it so), wellevex_mailmag}};
 *     a login without "@" gets the email "login@wellevex-app.jp"; email-auth/send.json makes a 6-digit code
 *     ({@link #getEmailAuthCode}), modify.json answers {result, email}; ep_login_relate answers {result, request};</li>
 * <li>18085: app_order/shops/v1 {list:{"shop id":{soShopId, operationFlag, open, close}}}; app_order/auth/v1 takes a
 *     token from v1/smart-order/auth/token and {qrCode "SO-soShopId-seat" | shopId, deviceId} and answers
 *     {viewURL, soShopId, seat} (401 bad token, 400 unknown code, 403 shop not ordering now);</li>
 * <li>18086: Authorization must equal {@link #takeoutKey} (default "takeout-access-key"); to_order_info?so_id= takes
 *     the app's shop id; order_count has wolt_tracking_info only once {@link #addWoltTracking} added one.</li>
 * </ul>
 */
public final class KuraApi {
    static final String ID_DOMAIN = "@wellevex-app.jp";
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Settings a test may change: web/terms.html's meta version, 18086's Authorization value, the client_id
     * ep_login_relate accepts, expires_in of new access tokens, bookings per reservation slot. */
    public volatile String termsVersion = "1.0.0", takeoutKey = "takeout-access-key", clientId = "kura-app-client";
    public volatile int tokenLifetime = 3600, slotCapacity = 3;

    final Tickets tickets = new Tickets(this);
    private final List<JsonObject> shops = new ArrayList<>();
    private final JsonArray banners, messages;
    private ZonedDateTime messagesModified = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).truncatedTo(ChronoUnit.SECONDS);
    private JsonObject configs = o("timeout", o("default", 30, "config", List.of(o("url", "v1/reservation/create", "sec", 60))),
            "send_logs", o("default", true, "config", List.of(o("event_tag", "api_connection_timeout", "send", true))));
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> access = new HashMap<>(), soTokens = new HashMap<>();
    private final Map<String, Account> refresh = new HashMap<>();
    private final List<Resv> reservations = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, String[]> employees = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new HashMap<>();
    private int nextMember = 10001, nextReservation = 1;

    static final class Account {
        int id;
        String login, password, name, zip, dob, verified = "1", pendingEmail, pendingCode;
        Integer sex;
        int mailmag;
        LocalDateTime pendingAt;
        String consentVersion, consentFirst, consentLast;
        final Set<Integer> favorites = new LinkedHashSet<>();

        String email() { return login.contains("@") ? login : login + ID_DOMAIN; }
    }

    static final class Token {
        final Account account;
        LocalDateTime expiry;

        Token(Account account, LocalDateTime expiry) {
            this.account = account;
            this.expiry = expiry;
        }
    }

    static final class Resv {
        int id, shopId, deptId, persons, registNo, status;
        String autoGuide;
        LocalDateTime at;
        Account account;
        boolean pushSent;
    }

    KuraApi() {
        JsonObject data = JsonParser.parseString(readData("data.json")).getAsJsonObject();
        JsonObject defaults = data.getAsJsonObject("shop_defaults");
        for (JsonElement e : data.getAsJsonArray("shops")) {
            JsonObject s = e.getAsJsonObject();
            defaults.entrySet().forEach(d -> { if (!s.has(d.getKey())) s.add(d.getKey(), d.getValue().deepCopy()); });
            if (!s.has("shop_text")) s.addProperty("shop_text", s.get("name").getAsString() + " has table and counter seats.");
            if (!s.has("open_texts")) s.add("open_texts", GSON.toJsonTree(List.of(o("number_text", openDays(s), "open_text", hours(s)))));
            shops.add(s);
        }
        banners = data.getAsJsonArray("banners");
        // the master messages start as the ones the app bundles (src/main/assets/dialog_message/messages.json)
        messages = JsonParser.parseString(readAppAsset("dialog_message/messages.json")).getAsJsonObject().getAsJsonArray("message");
    }

    private static String readAppAsset(String name) {
        try {
            return Files.readString(Path.of("src/main/assets", name));
        } catch (IOException e) {
            throw new IllegalStateException("app asset " + name + " not found", e);
        }
    }

    // ---- test API

    /** Registers a member as v2/customer/create would; returns the member id. */
    public synchronized int addAccount(String login, String password, String name) {
        Account a = new Account();
        a.id = nextMember++;
        a.login = norm(login);
        a.password = password;
        a.name = name;
        accounts.put(a.login, a);
        return a.id;
    }

    /** Adds a favourite shop of the member, as v1/customer/myshop/create would. */
    public synchronized void addFavorite(String login, int shopId) { find(login).favorites.add(shopId); }

    /** Every access token issued so far answers 401 from now on (refresh tokens still work). */
    public synchronized void expireAccessTokens() {
        access.values().forEach(t -> t.expiry = LocalDateTime.now().minusSeconds(1));
    }

    /** Refresh tokens stop working (v1/customer/refreshtoken answers 400). */
    public synchronized void revokeRefreshTokens() { refresh.clear(); }

    /** The code email-auth/send.json generated for this address, or null. */
    public synchronized String getEmailAuthCode(String email) {
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.pendingEmail)) return a.pendingCode;
        return null;
    }

    /** The member opened the link of the mail email_verify.json sent: email_verified becomes "0". */
    public synchronized void confirmEmailVerification(String login) {
        Account a = find(login);
        if (a != null) a.verified = "0";
    }

    /** v2/kura-corpo/employee/auth answers "ok" for this key (the hash the app sends of the staff number) and name. */
    public synchronized void addEmployee(String key, String number, String name, String shopName) {
        employees.put(key, new String[]{name, shopName, number});
    }

    /** Sets one field of a shop in data.json (e.g. "name", "kbn" 3 = removed, "reservation_stop") and marks it changed now. */
    public synchronized void updateShop(int shopId, String key, Object value) {
        for (JsonObject s : shops) {
            if (id(s) == shopId) {
                s.add(key, GSON.toJsonTree(value));
                s.addProperty("updated_at", LocalDateTime.now().format(SEC));
            }
        }
    }

    /** Status of a reservation: 0 booked, 1 visited (checked in), 2 cancelled by guest, 3 cancelled by shop. */
    public synchronized void setReservationStatus(int reservationId, int status) {
        reservations.stream().filter(v -> v.id == reservationId).forEach(v -> v.status = status);
    }

    /** Moves a reservation to another time (e.g. today, which no booking can take less than 30 minutes ahead). */
    public synchronized void setReservationTime(int reservationId, LocalDateTime at) {
        reservations.stream().filter(v -> v.id == reservationId).forEach(v -> v.at = at);
    }

    /** Marks the reservation's reminder push as sent (v2/reservation/reconfirm is_push_sent). */
    public synchronized void setReservationPushSent(int reservationId, boolean sent) {
        reservations.stream().filter(v -> v.id == reservationId).forEach(v -> v.pushSent = sent);
    }

    /** The shop checks this reservation in by its own terminal (is_auto_guide) and tells the guest so; null turns it off. */
    public synchronized void setReservationAutoGuide(int reservationId, String message) {
        reservations.stream().filter(v -> v.id == reservationId).forEach(v -> v.autoGuide = message);
    }

    /** Other guests book every slot of the shop's first department on that day (yyyy-MM-dd). */
    public synchronized void fillDay(int shopId, String date) {
        JsonObject s = shopOr404(shopId);
        for (LocalDateTime t = LocalDate.parse(date).atTime(open(s)); slot(s, t); t = t.plusMinutes(10)) {
            while (free(s, firstDept(s), t)) {
                Resv v = new Resv();
                v.id = nextReservation++;
                v.shopId = shopId;
                v.deptId = firstDept(s);
                v.persons = 1;
                v.at = t;
                reservations.add(v);
            }
        }
    }

    /** Edits a master message and makes v1/notification/master-message newer than any copy the app holds. */
    public synchronized void setMessage(String id, String title, String message) {
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(id)) {
                m.addProperty("title", title);
                m.addProperty("message", message);
            }
        }
        messagesModified = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).truncatedTo(ChronoUnit.SECONDS).plusSeconds(1);
    }

    /** Replaces what v1/app/configs holds under "configs": {timeout:{default, config:[{url, sec}]}, send_logs:{default, config:[{event_tag, send}]}}. */
    public synchronized void setConfigs(String configsJson) { configs = JsonParser.parseString(configsJson).getAsJsonObject(); }

    /** Each log entry posted to v1/app/logs, as JSON text, oldest first. */
    public synchronized List<String> getLogs() { return new ArrayList<>(logs); }

    /** 18086 order counts of a member. */
    public synchronized void setOrderCount(int memberId, int takeout, int delivery) {
        orders(memberId).addProperty("count", takeout);
        orders(memberId).addProperty("delivery_count", delivery);
    }

    /** 18086 "order ready" notification (delivery: delivery_notification, else notification); a null message clears it. */
    public synchronized void setOrderNotification(int memberId, boolean delivery, String message, String additionalMessage, String linkUrl) {
        orders(memberId).add(delivery ? "delivery_notification" : "notification",
                GSON.toJsonTree(message == null ? null : o("message", message, "additional_message", additionalMessage, "link_url", linkUrl)));
    }

    public synchronized void addWoltTracking(int memberId, String orderNo, String deliveryDatetime, String trackingUrl, String shopName, String soId) {
        if (!orders(memberId).has("wolt_tracking_info")) orders(memberId).add("wolt_tracking_info", new JsonArray());
        orders(memberId).getAsJsonArray("wolt_tracking_info").add(o("order_no", orderNo, "delivery_datetime", deliveryDatetime,
                "tracking_url", trackingUrl, "shop", o("name", shopName, "so_id", soId)));
    }

    private JsonObject orders(int memberId) {
        return orders.computeIfAbsent(memberId, m -> o("member_id", m, "count", 0, "delivery_count", 0, "notification", null,
                "delivery_notification", null));
    }

    // ---- dispatch --------------------------------------------------------------------------------

    synchronized Res handle(Req r) {
        if (r.port == SMART_ORDER) return smartOrder(r);
        if (r.port == TAKEOUT) return takeout(r);
        if ((r.port == MEMBER) != r.path.startsWith("1/member/")) return err(404, "Not found.");
        if (r.port == MEMBER) return member(r, auth(r, true));
        if (r.path.matches("v1/(uuid|ticket|mealticket)/.*|v1/voucher/history|v1/allvoucher")) return tickets.handle(r);
        switch (r.method + " " + r.path) {
            case "POST v1/customer/accesstoken": {
                Account a = find(r.p("email"));
                if (a == null || !a.password.equals(r.p("password"))) throw fail(400, "The email or password is incorrect.");
                return ok(issue(a, null));
            }
            case "POST v1/customer/refreshtoken": {
                String rt = r.need("refresh_token");
                if (!refresh.containsKey(rt)) throw fail(400, "The refresh token is invalid.");
                return ok(issue(refresh.get(rt), rt));
            }
            case "POST v2/customer/create": return create(r);
            case "POST v1/customer/exist": {
                Account a = find(r.need("email"));
                return ok(o("me", o("id", a == null ? "" : a.id)));
            }
            case "POST v1/customer/password": return ok(strength(r.p("password") == null ? "" : r.p("password")));
            case "GET v1/customer/myshop": {
                Account a = auth(r, true);
                JsonArray list = new JsonArray();
                for (int id : a.favorites) if (shop(id) != null) list.add(favorite(shop(id)));
                return ok(o("favorites", list));
            }
            case "POST v1/customer/myshop/create":
            case "POST v1/customer/myshop/cancel": {
                Account a = auth(r, true);
                JsonObject s = shopOr404(r.i("shop_id"));
                int id = id(s);
                if (r.path.endsWith("create")) a.favorites.add(id);
                else if (!a.favorites.remove(id)) throw fail(400, "The shop is not a favourite.");
                return ok(o("favorite_shop", favorite(s)));
            }
            case "GET v1/customer/sync": {
                Account a = auth(r, true);
                return ok(o("result", "ok", "member_id", a.id, "uuid", tickets.uuidOf(a.id)));
            }
            case "GET v1/customer/consent": {
                Account a = auth(r, true);
                return ok(o("consent", a.consentVersion == null ? null : consent(a, r)));
            }
            case "POST v1/customer/consent/create": {
                Account a = auth(r, true);
                a.consentVersion = r.need("terms_version");
                a.consentLast = LocalDateTime.now().format(SEC);
                if (a.consentFirst == null) a.consentFirst = a.consentLast;
                return ok(o("consent", consent(a, r)));
            }
            case "GET v1/shop/difference-update": {
                LocalDateTime since = time(r.p("target_datetime") == null ? "2001-01-01 00:00:00" : r.p("target_datetime"));
                JsonArray list = new JsonArray();
                for (JsonObject s : shops) {
                    if (time(s.get("updated_at").getAsString()).isAfter(since)) list.add(listed(s, 0));
                }
                return ok(o("shoplist", list, "datetime", LocalDateTime.now().format(SEC)));
            }
            case "GET v1/shop/detail": return ok(o("shop", detail(shopOr404(r.i("shop_id")), auth(r, false))));
            case "GET v1/shop/category": {
                JsonArray list = new JsonArray();
                for (JsonElement d : shopOr404(r.i("shop_id")).getAsJsonArray("departments")) {
                    JsonObject dept = d.getAsJsonObject();
                    if (r.i("department_id", 0) == 0 || dept.get("id").getAsInt() == r.i("department_id"))
                        list.add(o("id", dept.get("id"), "name", dept.get("name")));
                }
                return ok(o("shop_id", r.i("shop_id"), "categories", list));
            }
            case "GET v1/shop/search": return search(r);
            case "GET v1/shop/image": {
                JsonObject s = shopOr404(r.i("shop_id"));
                JsonArray photos = new JsonArray();
                for (int k = 1; k <= s.get("photos").getAsInt(); k++)
                    photos.add(o("url", HOST + S3 + "/images/shop-" + s.get("id") + "-" + k + ".png"));
                return ok(o("photos", photos));
            }
            case "GET v1/reservation/shortest-times": {
                auth(r, false);
                JsonObject s = shopOr404(r.i("shop_id"));
                Object[] n = nearest(s);
                return ok(o("reserve", o("shop_id", s.get("id"), "nearest_reservation_time", n[0], "outOfBusiness_Reason", n[1])));
            }
            case "GET v1/reservation/available-days": return days(r);
            case "GET v1/reservation/available-times": return times(r);
            case "POST v1/reservation/create": return reserve(r);
            case "POST v1/reservation/cancel": {
                Account a = auth(r, true);
                int id = r.i("reservation_id");
                Resv v = reservations.stream().filter(x -> x.id == id && x.account == a).findFirst()
                        .orElseThrow(() -> fail(404, "The reservation was not found."));
                if (v.status != 0) throw fail(400, "The reservation is no longer active.");
                v.status = 2;
                return ok(o("reservation", resv(v)));
            }
            case "GET v2/reservation/reconfirm": {
                Resv v = active(auth(r, true));
                return ok(o("reservation", v == null ? null : resv(v)));
            }
            case "GET v1/reservation/history": return history(r);
            case "GET v1/notification/banner-image": return ok(o("banners", banners));
            case "GET v1/notification/master-message": return masterMessage(r);
            case "GET v1/app/configs": return ok(o("configs", configs));
            case "POST v1/app/logs": {
                JsonElement list = r.json.get("logs");
                if (list == null || !list.isJsonArray()) throw fail(400, "The logs field is required.");
                list.getAsJsonArray().forEach(e -> logs.add(e.toString()));
                return ok(o("logs", list));
            }
            case "GET web/terms.html": {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">\n<meta name=\"version\" content=\""
                        + termsVersion + "\">\n<title>Terms of use</title></head><body><h1>Terms of use</h1><p>Version "
                        + termsVersion + ". Reservations, tickets and orders made in this app follow these terms.</p></body></html>";
                return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            case "POST v2/kura-corpo/employee/auth": {
                auth(r, true);
                String[] e = employees.get(r.need("key"));
                boolean good = e != null && (r.p("name") == null || e[0].equals(r.p("name")));
                return ok(o("employee", o("auth", good ? "ok" : "ng",
                        "coupon_barcode_url", good ? HTTPS_HOST + IMAGES_HTTPS + "/images/employee-" + e[2] + ".png" : null,
                        "belonging_shop_name", good ? e[1] : null)));
            }
            case "POST v1/smart-order/auth/token": {
                Account a = auth(r, true);
                if (r.i("id") != a.id) throw fail(400, "The member id does not match.");
                if (a.dob != null && !a.dob.isEmpty() && r.p("date_of_birth") != null && !a.dob.equals(r.p("date_of_birth")))
                    throw fail(400, "The date of birth does not match.");
                String token = "so-" + UUID.randomUUID();
                soTokens.put(token, new Token(a, LocalDateTime.now().plusSeconds(3600)));
                Resv v = active(a);
                Integer useShop = v != null && v.at.toLocalDate().equals(LocalDate.now()) ? v.shopId : null;
                return ok(o("token", o("so_auth_token", token, "expires_in", 3600, "token_type", "Bearer", "so_use_shop_id", useShop)));
            }
            default: return err(404, "Not found.");
        }
    }

    // ---- accounts --------------------------------------------------------------------------------

    private static String norm(String login) {
        String l = login == null ? "" : login.trim().toLowerCase(Locale.ROOT);
        return l.endsWith(ID_DOMAIN) ? l.substring(0, l.length() - ID_DOMAIN.length()) : l;
    }

    Account find(String login) { return accounts.get(norm(login)); }

    private JsonObject issue(Account a, String refreshToken) {
        String at = "at-" + UUID.randomUUID();
        access.put(at, new Token(a, LocalDateTime.now().plusSeconds(tokenLifetime)));
        String rt = refreshToken != null ? refreshToken : "rt-" + UUID.randomUUID();
        refresh.put(rt, a);
        return o("access_token", at, "refresh_token", rt, "token_type", "Bearer", "expires_in", tokenLifetime);
    }

    /** The member of the Bearer token; a missing token is allowed unless required, a bad one is 401. */
    Account auth(Req r, boolean required) {
        String h = r.h("Authorization");
        if (h == null || !h.startsWith("Bearer ")) {
            if (required) throw fail(401, "An access token is required.");
            return null;
        }
        Token t = access.get(h.substring(7).trim());
        if (t == null || t.expiry.isBefore(LocalDateTime.now())) throw fail(401, "The access token is invalid or expired.");
        return t.account;
    }

    private Res create(Req r) {
        String login = norm(r.need("email"));
        if (accounts.containsKey(login)) throw fail(409, "The login ID is already registered.");
        checkPassword(r.need("password"));
        checkName(r.p("name"));
        int id = addAccount(login, r.p("password"), r.p("name"));
        Account a = accounts.get(login);
        a.zip = r.p("zip_code");
        a.dob = r.p("date_of_birth");
        a.sex = r.p("sex") == null || r.p("sex").isEmpty() ? null : r.i("sex");
        a.mailmag = r.i("wellevex_mailmag", 0);
        return ok(o("me", me(a), "id", id));
    }

    private void checkPassword(String password) {
        if (strength(password).get("result").getAsInt() != 1) throw fail(400, "Password is not strong enough.");
    }

    private static void checkName(String name) {
        if (name != null && (name.length() > 20 || name.codePoints().anyMatch(c -> Character.isISOControl(c) || c > 0xFFFF)))
            throw fail(400, "The name contains characters that cannot be used.");
    }

    static JsonObject strength(String p) {
        boolean count = p.length() >= 8 && p.length() <= 32;
        boolean type = !p.isEmpty() && p.chars().allMatch(c -> c > 0x20 && c < 0x7f);
        boolean required = p.chars().anyMatch(Character::isLetter) && p.chars().anyMatch(Character::isDigit);
        String lower = p.toLowerCase(Locale.ROOT);
        boolean word = !p.isEmpty() && !lower.matches(".*(password|qwerty|1234|abcd|(.)\\2\\2\\2).*");
        int score = (p.chars().anyMatch(Character::isLowerCase) ? 1 : 0) + (p.chars().anyMatch(Character::isUpperCase) ? 1 : 0)
                + (p.chars().anyMatch(Character::isDigit) ? 1 : 0) + (p.chars().anyMatch(c -> !Character.isLetterOrDigit(c)) ? 1 : 0)
                + (p.length() >= 12 ? 1 : 0);
        boolean good = count && type && required && word;
        return o("result", good ? 1 : 0, "message", good ? null : "Password is not strong enough.",
                "indicator", o("strength", score >= 4 ? "high" : score >= 3 ? "middle" : "low",
                        "condition", o("valid_character_count", count, "valid_character_type", type,
                                "required_character_type", required, "invalid_word", word)));
    }

    private static JsonObject me(Account a) {
        return o("id", a.id, "name", a.name, "email", a.email(), "sex", a.sex, "date_of_birth", a.dob == null ? "" : a.dob, "zip_code", a.zip,
                "email_verified", a.verified, "wellevex_mailmag", a.mailmag);
    }

    private static JsonObject consent(Account a, Req r) {
        return o("uuid", r.h("app-uuid"), "wellevex_id", a.id, "terms_version", a.consentVersion, "consent_datetime", a.consentLast,
                "initial_consent_datetime", a.consentFirst, "last_consent_datetime", a.consentLast);
    }

    private Res member(Req r, Account a) {
        switch (r.method + " " + r.path) {
            case "GET 1/member/user/get.json": return ok(o("me", me(a)));
            case "POST 1/member/user/change.json": {
                if (r.p("password") != null && !r.p("password").isEmpty()) {
                    checkPassword(r.p("password"));
                    a.password = r.p("password");
                }
                if (r.p("name_kana") != null) {
                    checkName(r.p("name_kana"));
                    a.name = r.p("name_kana");
                }
                if (r.p("zip_code") != null) a.zip = r.p("zip_code");
                if (r.p("date_of_birth") != null) a.dob = r.p("date_of_birth");
                if (r.p("sex") != null && !r.p("sex").isEmpty()) a.sex = r.i("sex");
                a.mailmag = r.i("wellevex_mailmag", a.mailmag);
                return ok(o("me", me(a)));
            }
            case "POST 1/member/email-auth/send.json": {
                String email = r.need("email").trim().toLowerCase(Locale.ROOT);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || email.endsWith(ID_DOMAIN))
                    throw fail(400, "The email address is invalid.");
                Account other = find(email);
                if (other != null && other != a) throw fail(409, "The email address is already registered.");
                a.pendingEmail = email;
                a.pendingCode = String.format("%06d", RANDOM.nextInt(1_000_000));
                a.pendingAt = LocalDateTime.now();
                return ok(o("result", "sent", "email", email));
            }
            case "POST 1/member/email-auth/modify.json": {
                if (a.pendingCode == null || !a.pendingCode.equals(r.p("auth_code"))) throw fail(400, "The auth code is invalid.");
                if (a.pendingAt.plusMinutes(30).isBefore(LocalDateTime.now())) throw fail(400, "The auth code has expired.");
                accounts.remove(a.login);
                a.login = a.pendingEmail;
                accounts.put(a.login, a);
                a.verified = "0";
                a.pendingCode = null;
                return ok(o("result", "ok", "email", a.login));
            }
            case "POST 1/member/user/email_verify.json":
                if (!a.login.contains("@")) throw fail(400, "The member has no email address.");
                return ok(o("result", "sent", "email", a.email()));
            case "POST 1/member/ep_login_relate/create.json":
                if (!clientId.equals(r.p("client_id")) || !String.valueOf(a.id).equals(r.p("group_member_id")))
                    throw fail(400, "The relation request does not match this member.");
                return ok(o("result", "ok", "request", o("client_id", r.p("client_id"), "group_member_id", r.p("group_member_id"))));
            default: return err(404, "Not found.");
        }
    }

    // ---- shops -----------------------------------------------------------------------------------

    JsonObject shop(int id) {
        for (JsonObject s : shops) {
            if (id(s) == id && n(s, "kbn") != 3) return s;
        }
        return null;
    }

    private JsonObject shopOr404(int id) {
        JsonObject s = shop(id);
        if (s == null) throw fail(404, "The shop was not found.");
        return s;
    }

    static int id(JsonObject s) { return n(s, "id"); }

    static int n(JsonObject s, String key) { return s.get(key).getAsInt(); }

    private static LocalTime open(JsonObject s) { return LocalTime.parse(s.get("open").getAsString()); }

    private static LocalTime close(JsonObject s) { return LocalTime.parse(s.get("close").getAsString()); }

    private static boolean holiday(JsonObject s, LocalDate d) {
        for (JsonElement e : s.getAsJsonArray("holidays")) if (e.getAsInt() == d.getDayOfWeek().getValue()) return true;
        return false;
    }

    private static boolean flag(JsonObject s, String key) { return s.has(key) && s.get(key).getAsBoolean(); }

    private static boolean inBusiness(JsonObject s) {
        LocalTime now = LocalTime.now();
        return !holiday(s, LocalDate.now()) && !now.isBefore(open(s)) && now.isBefore(close(s));
    }

    /** A bookable slot time of the shop: on the 10-minute grid, from opening to an hour before closing. */
    private static boolean slot(JsonObject s, LocalDateTime t) {
        LocalTime lt = t.toLocalTime();
        return t.getMinute() % 10 == 0 && t.getSecond() == 0 && !holiday(s, t.toLocalDate())
                && !lt.isBefore(open(s)) && !lt.isAfter(close(s).minusHours(1));
    }

    private boolean free(JsonObject s, int dept, LocalDateTime t) {
        int shopId = id(s);
        return !t.isBefore(LocalDateTime.now().plusMinutes(30)) && reservations.stream()
                .filter(v -> v.status == 0 && v.shopId == shopId && v.deptId == dept && v.at.equals(t)).count() < slotCapacity;
    }

    private static int firstDept(JsonObject s) {
        return s.getAsJsonArray("departments").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** {nearest_reservation_time, outOfBusiness_Reason} for today: reason 2 = not taking reservations, null time + null reason = closed today. */
    private Object[] nearest(JsonObject s) {
        if (flag(s, "reservation_stop")) return new Object[]{null, 2};
        LocalDate today = LocalDate.now();
        if (holiday(s, today)) return new Object[]{null, null};
        for (LocalDateTime t = today.atTime(open(s)); slot(s, t); t = t.plusMinutes(10))
            if (free(s, firstDept(s), t)) return new Object[]{t.format(HM), null};
        return new Object[]{"close", null};
    }

    private static String hours(JsonObject s) { return s.get("open").getAsString() + "-" + s.get("close").getAsString(); }

    private static String holidays(JsonObject s) {
        List<String> days = holidayNames(s);
        return days.isEmpty() ? "Open every day" : "Closed on " + String.join(", ", days);
    }

    /** The day label of open_texts: every day, less the shop's holidays. */
    private static String openDays(JsonObject s) {
        List<String> days = holidayNames(s);
        return days.isEmpty() ? "Every day" : "Every day except " + String.join(", ", days);
    }

    /** The shop's weekly days off, as "Tuesdays". */
    private static List<String> holidayNames(JsonObject s) {
        List<String> days = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("holidays")) days.add(DayOfWeek.of(e.getAsInt()).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "s");
        return days;
    }

    /** The fields of the app's Realm Shop. */
    private JsonObject listed(JsonObject s, double distance) {
        Object[] n = n(s, "kbn") == 3 ? new Object[2] : nearest(s);
        return o("id", s.get("id"), "name", s.get("name"), "kbn", s.get("kbn"), "shop_kbn", s.get("shop_kbn"),
                "latitude", s.get("latitude"), "longitude", s.get("longitude"), "distance", distance,
                "nearest_reservation_time", n[0], "outOfBusiness_Reason", n[1], "soShopId", s.get("soShopId"),
                "operationFlag", s.get("operationFlag"), "open", s.get("open"), "close", s.get("close"));
    }

    private JsonObject favorite(JsonObject s) {
        Object[] n = nearest(s);
        return o("id", s.get("id").getAsString(), "shop_id", s.get("id"), "name", s.get("name"),
                "regular_holiday_message", holidays(s), "business_hours_message", hours(s), "is_in_business", inBusiness(s),
                "nearest_reservation_time", n[0], "outOfBusiness_Reason", n[1], "wellevex_shop_member_id", null,
                "open_texts", s.get("open_texts"));
    }

    private JsonObject detail(JsonObject s, Account a) {
        Object[] n = nearest(s);
        return o("id", s.get("id"), "reserve_shop_id", s.get("id"), "name", s.get("name"), "shop_text", s.get("shop_text"),
                "address", s.get("address"), "tel", s.get("tel"), "latitude", s.get("latitude"), "longitude", s.get("longitude"),
                "url_pc", s.get("url_pc"), "is_in_business", inBusiness(s), "extra_open_reason", null,
                "outOfBusiness_Reason", n[1], "business_hours_message", hours(s), "nearest_reservation_time", n[0],
                "regular_holiday_message", holidays(s), "distance", 0,
                "is_favorite", a != null && a.favorites.contains(id(s)), "isReserve", !flag(s, "reservation_stop"),
                "common_item_list", s.get("common_item_list"), "open_texts", s.get("open_texts"), "departments", s.get("departments"));
    }

    private Res search(Req r) {
        auth(r, false);
        double lat, lng;
        try {
            lat = Double.parseDouble(r.need("latitude"));
            lng = Double.parseDouble(r.need("longitude"));
        } catch (NumberFormatException e) {
            throw fail(400, "The latitude and longitude must be numbers.");
        }
        List<Object[]> found = new ArrayList<>();
        for (JsonObject s : shops) {
            if (n(s, "kbn") == 3) continue;
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.get("latitude").getAsDouble());
            double dp = p2 - p1, dl = Math.toRadians(s.get("longitude").getAsDouble() - lng);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            found.add(new Object[]{s, 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h))});
        }
        found.sort(Comparator.comparingDouble(x -> (double) x[1]));
        JsonArray list = new JsonArray();
        for (Object[] f : found.subList(0, Math.min(10, found.size())))
            list.add(listed((JsonObject) f[0], Math.round((double) f[1] * 10) / 10.0));
        return ok(o("shop", list));
    }

    // ---- reservations ----------------------------------------------------------------------------

    private int dept(JsonObject s, int id, int persons) {
        for (JsonElement e : s.getAsJsonArray("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (id == 0 || d.get("id").getAsInt() == id) {
                JsonObject n = d.getAsJsonObject("number_of_persons");
                if (persons > 0 && (persons < n.get("min").getAsInt() || persons > n.get("max").getAsInt()))
                    throw fail(400, "The number of persons is out of range.");
                return d.get("id").getAsInt();
            }
        }
        throw fail(400, "The department was not found.");
    }

    private Res days(Req r) {
        auth(r, false);
        JsonObject s = shopOr404(r.i("shop_id"));
        int dept = dept(s, r.i("department_id", 0), 0);
        JsonArray list = new JsonArray();
        for (int k = 0; k < 14; k++) {
            LocalDate d = LocalDate.now().plusDays(k);
            int mode = 3;
            if (!holiday(s, d) && !flag(s, "reservation_stop")) {
                mode = 2;
                for (LocalDateTime t = d.atTime(open(s)); slot(s, t); t = t.plusMinutes(10)) if (free(s, dept, t)) mode = 1;
            }
            list.add(o("date", d.toString(), "mode", mode));
        }
        return ok(o("shop_id", s.get("id"), "days", list));
    }

    private Res times(Req r) {
        auth(r, false);
        JsonObject s = shopOr404(r.i("shop_id"));
        int dept = dept(s, r.i("department_id", 0), 0);
        LocalDate d;
        try {
            d = LocalDate.parse(r.need("date").replace('/', '-').substring(0, 10));
        } catch (RuntimeException e) {
            throw fail(400, "The date must be yyyy-MM-dd.");
        }
        JsonObject list = new JsonObject();
        for (int h = open(s).getHour(); h <= close(s).minusHours(1).getHour(); h++) {
            JsonObject minutes = new JsonObject();
            for (int m = 0; m < 60; m += 10) {
                LocalDateTime t = d.atTime(h, m);
                minutes.addProperty(String.valueOf(m), !slot(s, t) || flag(s, "reservation_stop") ? 3 : free(s, dept, t) ? 1 : 2);
            }
            list.add(String.valueOf(h), minutes);
        }
        return ok(o("shop_id", s.get("id"), "date", d.toString(), "times", list));
    }

    private static LocalDateTime time(String text) {
        String t = text.trim().replace('/', '-').replace('T', ' ');
        try {
            return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, SEC);
        } catch (RuntimeException e) {
            throw fail(400, "The datetime must be yyyy-MM-dd HH:mm:ss.");
        }
    }

    private Res reserve(Req r) {
        Account a = auth(r, true);
        if (active(a) != null) throw fail(409, "A reservation already exists.");
        JsonObject s = shopOr404(r.i("shop_id"));
        if (flag(s, "reservation_stop")) throw fail(400, "The shop does not take reservations now.");
        Resv v = new Resv();
        v.persons = r.i("number_of_persons");
        v.deptId = dept(s, r.i("department_id", 0), v.persons);
        v.at = time(r.need("datetime"));
        if (!slot(s, v.at) || !free(s, v.deptId, v.at)) throw fail(400, "The time is not available.");
        v.id = nextReservation++;
        v.shopId = id(s);
        v.account = a;
        v.registNo = 1 + (int) reservations.stream().filter(x -> x.shopId == v.shopId && x.at.toLocalDate().equals(v.at.toLocalDate())).count();
        reservations.add(v);
        return ok(o("reservation", resv(v)));
    }

    /** The member's booked reservation for today or later, if any. */
    Resv active(Account a) {
        return reservations.stream().filter(v -> v.account == a && v.status == 0 && !v.at.toLocalDate().isBefore(LocalDate.now()))
                .findFirst().orElse(null);
    }

    private JsonObject resv(Resv v) {
        JsonObject s = shop(v.shopId);
        String deptName = null;
        if (s != null) for (JsonElement e : s.getAsJsonArray("departments"))
            if (e.getAsJsonObject().get("id").getAsInt() == v.deptId) deptName = e.getAsJsonObject().get("name").getAsString();
        String certifyNo = String.format("%04d", (v.id * 7919 + v.shopId) % 10000);
        return o("id", v.id, "shop_id", v.shopId, "department_id", v.deptId, "department_name", deptName,
                "datetime", v.at.format(SEC), "displaytime", v.at.format(MIN),
                "qr_code_image_url", HOST + S3 + "/images/reservation-" + v.id + "-" + certifyNo + ".png", "number_of_persons", v.persons,
                "regist_no", v.registNo, "is_check_in", v.status == 1, "guide_status", v.status == 1 ? 1 : 0,
                "certify_no", certifyNo, "is_auto_guide", v.autoGuide != null,
                "auto_guide_message", v.autoGuide, "is_push_sent", v.pushSent, "name", s == null ? null : s.get("name").getAsString(),
                "callDate", null);
    }

    private Res history(Req r) {
        Account a = auth(r, true);
        List<Resv> mine = new ArrayList<>();
        reservations.stream().filter(v -> v.account == a).forEach(mine::add);
        mine.sort(Comparator.comparing((Resv v) -> v.at).reversed());
        int from = Math.max(0, r.i("offset", 0)), to = Math.min(mine.size(), from + Math.max(0, r.i("limit", 20)));
        JsonArray list = new JsonArray();
        for (Resv v : mine.subList(Math.min(from, to), to)) {
            JsonObject s = shop(v.shopId);
            list.add(o("reservation_id", v.id, "shop_id", v.shopId, "name", s == null ? null : s.get("name"), "regist_no", v.registNo,
                    "receipt_datetime", v.at.format(MIN), "number_of_persons", v.persons, "reservation_status", v.status));
        }
        return ok(o("reservations", list, "total_results", mine.size()));
    }

    private Res masterMessage(Req r) {
        String since = r.h("If-Modified-Since");
        if (since != null) {
            try {
                if (!messagesModified.isAfter(ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME)))
                    return new Res(304, "application/json", new byte[0]);
            } catch (RuntimeException unreadable) {
                // answered in full
            }
        }
        // The offset is written +0900: the app's pattern (ZZZZZ) reads that form on Android and on a
        // JVM alike, while +09:00 only on Android.
        Res res = ok(o("message_modified", messagesModified.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")), "message", messages));
        res.headers.put("Last-Modified", messagesModified.withZoneSameInstant(ZoneId.of("GMT")).format(DateTimeFormatter.RFC_1123_DATE_TIME));
        return res;
    }

    // ---- 18085 smartphone order, 18086 takeout ---------------------------------------------------------

    private Res smartOrder(Req r) {
        if (r.is("GET", "app_order/shops/v1")) {
            JsonObject list = new JsonObject();
            for (JsonObject s : shops) {
                if (n(s, "kbn") != 3 && s.has("soShopId"))
                    list.add(s.get("id").getAsString(), o("soShopId", s.get("soShopId"), "operationFlag", s.get("operationFlag"),
                            "open", s.get("open"), "close", s.get("close")));
            }
            return ok(o("list", list));
        }
        if (r.is("GET", "app_order/view")) {
            JsonObject s = bySo(r.i("so_shop_id"));
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Order</title></head><body><h1>"
                    + (s == null ? "Unknown shop" : s.get("name").getAsString()) + "</h1><p>"
                    + (r.p("seat") == null ? "Pre-order" : "Seat " + r.p("seat").replaceAll("\\W", "")) + "</p></body></html>";
            return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (!r.is("POST", "app_order/auth/v1")) return json(404, o("message", "Not found."));
        Token t = soTokens.get(r.h("soAuthToken"));
        if (t == null || t.expiry.isBefore(LocalDateTime.now())) return json(401, o("message", "The order token is invalid or expired."));
        JsonObject s;
        String seat = null;
        if (r.j("qrCode") != null) {
            Matcher m = Pattern.compile("SO-(\\d+)-(\\w+)").matcher(r.j("qrCode"));
            if (!m.matches()) return json(400, o("message", "This QR code is not an order code."));
            s = bySo(Integer.parseInt(m.group(1)));
            seat = m.group(2);
        } else {
            s = r.j("shopId") != null && r.j("shopId").matches("\\d+") ? shop(Integer.parseInt(r.j("shopId"))) : null;
        }
        if (s == null) return json(400, o("message", "The shop was not found."));
        if (!s.has("operationFlag") || s.get("operationFlag").getAsInt() != 1 || !inBusiness(s))
            return json(403, o("message", "Smartphone order is not available at this shop now."));
        int so = s.get("soShopId").getAsInt();
        String url = HOST + SMART_ORDER + "/app_order/view?so_shop_id=" + so + (seat == null ? "&mode=preorder" : "&seat=" + seat);
        return ok(o("viewURL", url, "soShopId", so, "seat", seat));
    }

    private JsonObject bySo(int soShopId) {
        for (JsonObject s : shops) {
            if (s.has("soShopId") && s.get("soShopId").getAsInt() == soShopId && n(s, "kbn") != 3) return s;
        }
        return null;
    }

    private Res takeout(Req r) {
        if (!takeoutKey.equals(r.h("Authorization"))) throw fail(401, "Unauthorized.");
        if (r.is("GET", "api/order_count")) {
            return ok(orders(r.i("member_id")));
        }
        if (r.is("GET", "api/to_order_info")) {
            JsonObject s = shopOr404(r.i("so_id"));
            boolean to = flag(s, "takeout"), del = flag(s, "delivery");
            return ok(o("so_id", s.get("id").getAsString(), "to_shop_status", to ? 0 : 1, "to_shortest_datetime", to ? ready(s, 20) : null,
                    "delivery_flg", del ? 1 : 0, "to_shortest_datetime_delivery", del ? ready(s, 40) : null));
        }
        return err(404, "Not found.");
    }

    /** The earliest pick-up time: lead minutes from now on the 10-minute grid, within opening hours, within a week. */
    private static String ready(JsonObject s, int lead) {
        LocalDateTime t = LocalDateTime.now().plusMinutes(lead).truncatedTo(ChronoUnit.MINUTES);
        t = t.plusMinutes((10 - t.getMinute() % 10) % 10);
        for (int k = 0; k < 8; k++) {
            LocalDate d = LocalDate.now().plusDays(k);
            LocalDateTime first = d.atTime(open(s)).plusMinutes(lead), last = d.atTime(close(s)).minusMinutes(30);
            LocalDateTime c = t.isAfter(first) ? t : first;
            if (!holiday(s, d) && !c.isAfter(last)) return c.format(MIN);
        }
        return null;
    }
}
