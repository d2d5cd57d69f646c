package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in backend, not the real one: the shop API on api.example, api.shop.example,
 * api.shopapp.example, shop.example and tk.shop.example (paths /api/...). It checks NetUtils'
 * auth_signature with the same secret, knows the user by the accesstoken field, and answers one
 * flat object {code, message, ...payload}, computed from the request and {@link StubServer#state}.
 */
final class ShopApi {

    /** NetUtils' APP_SECRET. */
    private static final String SECRET = "YOUR_APP_SECRET";

    private ShopApi() {
    }

    /** The reply to one request, or null for an unknown path. */
    static JSONObject handle(StubServer.Req req) throws Exception {
        if (!req.path.startsWith("/api/")) {
            return null;
        }
        if (!signature(req.params).equals(req.get("auth_signature"))) {
            return fail(403, "签名错误");
        }
        JSONObject shop = StubServer.state.getJSONObject("shop");
        switch (req.path.substring(5)) {
            case "index/config":
                return ok(new JSONObject(shop.getJSONObject("config").toString()));
            default:
                JSONObject reply = ShopUsers.handle(req.path.substring(5), req);
                return reply != null ? reply : ShopGoods.handle(req.path.substring(5), req);
        }
    }

    /** HMAC-SHA1 in hex over "&k=v&..." of the sorted fields, leaving out auth_signature and unsign*. */
    static String signature(Map<String, String> params) throws Exception {
        StringBuilder data = new StringBuilder("&");
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("auth_signature") && !entry.getKey().startsWith("unsign")) {
                data.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The user whose accesstoken the request carries, or null. */
    static JSONObject user(StubServer.Req req) throws Exception {
        JSONArray users = StubServer.state.getJSONObject("shop").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (!req.get("accesstoken").isEmpty() && req.get("accesstoken").equals(users.getJSONObject(i).optString("accesstoken"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject ok(JSONObject payload) throws Exception {
        return payload.put("code", 200).put("message", "ok");
    }

    static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }
}
