package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in backend, not the real one: the shop's users: login, registration, SMS codes, binding, profile, money, orders, for {@link ShopApi}. */
final class ShopUsers {

    /** Rows a page of incomelist, orderlist and settlementlist. */
    private static final int PAGE = 10;
    /** The fields a user reply carries: those NetUtils.storeUserInfo keeps (never pwd). */
    private static final String[] FIELDS = {"uid", "nickname", "mobile", "wx_bind", "balance", "total", "sons_num", "level",
            "alipay", "realname", "avatar", "accesstoken", "current_month_estimate", "last_month_estimate", "today_estimate",
            "invitecode", "invite_url", "invite_title", "invite_desc", "invite_pics"};
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy年MM月").withZone(ZoneId.of("Asia/Shanghai"));

    private ShopUsers() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        if (!name.startsWith("user/")) {
            return null;
        }
        JSONObject shop = StubServer.state.getJSONObject("shop");
        JSONArray users = shop.getJSONArray("users");
        JSONObject user = ShopApi.user(req);
        String mobile = req.get("mobile");
        switch (name) {
            case "user/login": {
                JSONObject found = find(users, "mobile", mobile);
                return found == null || !found.optString("pwd").equals(req.get("pwd")) ? ShopApi.fail(400, "手机号或密码错误") : login(found);
            }
            case "user/sendauthcode": {
                // Reasons: 0 register, 1 reset password, 2 bind Alipay, 3 bind mobile.
                String reason = req.get("reason");
                boolean known = find(users, "mobile", mobile) != null;
                if (mobile.length() != 11) {
                    return ShopApi.fail(400, "手机号不正确");
                } else if ((reason.equals("2") || reason.equals("3")) && user == null) {
                    return ShopApi.fail(1004, "请先登录");
                } else if (known && (reason.equals("0") || reason.equals("3"))) {
                    return ShopApi.fail(400, "该手机号已注册");
                } else if (!known && reason.equals("1")) {
                    return ShopApi.fail(400, "该手机号未注册");
                }
                StubServer.sendCode(mobile);
                return ShopApi.ok(new JSONObject());
            }
            case "user/register": {
                JSONObject inviter = find(users, "invitecode", req.get("invite"));
                if (find(users, "mobile", mobile) != null) {
                    return ShopApi.fail(400, "该手机号已注册");
                } else if (!codeOk(mobile, req)) {
                    return ShopApi.fail(400, "验证码错误");
                } else if (inviter == null && !req.get("invite").isEmpty()) {
                    return ShopApi.fail(400, "邀请码不存在");
                }
                JSONObject created = create(users).put("mobile", mobile).put("pwd", req.get("pwd")).put("nickname", "用户" + mobile.substring(7));
                if (inviter != null) {
                    created.put("parent", inviter.getString("uid"));
                    inviter.put("sons_num", inviter.optInt("sons_num") + 1);
                }
                return login(created);
            }
            case "user/resetpwd": {
                JSONObject found = find(users, "mobile", mobile);
                if (found == null || !codeOk(mobile, req)) {
                    return ShopApi.fail(400, found == null ? "该手机号未注册" : "验证码错误");
                }
                return login(found.put("pwd", req.get("pwd")));
            }
            case "user/wxlogin2": {
                JSONObject found = find(users, "unionid", req.get("unionid"));
                if (found == null) {
                    found = create(users).put("unionid", req.get("unionid")).put("nickname", req.get("name")).put("avatar", req.get("avatar")).put("wx_bind", "1");
                }
                return login(found);
            }
        }
        if (user == null) {
            return ShopApi.fail(1004, "请先登录");
        }
        String uid = user.getString("uid");
        int page = Math.max(1, number(req, "page"));
        switch (name) {
            case "user/info":
                return reply(user);
            case "user/bindmobile":
                if (find(users, "mobile", mobile) != null) {
                    return ShopApi.fail(400, "该手机号已注册");
                }
                return codeOk(mobile, req) ? reply(user.put("mobile", mobile)) : ShopApi.fail(400, "验证码错误");
            case "user/bindalipay":
                if (!codeOk(user.optString("mobile"), req)) {
                    return ShopApi.fail(400, "验证码错误");
                }
                return reply(user.put("alipay", req.get("alipay")).put("realname", req.get("realname")));
            case "user/profit": {
                JSONObject profit = new JSONObject();
                for (String key : new String[]{"current_month_estimate", "last_month_estimate", "today_estimate", "yesterday_estimate", "today_payment_nums", "yesterday_payment_nums"}) {
                    profit.put(key, user.optInt(key));
                }
                int will = 0;
                for (JSONObject order : orders(shop, uid, 1)) {
                    will += order.optInt("expect");
                }
                return ShopApi.ok(profit.put("will_income", will));
            }
            case "user/orderlist":
                return ShopApi.ok(new JSONObject().put("list", new JSONArray(page(orders(shop, uid, number(req, "type")), page))));
            case "user/incomelist": {
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; i < shop.getJSONArray("income").length(); i++) {
                    if (uid.equals(shop.getJSONArray("income").getJSONObject(i).optString("uid"))) {
                        rows.add(shop.getJSONArray("income").getJSONObject(i));
                    }
                }
                rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("created_at")).reversed());
                return ShopApi.ok(new JSONObject().put("list", new JSONArray(page(rows, page))));
            }
            case "user/settlementlist": {
                // Settled orders, newest settlement first, one page of them grouped by settlement
                // month; a group's total is that of all the user's settled orders in its month.
                List<JSONObject> rows = orders(shop, uid, 2);
                rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("settlement_at")).reversed());
                Map<String, Integer> totals = new HashMap<>();
                for (JSONObject row : rows) {
                    totals.merge(month(row), row.optInt("expect"), Integer::sum);
                }
                JSONArray data = new JSONArray();
                JSONObject group = null;
                for (JSONObject row : page(rows, page)) {
                    String title = month(row);
                    if (group == null || !group.getString("title").equals(title)) {
                        group = new JSONObject().put("title", title).put("total", totals.get(title)).put("list", new JSONArray());
                        data.put(group);
                    }
                    group.getJSONArray("list").put(row);
                }
                return ShopApi.ok(new JSONObject().put("data", data));
            }
            case "user/withdraw": {
                int amount = number(req, "amount");
                int min = shop.getJSONObject("config").optInt("withdraw_min");
                if (amount < min || amount <= 0) {
                    return ShopApi.fail(400, "最低提现" + min / 100 + "元");
                } else if (amount > user.optInt("balance")) {
                    return ShopApi.fail(400, "余额不足");
                }
                shop.getJSONArray("income").put(new JSONObject().put("uid", uid).put("note", "提现到支付宝").put("type", 2)
                        .put("amount", amount).put("created_at", System.currentTimeMillis() / 1000));
                return reply(user.put("balance", user.optInt("balance") - amount));
            }
            default:
                return null;
        }
    }

    /** The first user whose field holds the value; null for an empty value. */
    private static JSONObject find(JSONArray users, String field, String value) throws Exception {
        for (int i = 0; i < users.length() && !value.isEmpty(); i++) {
            if (value.equals(users.getJSONObject(i).optString(field))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the request's code is the newest one sent to the mobile. */
    private static boolean codeOk(String mobile, StubServer.Req req) {
        return req.get("code").equals(StubServer.lastCode(mobile));
    }

    /** A new user with the next uid and its invite code, added to the users. */
    private static JSONObject create(JSONArray users) throws Exception {
        int uid = 10000;
        for (int i = 0; i < users.length(); i++) {
            uid = Math.max(uid, users.getJSONObject(i).optInt("uid"));
        }
        JSONObject user = new JSONObject().put("uid", String.valueOf(uid + 1)).put("invitecode", "XX" + (uid + 1));
        users.put(user);
        return user;
    }

    /** Gives the user a new token and replies the user. */
    private static JSONObject login(JSONObject user) throws Exception {
        return reply(user.put("accesstoken", UUID.randomUUID().toString()));
    }

    private static JSONObject reply(JSONObject user) throws Exception {
        JSONObject reply = new JSONObject();
        for (String field : FIELDS) {
            reply.put(field, user.opt(field));
        }
        return ShopApi.ok(reply);
    }

    /**
     * The user's orders, own and of their apprentices (parent) and theirs (grandpa), of one type:
     * 0 all, 1 paid, 2 settled, -1 invalid; newest first.
     */
    private static List<JSONObject> orders(JSONObject shop, String uid, int type) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray orders = shop.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            int kind = order.optInt("order_status") == -1 ? -1 : order.optInt("settlement_status") == 1 ? 2 : 1;
            if ((type == 0 || type == kind) && (uid.equals(order.optString("uid")) || uid.equals(order.optString("parent")) || uid.equals(order.optString("grandpa")))) {
                rows.add(order);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("order_created_at")).reversed());
        return rows;
    }

    private static int number(StubServer.Req req, String name) {
        return req.get(name).isEmpty() ? 0 : Integer.parseInt(req.get(name));
    }

    /** The settlement month of an order, as its group's title. */
    private static String month(JSONObject row) {
        return MONTH.format(Instant.ofEpochSecond(row.optLong("settlement_at")));
    }

    private static List<JSONObject> page(List<JSONObject> rows, int page) {
        return rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
    }
}
