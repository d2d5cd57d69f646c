/*
 * Robolectric tests for the card top-up, trade-password and package-purchase screens, run against
 * the in-process StubServer. After each action they read back the JSON the server keeps for each
 * card. After the reset in seed, CARD1 has a trade account with payPass 123456 and a balance of
 * 5000 cents, and CARD2 has no account. Tests drive the screens through AppRun and CardUser. They
 * then use card() to check what the backend stored, such as orders, balances and packages, rather
 * than only what the screen shows.
 */
package little.elephant.IccidCard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import little.elephant.AppRun;
import little.elephant.PublicDataFuction.SerializableMap;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.IccidCard.CardUser.CARD1;
import static little.elephant.IccidCard.CardUser.CARD2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up, setting and changing the trade password, buying a package, and the records. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    @Before
    public void seed() {
        StubServer.start();
        // Reset comes after start so every test begins from the same seeded cards. Counts such as
        // CARD1 having one invest order and one package before the test depend on this.
        StubServer.reset();
    }

    @Test
    public void topUpWithoutTradeAccountAsksForOne() throws Exception {
        // CARD2 has no trade account, so the top-up flow must stop at a prompt instead of opening
        // the password screen.
        CardUser.login(CARD2);
        InputMoneyActivity money = AppRun.open(InputMoneyActivity.class, new Intent());
        // The grid tiles show the bonus. A ¥50 top-up is credited as ¥55.0, which matches the
        // 500-cent giftBalance checked in the next test.
        assertTrue(AppRun.texts(money).containsAll(Arrays.asList("充值¥50", "到账¥55.0")));

        ((GridView) money.findViewById(R.id.mGridview)).performItemClick(null, 1, 1);
        // bt_temp0 submits the chosen amount. For CARD2 this shows the dialog asserted next.
        AppRun.click(money.findViewById(R.id.bt_temp0));
        assertTrue(AppRun.texts(money).contains("请先设置交易密码"));
        // Picking the dialog's first item is what starts InitTradeKeyActivity, read back on the
        // next line.
        CardUser.chooseItem(0);

        assertEquals(InitTradeKeyActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topUpCreatesAnUnpaidOrderWithTheTradePassword() throws Exception {
        CardUser.login(CARD1);
        InputMoneyActivity money = AppRun.open(InputMoneyActivity.class, new Intent());
        ((GridView) money.findViewById(R.id.mGridview)).performItemClick(null, 1, 1);
        AppRun.click(money.findViewById(R.id.bt_temp0));
        // follow returns the activity the top-up screen started, here the password keypad.
        InputKeyActivity key = (InputKeyActivity) AppRun.follow(money);

        CardUser.type(key, "1234567");

        // CARD1 is seeded with one invest order, so the new order is the second entry, at index 1.
        assertEquals(2, card(CARD1).getJSONArray("investOrders").length());
        JSONObject order = card(CARD1).getJSONArray("investOrders").getJSONObject(1);
        // Amounts are stored in cents. The tile at position 1 is ¥50, giving 5000, and its ¥5
        // bonus gives giftBalance 500.
        assertEquals(5000, order.getInt("amount"));
        assertEquals(500, order.getInt("giftBalance"));
        // payState "0" marks the order unpaid. So the account balance on the next line stays at
        // the seeded 5000.
        assertEquals("0", order.getString("payState"));
        assertEquals(5000, card(CARD1).getJSONObject("account").getInt("amount"));
    }

    @Test
    public void topUpAmountIsSentInWholeCents() throws Exception {
        CardUser.login(CARD1);
        // Amounts arrive as strings in the intent. "1.05" must become exactly 105 cents and
        // "100000" must become 10000000, with no rounding drift.
        CardUser.type(AppRun.open(InputKeyActivity.class, new Intent().putExtra("amount", "1.05")), "123456");
        CardUser.type(AppRun.open(InputKeyActivity.class, new Intent().putExtra("amount", "100000")), "123456");
        assertEquals(105, card(CARD1).getJSONArray("investOrders").getJSONObject(1).getInt("amount"));
        assertEquals(10000000, card(CARD1).getJSONArray("investOrders").getJSONObject(2).getInt("amount"));

        // "." cannot be parsed as an amount. The keypad screen finishes at once and shows a toast
        // instead of creating an order.
        InputKeyActivity key = AppRun.open(InputKeyActivity.class, new Intent().putExtra("amount", "."));
        assertTrue(key.isFinishing());
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tradePasswordIsSetOnlyWhenBothEntriesMatch() throws Exception {
        CardUser.login(CARD2);
        InitTradeKeyActivity init = AppRun.open(InitTradeKeyActivity.class, new Intent());
        CardUser.type(init, "123456");
        // relative_temp1 moves entry to the confirmation field. The first six digits are the
        // password, and the next six are the repeat.
        AppRun.click(init.findViewById(R.id.relative_temp1));
        CardUser.type(init, "123450");
        // 123456 and 123450 differ, so submitting shows the mismatch dialog and no account is
        // created on the card.
        AppRun.click(init.findViewById(R.id.bt_temp9));
        assertTrue(AppRun.texts(init).contains("两次输入的交易密码不合规"));
        assertFalse(card(CARD2).has("account"));
        CardUser.chooseItem(0);

        // bt_temp21 removes the last typed digit. Typing 6 afterwards turns the confirmation
        // 123450 into 123456, which matches.
        AppRun.click(init.findViewById(R.id.bt_temp21));
        CardUser.type(init, "6");
        AppRun.click(init.findViewById(R.id.bt_temp9));

        assertTrue(AppRun.texts(init).contains("设置成功"));
        assertEquals("123456", card(CARD2).getJSONObject("account").getString("payPass"));
        // A newly set trade account starts with a zero balance.
        assertEquals(0, card(CARD2).getJSONObject("account").getInt("amount"));
    }

    @Test
    public void tradePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        CardUser.login(CARD1);
        ModifyKeyActivity modify = AppRun.open(ModifyKeyActivity.class, new Intent());
        ((EditText) modify.findViewById(R.id.edit_temp0)).setText("654321");
        ((EditText) modify.findViewById(R.id.edit_temp1)).setText("888888");
        ((EditText) modify.findViewById(R.id.edit_temp2)).setText("888888");
        // A wrong old password is rejected with a toast, and the stored payPass stays 123456.
        AppRun.click(modify.findViewById(R.id.bt_temp0));
        assertEquals("原交易密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", card(CARD1).getJSONObject("account").getString("payPass"));

        ((EditText) modify.findViewById(R.id.edit_temp0)).setText("123456");
        // Only the old-password field is corrected. Both new-password fields still hold 888888
        // from before.
        AppRun.click(modify.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(modify).contains("交易密码修改成功"));
        assertEquals("888888", card(CARD1).getJSONObject("account").getString("payPass"));
    }

    @Test
    public void packageBoughtFromBalanceWithTheTradePassword() throws Exception {
        CardUser.login(CARD1);
        BuyMealActivity buy = AppRun.open(BuyMealActivity.class, new Intent());
        // Package prices are shown in yuan. 月享100G at ¥39.0 corresponds to 3900 cents, the amount
        // deducted later.
        assertTrue(AppRun.texts(buy).containsAll(Arrays.asList("加油包10G", "¥10.0", "月享100G", "¥39.0")));
        ((ListView) buy.findViewById(R.id.list_temp0)).performItemClick(null, 2, 2);
        AppRun.click(buy.findViewById(R.id.bt_temp1));
        AppRun.click(buy.findViewById(R.id.bt_temp2));
        // Paying for the package asks for a payment method. The first item, chosen next, is
        // payment from balance.
        assertTrue(AppRun.texts(buy).contains("请选择您的购买方式"));
        CardUser.chooseItem(0);
        InputKeyActivity key = (InputKeyActivity) AppRun.follow(buy);

        // A wrong password must leave the balance at 5000 and create no package order.
        CardUser.type(key, "000000");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, card(CARD1).getJSONObject("account").getInt("amount"));
        assertEquals(0, card(CARD1).getJSONArray("pkgOrders").length());

        // bt_temp19 is tapped before retyping, so the next six digits form a fresh entry rather
        // than extending the rejected one.
        AppRun.click(key.findViewById(R.id.bt_temp19));
        CardUser.type(key, "123456");

        assertTrue(AppRun.texts(key).contains("余额购买成功"));
        // 5000 - 3900 = 1100 cents left after paying for 月享100G from the balance.
        assertEquals(1100, card(CARD1).getJSONObject("account").getInt("amount"));
        // CARD1 is seeded with one package, so the bought one is at index 1.
        JSONObject bought = card(CARD1).getJSONArray("packages").getJSONObject(1);
        assertEquals("月享100G", bought.getString("packageName"));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // endTime must fall in the month one month from now. Calendar.MONTH is zero-based, so 1 is
        // added before formatting it as yyyy-MM-.
        assertTrue(bought.getString("endTime").startsWith(String.format("%d-%02d-", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1)));
        // A balance purchase is recorded as already paid, payState "1".
        assertEquals("1", card(CARD1).getJSONArray("pkgOrders").getJSONObject(0).getString("payState"));
    }

    @Test
    public void packageAboveTheBalanceGoesToWeChat() throws Exception {
        CardUser.login(CARD1);
        BuyMealActivity buy = AppRun.open(BuyMealActivity.class, new Intent());
        ((ListView) buy.findViewById(R.id.list_temp0)).performItemClick(null, 3, 3);
        AppRun.click(buy.findViewById(R.id.bt_temp2));

        JSONObject order = card(CARD1).getJSONArray("pkgOrders").getJSONObject(0);
        assertEquals("月享300G", order.getString("packageName"));
        assertEquals("微信支付", order.getString("investTypeName"));
        assertEquals("0", order.getString("payState"));
        // An unpaid WeChat order leaves the balance untouched.
        assertEquals(5000, card(CARD1).getJSONObject("account").getInt("amount"));
    }

    @Test
    public void recordsShowTopUpsPackageOrdersAndAccountFlow() throws Exception {
        CardUser.login(CARD1);
        // A ¥50 top-up with the right password creates invest order T1002 next to the seeded
        // T1001.
        CardUser.type(AppRun.open(InputKeyActivity.class, new Intent().putExtra("amount", "50")), "123456");
        HashMap meal = new HashMap();
        meal.put("id", "12");
        // salePrice is given in cents, 3900 for ¥39.0. payType 1 selects the balance path, which
        // creates package order P1003.
        meal.put("salePrice", "3900");
        meal.put("isAdmin", "0");
        meal.put("isNextMonth", "0");
        SerializableMap mealMap = new SerializableMap();
        mealMap.setHashMap(meal);
        Bundle extras = new Bundle();
        extras.putSerializable("mealMap", mealMap);
        CardUser.type(AppRun.open(InputKeyActivity.class, new Intent().putExtras(extras).putExtra("payType", 1)), "123456");

        InputMoneyRecordActivity records = AppRun.open(InputMoneyRecordActivity.class, new Intent());
        assertTrue(AppRun.texts(records).containsAll(Arrays.asList("付款单号:T1002", "付款金额: -¥50.0", "赠送金额: +¥5.0", "付款单号:T1001")));
        AppRun.click(records.findViewById(R.id.bt_temp1));
        // bt_temp1 switches the record list to package orders. bt_temp2, tapped next, switches it
        // to the account flow, which lists entries for both P1003 and the seeded T1001.
        assertTrue(AppRun.texts(records).containsAll(Arrays.asList("月享100G", "¥39.0", "关联单号:P1003", "生效时间:本月生效", "套餐类型:余额支付")));
        AppRun.click(records.findViewById(R.id.bt_temp2));
        assertTrue(AppRun.texts(records).containsAll(Arrays.asList("关联单号:P1003", "变动类型:流量订购-出帐", "变动金额:- ¥39.0",
                "关联单号:T1001", "变动类型:余额充值-入帐", "变动金额:+ ¥50.0")));
    }

    /**
     * Scans the stub's card list for a matching iccid. It returns null when no card matches, so a
     * chained getJSONObject would then throw NullPointerException.
     */
    private static JSONObject card(String iccid) throws Exception {
        JSONObject cards = StubServer.state.getJSONObject("card");
        for (int i = 0; i < cards.getJSONArray("cards").length(); i++) {
            if (cards.getJSONArray("cards").getJSONObject(i).getString("iccid").equals(iccid)) {
                return cards.getJSONArray("cards").getJSONObject(i);
            }
        }
        return null;
    }
}
