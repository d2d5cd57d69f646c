package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in backend, not the real one: the flow-card API on card.example (HttpServer.url). Each
 * endpoint is the path /name of its HttpServer constant; every reply is the envelope
 * {code, message, data}, computed from the request and {@link StubServer#state}.
 */
final class CardApi {

    private CardApi() {
    }

    /** The reply to one request, or null for an unknown path. */
    static JSONObject handle(StubServer.Req req) throws Exception {
        JSONObject card = StubServer.state.getJSONObject("card");
        switch (req.path.substring(1)) {
            case "getIndexData":
                return ok(index(card));
            case "insertBehavior":
            case "insertGiftTask":
            case "insertErrorTask":
                // Each report's fields are kept in the card state under the endpoint's name.
                card.getJSONArray(req.path.substring(1)).put(new JSONObject(req.params));
                return ok("");
            default:
                JSONObject reply = CardAccounts.handle(req.path.substring(1), req);
                return reply != null ? reply : CardServices.handle(req.path.substring(1), req);
        }
    }

    /** The home screen: banners, menus and movies from the seed, goods from the shop's goods. */
    private static JSONObject index(JSONObject card) throws Exception {
        JSONObject seed = card.getJSONObject("index");
        JSONObject data = new JSONObject();
        data.put("switches", seed.getJSONArray("switches"));
        data.put("appMenu", new JSONObject().put("function", seed.getJSONArray("function")).put("game", seed.getJSONArray("game")));
        data.put("movie", seed.getJSONArray("movie"));
        JSONArray commodity = new JSONArray();
        JSONArray goods = StubServer.state.getJSONObject("shop").getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = new JSONObject(goods.getJSONObject(i).toString());
            item.put("picture", "https://shop.example/img/goods" + item.getString("tb_id") + ".png");
            item.put("show_endprice", yuan(item.getInt("endprice")));
            item.put("show_couponvalue", yuan(item.getInt("coupon_value")));
            item.put("show_expect", yuan(item.getInt("expect")));
            commodity.put(item);
        }
        data.put("commodity", commodity);
        return data;
    }

    /** Fen as yuan text, e.g. 5900 gives "59.00". */
    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("message", "成功").put("data", data);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", 500).put("message", message).put("data", "");
    }
}
