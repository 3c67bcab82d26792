/*
 * Keeps in memory, per Tickets instance, the terminals keyed by their issued uuid and the
 * activation codes keyed by their normalized form, and routes each request through the
 * synchronized handle method by its method and path. Every ticket route first goes through
 * terminal(), which rejects an unknown or soft-deleted uuid and sweeps expired tickets into
 * history, so later steps see only live tickets. Activation turns an unused, matching, unexpired
 * code into one Ticket that takes the next id from a counter shared by all terminals, and marks
 * the code used; qr subtracts the requested count and drops the ticket once it reaches zero.
 * Handover finds the source terminal by its current code and counts wrong PINs; on activate it
 * moves the same Ticket objects to the caller, then clears the source's tickets and code. History
 * entries are JsonObjects sorted on their used_date string in descending order, and both list
 * routes clamp offset and limit (default 30) to the list size.
 */
package stub;

import static stub.StubServers.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.*;

/**
 * Stand-in for the ticket part of the app's API server (18081): v1/uuid/create, v1/uuid/sync, v1/uuid/sync/info,
 * v1/ticket/{activate, qr, handover, handover/info, handover/activate}, v1/mealticket/{activate, qr},
 * v1/voucher/history and v1/allvoucher. A terminal is the "Uuid" header value v1/uuid/create issued
 * (for the "app-uuid" header); v1/uuid/sync ties it to the logged-in member (a member's second terminal
 * hands its tickets to the first one, which is answered, and is soft-deleted).
 * <p>
 * Ticket types: 1 = shareholder ticket (v1/ticket/*), 2 = meal ticket (v1/mealticket/*). Activation codes come
 * from {@link #addActivationCode}; a code is used once; codes and handover codes are compared without
 * hyphens or spaces, in upper case. A QR request uses up the tickets it shows (history status 1).
 * History status: 1 used, 2 added, 3 handed over, 4 expired. Dates are "yyyy/MM/dd HH:mm:ss".
 * Errors (KuraApiError): 401 "Uuid is not registered." (v1/uuid/sync*: "Invalid Uuid."), 401 "The uuid is
 * already soft deleted.", 400 "The activation code is invalid." / "The activation code has expired.",
 * 400 "Can not be the same terminal.", 400 wrong handover code or PIN, 403 after five wrong PINs.
 * Handover codes are 16 letters/digits with a 4-digit PIN, valid for 30 minutes.
 */
public final class Tickets {
    private static final String NOT_REGISTERED = "Uuid is not registered.";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final KuraApi api;
    private final Map<String, Terminal> terminals = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private int nextTicket = 1;

    private static final class Terminal {
        String uuid, appUuid, handoverCode, handoverPin;
        Integer member;
        boolean deleted;
        LocalDateTime handoverUntil;
        int handoverFails;
        final List<Ticket> tickets = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
    }

    private static final class Ticket {
        int id, type, count, amount;
        String title;
        LocalDateTime expiry;
    }

    private static final class Code {
        int type, count, amount;
        String title;
        LocalDateTime expiry;
        boolean used;
    }

    Tickets(KuraApi api) {
        this.api = api;
    }

    /** An activation code for count tickets of type 1 (shareholder) or 2 (meal), usable and valid until expiry. */
    public void addActivationCode(String code, int type, String title, int count, LocalDateTime expiry) {
        addActivationCode(code, type, title, count, 500, expiry);
    }

    /** As above with the value in yen of each ticket (ticket_amount). */
    public synchronized void addActivationCode(String code, int type, String title, int count, int amount, LocalDateTime expiry) {
        Code c = new Code();
        c.type = type;
        c.title = title;
        c.count = count;
        c.amount = amount;
        c.expiry = expiry;
        codes.put(norm(code), c);
    }

    /** The terminal answers 401 "The uuid is already soft deleted." from now on. */
    public synchronized void softDeleteUuid(String uuid) {
        if (terminals.containsKey(uuid)) terminals.get(uuid).deleted = true;
    }

    /** The terminal tied to this member by v1/uuid/sync, or null. */
    public synchronized String uuidOf(int memberId) {
        Terminal t = byMember(memberId);
        return t == null ? null : t.uuid;
    }

    private Terminal byMember(int memberId) {
        return terminals.values().stream().filter(t -> !t.deleted && t.member != null && t.member == memberId).findFirst().orElse(null);
    }

    private static String norm(String code) { return code.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT); }

    synchronized Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "POST v1/uuid/create": {
                String app = r.h("app-uuid");
                if (app == null || app.isEmpty()) throw fail(400, "The app-uuid header is required.");
                Terminal t = new Terminal();
                t.uuid = UUID.randomUUID().toString();
                t.appUuid = app;
                terminals.put(t.uuid, t);
                return ok(o("uuid", t.uuid));
            }
            case "GET v1/uuid/sync/info": {
                Terminal t = terminal(r, "Invalid Uuid.");
                return ok(o("login_status", t.member != null ? 1 : 0, "ticket_status", has(t, 1), "mealticket_status", has(t, 2)));
            }
            case "POST v1/uuid/sync": {
                KuraApi.Account a = api.auth(r, true);
                Terminal t = terminal(r, "Invalid Uuid."), own = byMember(a.id);
                if (own != null && own != t) {
                    sweep(own);
                    own.tickets.addAll(t.tickets);
                    own.history.addAll(t.history);
                    t.tickets.clear();
                    t.deleted = true;
                    t = own;
                }
                t.member = a.id;
                return ok(o("uuid", t.uuid, "ticket_status", has(t, 1), "mealticket_status", has(t, 2)));
            }
            case "POST v1/ticket/activate":
            case "POST v1/mealticket/activate": return activate(r, terminal(r, NOT_REGISTERED), r.path.startsWith("v1/ticket") ? 1 : 2);
            case "GET v1/ticket/qr":
            case "GET v1/mealticket/qr": return qr(r, terminal(r, NOT_REGISTERED), r.path.startsWith("v1/ticket") ? 1 : 2);
            case "GET v1/ticket/handover": {
                Terminal t = terminal(r, NOT_REGISTERED);
                StringBuilder code = new StringBuilder();
                for (int k = 0; k < 16; k++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
                t.handoverCode = code.toString();
                t.handoverPin = String.format("%04d", RANDOM.nextInt(10000));
                t.handoverUntil = LocalDateTime.now().plusMinutes(30);
                t.handoverFails = 0;
                return ok(o("handover_code", t.handoverCode, "handover_pin", t.handoverPin));
            }
            case "POST v1/ticket/handover/info":
            case "POST v1/ticket/handover/activate": return handover(r, terminal(r, NOT_REGISTERED), r.path.endsWith("activate"));
            case "GET v1/voucher/history": {
                Terminal t = terminal(r, NOT_REGISTERED);
                List<JsonObject> all = new ArrayList<>(t.history);
                all.sort(Comparator.comparing((JsonObject h) -> h.get("used_date").getAsString()).reversed());
                int from = Math.max(0, r.i("offset", 0)), to = Math.min(all.size(), from + Math.max(0, r.i("limit", 30)));
                JsonArray kabu = new JsonArray(), meal = new JsonArray();
                for (JsonObject h : all.subList(Math.min(from, to), to)) (h.get("type").getAsInt() == 1 ? kabu : meal).add(h);
                return ok(o("voucher_history", kabu, "meal_voucher_history", meal, "start_index", from,
                        "items_per_page", to - Math.min(from, to), "total_results", all.size()));
            }
            case "GET v1/allvoucher": {
                Terminal t = terminal(r, NOT_REGISTERED);
                int type = r.i("type", 0);
                List<Ticket> all = new ArrayList<>(t.tickets);
                all.sort(Comparator.comparing((Ticket k) -> k.expiry).thenComparingInt(k -> k.id));
                all.removeIf(k -> type != 0 && k.type != type);
                int from = Math.max(0, r.i("offset", 0)), to = Math.min(all.size(), from + Math.max(0, r.i("limit", 30)));
                JsonArray list = new JsonArray();
                for (Ticket k : all.subList(Math.min(from, to), to))
                    list.add(o("type", k.type, "ticket_id", k.id, "ticket_title", k.title, "ticket_max_count", k.count,
                            "expire_date", k.expiry.format(SLASH), "ticket_info_uri", HOST + S3 + "/images/ticket-info-" + k.type + ".png",
                            "ticket_info_text", "Terms of use for " + k.title, "ticket_image_url", image(k),
                            "ticket_amount", k.amount, "ticket_listinfo_amount", 0, "ticket_listinfo_text", ""));
                return ok(o("all_voucher_list", list, "start_index", from, "items_per_page", to - Math.min(from, to),
                        "total_voucher_results", t.tickets.stream().filter(k -> k.type == 1).count(),
                        "total_meal_voucher_results", t.tickets.stream().filter(k -> k.type == 2).count(),
                        "total_results", t.tickets.size()));
            }
            default: return err(404, "Not found.");
        }
    }

    private Terminal terminal(Req r, String unknown) {
        String id = r.h("Uuid");
        Terminal t = id == null ? null : terminals.get(id);
        if (t == null) throw fail(401, unknown);
        if (t.deleted) throw fail(401, "The uuid is already soft deleted.");
        sweep(t);
        return t;
    }

    /** Expired tickets leave the list and enter the history. */
    private static void sweep(Terminal t) {
        for (Ticket k : new ArrayList<>(t.tickets)) {
            if (k.expiry.isBefore(LocalDateTime.now())) {
                t.tickets.remove(k);
                t.history.add(history(k, 4, k.count, k.expiry));
            }
        }
    }

    private static int has(Terminal t, int type) { return t.tickets.stream().anyMatch(k -> k.type == type) ? 1 : 0; }

    private static JsonObject history(Ticket k, int status, int count, LocalDateTime at) {
        return o("type", k.type, "ticket_id", k.id, "ticket_title", k.title, "shop_name", "", "used_date", at.format(SLASH),
                "status", status, "ticket_count", count);
    }

    private static String image(Ticket k) { return HOST + S3 + "/images/ticket-" + k.type + ".png"; }

    private Res activate(Req r, Terminal t, int type) {
        Code c = codes.get(norm(r.need("activation_code")));
        if (c == null || c.used || c.type != type) throw fail(400, "The activation code is invalid.");
        if (c.expiry.isBefore(LocalDateTime.now())) throw fail(400, "The activation code has expired.");
        c.used = true;
        Ticket k = new Ticket();
        k.id = nextTicket++;
        k.type = type;
        k.title = c.title;
        k.count = c.count;
        k.amount = c.amount;
        k.expiry = c.expiry;
        t.tickets.add(k);
        t.history.add(history(k, 2, k.count, LocalDateTime.now()));
        if (type == 1) return ok(o("ticket_id", k.id, "ticket_title", k.title, "ticket_max_count", k.count));
        return ok(o("ticket_id", k.id, "ticket_title", k.title, "ticket_amount", k.amount, "ticket_max_count", k.count,
                "ticket_image_url", image(k), "expire_date", k.expiry.format(SLASH)));
    }

    private Res qr(Req r, Terminal t, int type) {
        int id = r.i("ticket_id"), n = r.i("ticket_count");
        Ticket k = t.tickets.stream().filter(x -> x.id == id && x.type == type).findFirst()
                .orElseThrow(() -> fail(404, "The ticket was not found."));
        if (n < 1 || n > k.count) throw fail(400, "The ticket count is invalid.");
        k.count -= n;
        if (k.count == 0) t.tickets.remove(k);
        t.history.add(history(k, 1, n, LocalDateTime.now()));
        String data = "KURA-" + (type == 1 ? "T" : "M") + "-" + k.id + "-" + n + "-" + t.uuid.substring(0, 8) + "-"
                + System.currentTimeMillis() / 1000;
        JsonObject res = o("ticket_id", k.id, "ticket_title", k.title, "ticket_count", n, "qr_data", data);
        if (type == 2) res = o("ticket_id", k.id, "ticket_title", k.title, "ticket_count", n, "qr_data", data,
                "ticket_amount", k.amount, "ticket_listinfo_amount", 0, "ticket_listinfo_text", "");
        return ok(res);
    }

    private Res handover(Req r, Terminal t, boolean activate) {
        String code = norm(r.need("handover_code"));
        Terminal src = terminals.values().stream().filter(x -> !x.deleted && code.equals(x.handoverCode)).findFirst().orElse(null);
        if (src == null || src.handoverUntil.isBefore(LocalDateTime.now())) throw fail(400, "The handover code or PIN is incorrect.");
        if (src == t) throw fail(400, "Can not be the same terminal.");
        if (src.handoverFails >= 5) throw fail(403, "The handover code is locked.");
        if (!src.handoverPin.equals(r.p("handover_pin"))) {
            src.handoverFails++;
            throw fail(src.handoverFails >= 5 ? 403 : 400, "The handover code or PIN is incorrect.");
        }
        sweep(src);
        JsonArray kabu = new JsonArray(), meal = new JsonArray();
        for (Ticket k : src.tickets) {
            (k.type == 1 ? kabu : meal).add(o("ticket_id", k.id, "ticket_title", k.title, "ticket_amount", k.amount,
                    "ticket_max_count", k.count));
            if (activate) {
                src.history.add(history(k, 3, k.count, LocalDateTime.now()));
                t.history.add(history(k, 2, k.count, LocalDateTime.now()));
                t.tickets.add(k);
            }
        }
        if (activate) {
            src.tickets.clear();
            src.handoverCode = null;
        }
        return ok(o("ticket_list", kabu, "meal_ticket_list", meal));
    }
}
