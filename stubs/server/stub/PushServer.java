package stub;

import static stub.StubServers.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.*;

/**
 * Stand-in for the push server of jp.co.wellevex.push (ApiEndpoint, WellevexInstanceIDService), port 18087.
 * The app must point ApiEndpoint's host at http://127.0.0.1:18087. Every answer is HTTP 200 with a JSON body:
 * <pre>
 *   POST /api/v2/register-member-info {device_id, endpoint_id, app_id, json_value{member_id, my_shop, ...}}
 *        -> {"success":true,"data":{"device_id":..,"registered_at":"yyyy-MM-dd HH:mm:ss"}}
 *   POST /api/v2/get-push  {push_id, device_id, app_id}             -> {"success":true,"data":MESSAGE}
 *   POST /api/v2/get-pushs {device_id, app_id, json_value{member_id}} -> {"success":true,"data":[MESSAGE, ...]} newest first
 *   failure -> {"success":false,"status":400|404,"errorCode":1001 endpoint|1002 device|1003 member|3001 other,"errorMsg":"..."}
 * </pre>
 * MESSAGE (the JSON jp.co.wellevex.push.model.PushMessage.parseJson reads; dates "yyyy-MM-dd HH:mm:ss", JVM time zone):
 * <pre>
 *   {"id":"3","type":1,"title":"...","body":"...","body_url":"http://..."|null,
 *    "display_from":"2025-04-01 10:00:00"|null,"display_to":...|null,"created_at":"2025-04-01 09:58:12"}
 * </pre>
 * type 2 = emergency notice (HomeFragment), 1 = ordinary notice. get-pushs lists the messages in their display
 * window that are for everyone or for the member_id in json_value; get-push answers any message for that member.
 */
public final class PushServer {
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Integer> targets = new HashMap<>();

    /** A notice for everyone, shown from now on; returns its id. */
    public String addPush(int type, String title, String body) {
        return addPush(type, title, body, null, null, null, null);
    }

    /** A notice; null displayFrom/displayTo = no bound, null memberId = for every member. Returns its id. */
    public synchronized String addPush(int type, String title, String body, String bodyUrl, LocalDateTime displayFrom,
                                       LocalDateTime displayTo, Integer memberId) {
        String id = String.valueOf(messages.size() + 1);
        messages.add(o("id", id, "type", type, "title", title, "body", body, "body_url", bodyUrl,
                "display_from", displayFrom == null ? null : displayFrom.format(SEC),
                "display_to", displayTo == null ? null : displayTo.format(SEC), "created_at", LocalDateTime.now().format(SEC)));
        targets.put(id, memberId);
        return id;
    }

    /** What register-member-info last stored for the device ({device_id, endpoint_id, app_id, json_value}) as JSON text, or null. */
    public synchronized String getRegistration(String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.toString();
    }

    synchronized Res handle(Req r) {
        if (!r.method.equals("POST")) return failure(404, 3001, "Not found.");
        String device = r.j("device_id");
        if (device == null || device.isEmpty()) return failure(400, 1002, "device_id is required.");
        switch (r.path) {
            case "api/v2/register-member-info": {
                if (r.j("endpoint_id") == null || r.j("endpoint_id").isEmpty()) return failure(400, 1001, "endpoint_id is required.");
                JsonElement info = r.json.get("json_value");
                if (info == null || !info.isJsonObject()) return failure(400, 1003, "json_value is required.");
                JsonElement member = info.getAsJsonObject().get("member_id");
                if (member != null && !member.isJsonNull() && !member.getAsString().matches("-?\\d*"))
                    return failure(400, 1003, "member_id is invalid.");
                devices.put(device, r.json);
                return ok(o("success", true, "data", o("device_id", device, "registered_at", LocalDateTime.now().format(SEC))));
            }
            case "api/v2/get-push": {
                JsonObject registered = devices.get(device);
                Integer member = registered == null ? null : memberOf(registered.get("json_value"));
                for (JsonObject m : messages) {
                    String id = m.get("id").getAsString();
                    if (id.equals(r.j("push_id")) && (targets.get(id) == null || targets.get(id).equals(member)))
                        return ok(o("success", true, "data", m));
                }
                return failure(404, 3001, "The push message was not found.");
            }
            case "api/v2/get-pushs": {
                Integer member = memberOf(r.json.get("json_value"));
                String now = LocalDateTime.now().format(SEC);
                JsonArray list = new JsonArray();
                for (int k = messages.size() - 1; k >= 0; k--) {
                    JsonObject m = messages.get(k);
                    Integer target = targets.get(m.get("id").getAsString());
                    boolean shown = (m.get("display_from").isJsonNull() || m.get("display_from").getAsString().compareTo(now) <= 0)
                            && (m.get("display_to").isJsonNull() || m.get("display_to").getAsString().compareTo(now) >= 0);
                    if (shown && (target == null || target.equals(member))) list.add(m);
                }
                return ok(o("success", true, "data", list));
            }
            default: return failure(404, 3001, "Not found.");
        }
    }

    private static Integer memberOf(JsonElement info) {
        if (info == null || !info.isJsonObject()) return null;
        JsonElement m = info.getAsJsonObject().get("member_id");
        return m == null || m.isJsonNull() || !m.getAsString().matches("-?\\d+") ? null : Integer.valueOf(m.getAsString());
    }

    private static Res failure(int status, int code, String message) {
        return ok(o("success", false, "status", status, "errorCode", code, "errorMsg", message));
    }
}
