package little.elephant.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Stand-in backend, not the real one: the cards: detail, notices, balance, trade password, top-ups, packages, orders, records, card change, real name, for {@link CardApi}. */
final class CardServices {

    /** MainApplication's WeChat app id; the stand-in merchant number. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000109";
    /** The endpoints below that work on one card, named by the request's iccid (oldIccid for the card change). */
    private static final List<String> BY_CARD = Arrays.asList("getUrlCheckNotice", "getNoticeList", "getUrlCheckSimDetail",
            "stateRateFlow", "stateRateFlowInfo", "getQuerySysUserAccount", "openTradeAccount", "setResetPaypass", "doInvestOrderList",
            "getbindSoldPkgList", "appPayMeal", "appUniorderPayMeal", "payMealChangeState", "getInvestOrderList", "getPkgOrderList",
            "getSysUserAccountFlowList", "getapplyChangeSimInfo", "getapplyChangeSimAdd", "setWxAuthList", "setWxAuthInfo");

    private CardServices() {
    }

    /** The reply to the endpoint name, or null when it is not one of these. */
    static JSONObject handle(String name, StubServer.Req req) throws Exception {
        JSONObject card = StubServer.state.getJSONObject("card");
        JSONObject sim = find(card.getJSONArray("cards"), "iccid", req.get(name.startsWith("getapplyChangeSim") ? "oldIccid" : "iccid"));
        switch (name) {
            case "getChecIccidCard":
                // state is text, the way InputIccidCardActivity compares it; no url once the card has a real-name record
                return CardApi.ok(sim == null ? new JSONObject().put("state", "404").put("url", "")
                        : new JSONObject().put("state", "200").put("url", sim.has("realName") ? "" : sim.getString("realNameUrl")));
            case "getbindPhoneList": {
                JSONObject user = find(card.getJSONArray("users"), "userPhone", req.get("userPhone"));
                if (user == null) {
                    return CardApi.fail("用户不存在");
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < user.getJSONArray("iccids").length(); i++) {
                    list.put(new JSONObject().put("iccid", user.getJSONArray("iccids").getString(i)));
                }
                return CardApi.ok(list);
            }
            case "bindToPhone": {
                JSONObject user = find(card.getJSONArray("users"), "userPhone", req.get("phone"));
                if (user == null || sim == null) {
                    return CardApi.fail(user == null ? "请先登录" : "你输入的卡不存在");
                }
                for (int i = 0; i < user.getJSONArray("iccids").length(); i++) {
                    if (user.getJSONArray("iccids").getString(i).equals(req.get("iccid"))) {
                        return CardApi.fail("该卡已绑定");
                    }
                }
                user.getJSONArray("iccids").put(req.get("iccid"));
                return CardApi.ok("");
            }
            case "getbindUniorderList":
                return CardApi.ok(card.getJSONArray("amounts"));
        }
        if (sim == null) {
            return BY_CARD.contains(name) ? CardApi.fail("你输入的卡不存在") : null;
        }
        JSONObject account = sim.optJSONObject("account");
        switch (name) {
            case "getUrlCheckNotice":
                return CardApi.ok(new JSONObject().put("title", sim.getJSONArray("notices").length() == 0 ? "暂无通知"
                        : sim.getJSONArray("notices").getJSONObject(0).getString("title")));
            case "getNoticeList":
                return CardApi.ok(sim.getJSONArray("notices"));
            case "getUrlCheckSimDetail":
                return CardApi.ok(new JSONObject().put("iccid", sim.getString("iccid"))
                        .put("supplierTypeCode", sim.getString("supplierTypeCode")).put("supplierTypeName", sim.getString("supplierTypeName"))
                        .put("alias", sim.getString("alias")).put("flowRate", sim.getInt("flowRate")).put("usedFlowRate", sim.getInt("usedFlowRate"))
                        .put("cardStateName", sim.getString("cardStateName")).put("simPackageList", sim.getJSONArray("packages")));
            case "stateRateFlow":
                return CardApi.ok(new JSONObject().put("iccid", sim.getString("iccid")).put("cardStateName", sim.getString("cardStateName")));
            case "stateRateFlowInfo":
                return CardApi.ok(new JSONObject().put("flowRate", sim.getInt("flowRate")).put("usedFlowRate", sim.getInt("usedFlowRate"))
                        .put("leftFlowRate", sim.getInt("flowRate") - sim.getInt("usedFlowRate")));
            case "getQuerySysUserAccount":
                // "" while the card has no trade account
                return CardApi.ok(account == null ? "" : new JSONObject().put("iccid", sim.getString("iccid")).put("amount", account.getInt("amount")));
            case "openTradeAccount":
                if (!req.get("payPass").matches("\\d{6}")) {
                    return CardApi.fail("交易密码须为6位数字");
                }
                // a new account starts empty; an existing one (forgotten password) keeps its balance
                sim.put("account", new JSONObject().put("payPass", req.get("payPass")).put("amount", account == null ? 0 : account.getInt("amount")));
                return CardApi.ok("");
            case "setResetPaypass":
                if (account == null || !account.getString("payPass").equals(req.get("paypassOld"))) {
                    return CardApi.fail("原交易密码错误");
                }
                if (!req.get("paypass").matches("\\d{6}")) {
                    return CardApi.fail("交易密码须为6位数字");
                }
                account.put("payPass", req.get("paypass"));
                return CardApi.ok("");
            case "doInvestOrderList": {
                if (account == null || !account.getString("payPass").equals(req.get("payPass"))) {
                    return CardApi.fail(account == null ? "请先设置交易密码" : "交易密码错误");
                }
                int amount = Integer.parseInt(req.get("amount"));
                if (amount <= 0) {
                    return CardApi.fail("充值金额有误");
                }
                // the gift of the preset amount (in yuan) that matches, in fen
                JSONObject preset = find(card.getJSONArray("amounts"), "amount", String.valueOf(amount / 100));
                JSONObject order = new JSONObject().put("orderNo", "T" + serial(card)).put("amount", amount)
                        .put("giftBalance", preset == null || amount % 100 != 0 ? 0 : preset.getInt("giftBalance") * 100)
                        .put("createTime", now()).put("payState", "0");
                sim.getJSONArray("investOrders").put(order);
                return CardApi.ok(payReq(order.getString("orderNo")));
            }
            case "getbindSoldPkgList":
                return CardApi.ok(new JSONObject().put("isAdmin", "0").put("list", card.getJSONArray("soldPackages")));
            case "appPayMeal":
            case "appUniorderPayMeal": {
                JSONObject sold = find(card.getJSONArray("soldPackages"), "id", req.get("soldPackageId"));
                if (sold == null) {
                    return CardApi.fail("套餐不存在");
                }
                boolean balance = name.equals("appUniorderPayMeal");
                if (balance && (account == null || !account.getString("payPass").equals(req.get("payPass")))) {
                    return CardApi.fail(account == null ? "请先设置交易密码" : "交易密码错误");
                }
                if (balance && account.getInt("amount") < sold.getInt("salePrice")) {
                    return CardApi.fail("余额不足");
                }
                boolean next = req.get("isNextMonth").equals("1") && !sold.getString("type").equals("11");
                JSONObject order = new JSONObject().put("orderNo", "P" + serial(card)).put("soldPackageId", sold.getString("id"))
                        .put("packageName", sold.getString("packageName")).put("price", sold.getInt("salePrice"))
                        .put("isNextMonth", next ? "1" : "0").put("isNextMonthName", next ? "次月生效" : "本月生效")
                        .put("investTypeName", balance ? "余额支付" : "微信支付").put("createTime", now()).put("payState", "0");
                sim.getJSONArray("pkgOrders").put(order);
                return CardApi.ok(balance ? new JSONObject().put("id", order.getString("orderNo")) : payReq(order.getString("orderNo")));
            }
            case "payMealChangeState": {
                JSONObject order = find(sim.getJSONArray("pkgOrders"), "orderNo", req.get("orderNo"));
                if (account == null || !account.getString("payPass").equals(req.get("payPass"))) {
                    return CardApi.fail("交易密码错误");
                }
                if (order == null || !order.getString("payState").equals("0") || account.getInt("amount") < order.getInt("price")) {
                    return CardApi.fail(order == null || !order.getString("payState").equals("0") ? "订单不存在或已支付" : "余额不足");
                }
                // paid from the balance: the money leaves the account, the package joins the card
                account.put("amount", account.getInt("amount") - order.getInt("price"));
                order.put("payState", "1");
                sim.getJSONArray("flows").put(new JSONObject().put("orderNo", order.getString("orderNo")).put("flowType", 2)
                        .put("amount", order.getInt("price")).put("createTime", now()));
                Calendar end = Calendar.getInstance();
                end.add(Calendar.MONTH, order.getString("isNextMonth").equals("1") ? 1 : 0);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                sim.getJSONArray("packages").put(new JSONObject().put("packageName", order.getString("packageName"))
                        .put("endTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime())));
                return CardApi.ok("");
            }
            case "getInvestOrderList":
                return CardApi.ok(newestFirst(sim.getJSONArray("investOrders")));
            case "getPkgOrderList":
                return CardApi.ok(new JSONObject().put("resultList", newestFirst(sim.getJSONArray("pkgOrders"))));
            case "getSysUserAccountFlowList":
                return CardApi.ok(newestFirst(sim.getJSONArray("flows")));
            case "getapplyChangeSimInfo": {
                // no application yet: the same fields, blank, with an empty id
                JSONObject apply = sim.optJSONObject("changeApply");
                return CardApi.ok(apply != null ? apply : new JSONObject().put("id", "").put("oldIccid", sim.getString("iccid"))
                        .put("disposeState", "").put("disposeStateName", "").put("takeNickname", "").put("takePhone", "")
                        .put("pcaAddress", "").put("takeAddress", "").put("changeCmccSimName", "").put("changeCmccSim", ""));
            }
            case "getapplyChangeSimAdd": {
                for (String field : new String[]{"takeNickname", "takePhone", "pcaAddress", "takeAddress", "changeCmccSimName"}) {
                    if (req.get(field).trim().isEmpty()) {
                        return CardApi.fail("请填写完整的换卡信息");
                    }
                }
                JSONObject old = sim.optJSONObject("changeApply");
                JSONObject apply = new JSONObject().put("id", old != null ? old.getString("id") : "A" + serial(card))
                        .put("oldIccid", sim.getString("iccid")).put("disposeState", "0").put("disposeStateName", "待审核")
                        .put("changeCmccSim", req.get("changeCmccSim")).put("equipment", req.get("equipment"));
                for (String field : new String[]{"takeNickname", "takePhone", "pcaAddress", "takeAddress", "changeCmccSimName"}) {
                    apply.put(field, req.get(field));
                }
                sim.put("changeApply", apply);
                return CardApi.ok(new JSONObject().put("id", apply.getString("id")));
            }
            case "setWxAuthList": {
                JSONObject real = sim.optJSONObject("realName");
                return CardApi.ok(new JSONObject().put("nickname", real == null ? "" : real.getString("nickname"))
                        .put("phone", real == null ? "" : real.getString("phone")).put("cardCode", real == null ? "" : real.getString("cardCode")));
            }
            case "setWxAuthInfo": {
                // multipart: three photos and the fields; the reply is read raw, {code, message}
                JSONObject real = new JSONObject();
                for (String file : new String[]{"frontUrl", "backUrl", "handUrl"}) {
                    if (!req.files.containsKey(file) || req.files.get(file).length == 0) {
                        return CardApi.fail("请上传身份证照片");
                    }
                    real.put(file, Base64.getEncoder().encodeToString(req.files.get(file)));
                }
                for (String field : new String[]{"nickname", "phone", "cardCode"}) {
                    if (req.get(field).trim().isEmpty()) {
                        return CardApi.fail("请填写完整的实名信息");
                    }
                    real.put(field, req.get(field));
                }
                sim.put("realName", real);
                return CardApi.ok("");
            }
            default:
                return null;
        }
    }

    /** The first entry whose field, as text, equals the value; null when none does. */
    static JSONObject find(JSONArray array, String field, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).get(field).toString().equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray newestFirst(JSONArray array) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = array.length() - 1; i >= 0; i--) {
            list.put(array.get(i));
        }
        return list;
    }

    /** The next order number of the card API. */
    private static int serial(JSONObject card) throws Exception {
        card.put("orderSerial", card.getInt("orderSerial") + 1);
        return card.getInt("orderSerial");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The WeChat pay request for an order: prepay id from the order, MD5 sign over the sorted fields. */
    private static JSONObject payReq(String orderNo) throws Exception {
        JSONObject pay = new JSONObject().put("appid", WX_APP_ID).put("noncestr", Integer.toHexString(orderNo.hashCode()))
                .put("package", "Sign=WXPay").put("partnerid", WX_PARTNER_ID).put("prepayid", "wx" + orderNo)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's v2 signing appends "&key=" and the merchant's API key to this sorted string
        // before the MD5. This stub hashes the sorted fields alone, with no key.
        String text = "appid=" + pay.getString("appid") + "&noncestr=" + pay.getString("noncestr") + "&package=" + pay.getString("package")
                + "&partnerid=" + pay.getString("partnerid") + "&prepayid=" + pay.getString("prepayid") + "&timestamp=" + pay.getString("timestamp");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sign.append(String.format("%02X", b & 0xff));
        }
        return pay.put("sign", sign.toString());
    }
}
