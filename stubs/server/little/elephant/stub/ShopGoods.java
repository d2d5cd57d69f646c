package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Stand-in backend, not the real one: the shop's goods: home, lists, search, detail, share links, for {@link ShopApi}. */
final class ShopGoods {

    /** Path areas by is_pdd: 0 Taobao (index), 1 PDD, 2 JD, 3 VIP, 4 Suning. */
    private static final List<String> AREAS = Arrays.asList("index", "pdd", "jd", "wph", "sn");
    private static final int PAGE_SIZE = 4;

    private ShopGoods() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        JSONObject shop = StubServer.state.getJSONObject("shop");
        switch (name) {
            case "index/home":
                return ShopApi.ok(new JSONObject(shop.getJSONObject("home").toString()))
                        .put("list", page(goods(req, -1), req)).put("classify", shop.getJSONObject("config").getJSONArray("classifies"));
            case "index/homelist":
                return ShopApi.ok(new JSONObject().put("list", page(goods(req, -1), req)));
            case "index/subjectlink":
                for (JSONObject subject : each(shop.getJSONObject("home").getJSONArray("subjects"))) {
                    if (subject.getString("subject").equals(req.get("subject"))) {
                        return ShopApi.ok(new JSONObject(subject.toString()));
                    }
                }
                return ShopApi.fail(404, "专题不存在");
            case "index/list":
                return list(req, shop);
            case "index/shoplink":
                if (ShopApi.user(req) == null) {
                    return ShopApi.fail(1004, "请先登录");
                }
                return ShopApi.ok(new JSONObject().put("link", "https://shop.example/shop/" + req.get("shop_id") + ".html"));
        }
        int platform = AREAS.indexOf(name.substring(0, Math.max(name.indexOf('/'), 0)));
        switch (platform < 0 ? "" : name.substring(name.indexOf('/') + 1)) {
            case "list":
            case "list2":
            case "localsearch":
                return ShopApi.ok(new JSONObject().put("list", page(goods(req, platform), req)));
            case "goodsinfo":
            case "detail":
                JSONObject item = find(req.get("tb_id"), platform);
                return item == null ? ShopApi.fail(404, "商品不存在")
                        : ShopApi.ok(new JSONObject().put("info", item).put("small_images", item.getJSONArray("small_images")));
            case "share":
                return share(req, platform);
            default:
                return null;
        }
    }

    /** index/list: the Taobao goods filtered as asked, with the classifies to filter by and the activity's help page. */
    private static JSONObject list(StubServer.Req req, JSONObject shop) throws Exception {
        List<String> classifies = new ArrayList<>();
        for (JSONObject item : each(shop.getJSONArray("goods"))) {
            if (item.getInt("is_pdd") == 0 && !classifies.contains(item.getString("classify"))) {
                classifies.add(item.getString("classify"));
            }
        }
        String help = "";
        for (JSONObject activity : each(shop.getJSONArray("activities"))) {
            if (activity.getString("activity").equals(req.get("activity"))) {
                help = activity.getString("help");
            }
        }
        return ShopApi.ok(new JSONObject().put("list", page(goods(req, 0), req)).put("classifies", new JSONArray(classifies)).put("help", help));
    }

    /** The goods of the platform (-1: all) that match keyword, classify, activity, shop_id and opt_id, in the asked sort. */
    private static List<JSONObject> goods(StubServer.Req req, int platform) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : each(StubServer.state.getJSONObject("shop").getJSONArray("goods"))) {
            if ((platform < 0 || item.getInt("is_pdd") == platform)
                    && item.getString("title").contains(req.get("keyword"))
                    && matches(req, item, "classify") && matches(req, item, "activity") && matches(req, item, "shop_id")
                    && (req.get("opt_id").isEmpty() || req.get("opt_id").equals("0") || matches(req, item, "opt_id"))) {
                found.add(item);
            }
        }
        switch (req.get("sort")) {
            case "1": // 销量
                found.sort(Comparator.comparingInt((JSONObject item) -> -item.optInt("volume")));
                break;
            case "5": // 价格
                found.sort(Comparator.comparingInt((JSONObject item) -> item.optInt("endprice")));
                break;
            case "6": // 最新
                found.sort(Comparator.comparing((JSONObject item) -> item.optString("created_at")).reversed());
                break;
        }
        return found;
    }

    private static boolean matches(StubServer.Req req, JSONObject item, String field) {
        return req.get(field).isEmpty() || req.get(field).equals(item.optString(field));
    }

    /** The page the request asks for (1 when it names none), PAGE_SIZE goods a page. */
    private static JSONArray page(List<JSONObject> goods, StubServer.Req req) {
        int page = req.get("page").isEmpty() ? 1 : Integer.parseInt(req.get("page"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < goods.size() && i < page * PAGE_SIZE; i++) {
            list.put(goods.get(i));
        }
        return list;
    }

    private static JSONObject find(String tbId, int platform) throws Exception {
        for (JSONObject item : each(StubServer.state.getJSONObject("shop").getJSONArray("goods"))) {
            if (item.getString("tb_id").equals(tbId) && item.getInt("is_pdd") == platform) {
                return item;
            }
        }
        return null;
    }

    /** The objects of the array, for a for-each (Android's JSONArray is not Iterable). */
    private static List<JSONObject> each(JSONArray array) throws Exception {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    /** The user's links for one goods: buy url, share link, app and WeChat urls, Taobao password, invite url. */
    private static JSONObject share(StubServer.Req req, int platform) throws Exception {
        JSONObject user = ShopApi.user(req);
        if (user == null) {
            return ShopApi.fail(1004, "请先登录");
        }
        JSONObject item = find(req.get("tb_id"), platform);
        if (item == null) {
            return ShopApi.fail(404, "商品不存在");
        }
        String id = item.getString("tb_id"), code = user.getString("invitecode");
        String buy = "https://shop.example/buy/" + AREAS.get(platform) + "/" + id + "?u=" + code;
        String shareLink = "https://shop.example/s/" + id + "/" + code;
        JSONObject reply = new JSONObject().put("invite_url", user.getString("invite_url"))
                .put("share_content", item.optString("share_content")).put("expect", item.getInt("expect"));
        if (platform == 0) {
            return ShopApi.ok(reply.put("url", buy).put("share_link", shareLink)
                    .put("shibboleth_info", "复制这条信息￥" + id + code + "￥，打开手机淘宝领券下单"));
        }
        String[] schemes = {"", "pinduoduo", "", "vipshop", "suning"};
        return ShopApi.ok(reply.put("url", shareLink).put("wx_url", buy)
                .put("app_url", platform == 2 ? buy : schemes[platform] + "://goods?id=" + id));
    }
}
