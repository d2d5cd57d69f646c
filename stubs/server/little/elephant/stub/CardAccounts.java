package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in backend, not the real one: the card accounts: login, registration, SMS codes, passwords, for {@link CardApi}. */
final class CardAccounts {

    /** The WeChat app id the app registers (MainApplication). */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private CardAccounts() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        JSONObject card = StubServer.state.getJSONObject("card");
        JSONObject user = user(card, req.get("userPhone"));
        switch (name) {
            case "appLogn":
                if (user == null || !user.getString("pwd").equals(req.get("pwd"))) {
                    return CardApi.fail("手机号或密码错误");
                }
                return CardApi.ok(login(user));
            case "checkPhoneNum":
                return CardApi.ok(new JSONObject().put("state", user != null ? "200" : "201"));
            case "sendPhoneCode":
                StubServer.sendCode(req.get("userPhone"));
                return CardApi.ok("");
            case "appRegister":
                if (user != null) {
                    return CardApi.fail("手机号已注册");
                }
                if (!req.get("smsCode").equals(StubServer.lastCode(req.get("userPhone")))) {
                    return CardApi.fail("验证码错误");
                }
                JSONArray users = card.getJSONArray("users");
                user = new JSONObject().put("id", String.valueOf(users.length() + 1)).put("userPhone", req.get("userPhone"))
                        .put("pwd", req.get("pwd")).put("iccids", new JSONArray());
                users.put(user);
                return CardApi.ok("");
            case "appForgetPwd":
                if (user == null) {
                    return CardApi.fail("手机号未注册");
                }
                if (!req.get("smsCode").equals(StubServer.lastCode(req.get("userPhone")))) {
                    return CardApi.fail("验证码错误");
                }
                user.put("pwd", req.get("pwd"));
                return CardApi.ok("");
            case "appPayIdCard":
                return payIdCard(card, req);
            default:
                return null;
        }
    }

    /** The user with that phone, or null. */
    static JSONObject user(JSONObject card, String phone) throws Exception {
        JSONArray users = card.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userPhone").equals(phone)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** What the login hands the app: the account and its cards, the default one (else the first) marked "1". */
    private static JSONObject login(JSONObject user) throws Exception {
        JSONArray iccids = user.getJSONArray("iccids");
        String simDefault = user.optString("simDefault", iccids.optString(0));
        JSONArray iccidList = new JSONArray();
        for (int i = 0; i < iccids.length(); i++) {
            iccidList.put(new JSONObject().put("iccid", iccids.getString(i)).put("simDefault", iccids.getString(i).equals(simDefault) ? "1" : "0"));
        }
        return new JSONObject().put("id", user.getString("id")).put("userPhone", user.getString("userPhone"))
                .put("pwd", user.getString("pwd")).put("iccidList", iccidList);
    }

    /** The real-name fee: a new unpaid order for a known card, with the WeChat pay request fields. */
    private static JSONObject payIdCard(JSONObject card, StubServer.Req req) throws Exception {
        JSONArray cards = card.getJSONArray("cards");
        boolean known = false;
        for (int i = 0; i < cards.length(); i++) {
            known |= cards.getJSONObject(i).getString("iccid").equals(req.get("iccid"));
        }
        if (!known) {
            return CardApi.fail("卡号不存在");
        }
        JSONArray orders = card.optJSONArray("idCardOrders");
        if (orders == null) {
            card.put("idCardOrders", orders = new JSONArray());
        }
        String orderNo = "IC" + System.currentTimeMillis() + orders.length();
        orders.put(new JSONObject().put("orderNo", orderNo).put("iccid", req.get("iccid")).put("payType", req.get("payType")).put("state", "0"));
        return CardApi.ok(new JSONObject().put("orderNo", orderNo).put("param", payParam("wx" + orderNo)));
    }

    /** WeChat pay request fields for a prepay id, signed with an MD5 of the others. */
    static JSONObject payParam(String prepayId) throws Exception {
        JSONObject param = new JSONObject().put("appid", WX_APP_ID).put("partnerid", "1900000109").put("prepayid", prepayId)
                .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(param.toString().getBytes(StandardCharsets.UTF_8));
        return param.put("sign", String.format("%032X", new BigInteger(1, md5)));
    }
}
