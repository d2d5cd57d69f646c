/*
 * Checks the money screens for user 10001, signed in before each test after ShopSession.fresh.
 * Balances in the stub and in the stored prefs are hundredths of the shown yuan amount: 6600 shows
 * as "¥ 66". Withdrawing 20 takes 2000 off, leaving 3000, so the seeded balance is 5000. Several
 * tests edit the stub user record before or during a screen, so the screen's next request sees the
 * new values. The list tests drive paging by scrolling and check which page the stub was asked for
 * and that no row repeats.
 */
package little.elephant.DakaShop;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.BindActivity;
import little.elephant.DakaShop.DakaUi.activity.BindAlipayActivity;
import little.elephant.DakaShop.DakaUi.activity.DakaMainActivity;
import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.IncomeActivity;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.DakaShop.DakaUi.activity.SettlementActivity;
import little.elephant.DakaShop.DakaUi.activity.WithdrawalActivity;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.DakaShop.ShopSession.prefs;
import static little.elephant.DakaShop.ShopSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine, earnings, income, settlements and the withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @Before
    public void seed() throws Exception {
        ShopSession.fresh();
        ShopSession.signIn("10001");
    }

    @After
    public void close() {
        AppRun.close();
    }

    @Test
    public void mineRefreshesFromUserInfo() throws Exception {
        // These values are set before the screen opens: 6600 shows as "¥ 66", 800 as "¥ 8", and
        // the raw 6600 is what gets stored.
        ShopSession.user("10001").put("balance", 6600).put("today_estimate", 800);
        DakaMainActivity main = AppRun.open(DakaMainActivity.class, new Intent());
        AppRun.click(main.findViewById(R.id.tab_mine_btn));

        assertTrue(AppRun.texts(main).containsAll(List.of("小象", "¥ 66", "¥ 8")));
        assertEquals(6600, prefs().getInt("balance", 0));
        AppRun.click(main.findViewById(R.id.orders_box));
        assertEquals(OrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earningsShowsTheProfit() {
        EarningsActivity earnings = AppRun.open(EarningsActivity.class, new Intent());

        assertTrue(AppRun.texts(earnings).containsAll(List.of("¥ 50", "¥ 28.25", "¥ 16.89")));
    }

    @Test
    public void withdrawButtonAsksForTheMobileThenAlipay() throws Exception {
        // Each user should reach a different screen: 10003 the mobile binding, 10002
        // BindAlipayActivity, and 10001, with both bound, the withdrawal.
        String[][] cases = {{"10003", BindActivity.class.getName()}, {"10002", BindAlipayActivity.class.getName()}, {"10001", WithdrawalActivity.class.getName()}};
        for (String[] c : cases) {
            ShopSession.signIn(c[0]);
            EarningsActivity earnings = AppRun.open(EarningsActivity.class, new Intent());
            AppRun.click(earnings.findViewById(R.id.mine_withdraw));
            assertEquals(c[1], shadowOf(earnings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withdrawalLowersTheBalance() throws Exception {
        EarningsActivity earnings = AppRun.open(EarningsActivity.class, new Intent());
        AppRun.click(earnings.findViewById(R.id.mine_withdraw));
        Activity withdrawal = AppRun.follow(earnings);
        // "20" is 2000 in stored units, so 5000 drops to 3000 in the stub and in prefs alike.
        type(withdrawal, R.id.amountEt, "20");
        AppRun.click(withdrawal.findViewById(R.id.submit));

        assertTrue(withdrawal.isFinishing());
        assertEquals(3000, ShopSession.user("10001").getInt("balance"));
        assertEquals(3000, prefs().getInt("balance", 0));
    }

    @Test
    public void withdrawalRefusesUnderTheMinimumOrOverTheBalance() throws Exception {
        WithdrawalActivity withdrawal = AppRun.open(WithdrawalActivity.class, new Intent());
        type(withdrawal, R.id.amountEt, "5");
        AppRun.click(withdrawal.findViewById(R.id.submit));
        assertEquals("最低提现10元", ShadowToast.getTextOfLatestToast());
        type(withdrawal, R.id.amountEt, "60");
        AppRun.click(withdrawal.findViewById(R.id.submit));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any withdraw request reaches the stub.
        assertNull(StubServer.lastRequest("user/withdraw"));

        // The balance is lowered after the screen opened, so the refusal must follow the stub's
        // current 1500 rather than the 5000 seen at open.
        ShopSession.user("10001").put("balance", 1500);
        type(withdrawal, R.id.amountEt, "20");
        AppRun.click(withdrawal.findViewById(R.id.submit));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(withdrawal.isFinishing());
        assertEquals(1500, ShopSession.user("10001").getInt("balance"));
    }

    @Test
    public void withdrawalAmountTakesOnePoint() {
        WithdrawalActivity withdrawal = AppRun.open(WithdrawalActivity.class, new Intent());
        EditText amount = withdrawal.findViewById(R.id.amountEt);
        // Text with two points is refused whole, leaving the field empty.
        type(withdrawal, R.id.amountEt, "1.2.3");
        assertEquals("", amount.getText().toString());
        type(withdrawal, R.id.amountEt, "2.5");
        // Appending "5.5" would add a second point, so the field keeps "2.5".
        amount.getText().append("5.5");
        assertEquals("2.5", amount.getText().toString());
    }

    @Test
    public void incomeLoadsTheNextPageAtTheEnd() {
        IncomeActivity income = AppRun.open(IncomeActivity.class, new Intent());
        RecyclerView list = income.findViewById(R.id.recyclerView);
        // The first page holds 10 rows; insertions starts recording only after that page is in.
        assertEquals(10, list.getAdapter().getItemCount());
        List<Integer> inserted = ShopRun.insertions(list);

        // The list first scrolls to the last row of page one, then past it once the next page can
        // load.
        list.smoothScrollToPosition(9);
        AppRun.settle();
        list.smoothScrollToPosition(11);
        AppRun.settle();

        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).contains("第1笔订单结算"));
        // 10 and 2 match one two-row page added after the first ten, for a total of 12.
        assertEquals(List.of(10, 2), inserted);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void settlementsAreGroupedByMonth() {
        SettlementActivity settlement = AppRun.open(SettlementActivity.class, new Intent());

        List<String> texts = AppRun.texts(settlement);
        assertTrue(texts.containsAll(List.of("2024年05月", "¥ 16.89", "碎花连衣裙中长款", "2024年04月", "¥ 9.90")));
        // The newer month must come first.
        assertTrue(texts.indexOf("2024年05月") < texts.indexOf("2024年04月"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aMonthAcrossTwoPagesShowsTheWholeMonthsTotal() throws Exception {
        // Extra April orders make April span two pages of settlements.
        ShopRun.addAprilOrders();
        SettlementActivity settlement = AppRun.open(SettlementActivity.class, new Intent());
        ExpandableListView list = settlement.findViewById(R.id.listView);
        list.smoothScrollToPosition(list.getCount() - 1);
        AppRun.settle();

        assertEquals("2", StubServer.lastRequest("user/settlementlist").get("page"));
        List<String> texts = AppRun.texts(settlement);
        // The text right after the April header is its total, which must cover the orders from
        // both pages.
        assertEquals("¥ 19.90", texts.get(texts.indexOf("2024年04月") + 1));
    }

    @Test
    public void settlementsStoppedTwiceAtTheEndShowTheNextPageOnce() throws Exception {
        ShopRun.addAprilOrders();
        ExpandableListView list = AppRun.open(SettlementActivity.class, new Intent()).findViewById(R.id.listView);
        // The selection jumps to the last row, then the scroll listener is fired IDLE twice
        // directly, as two stops at the end would.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRun.settle();

        ExpandableListAdapter groups = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                rows.add(groups.getChild(g, c).toString());
            }
        }
        // More than 10 rows means a second page arrived, and equal set and list sizes mean none of
        // its rows were added twice.
        assertTrue(rows.size() > 10);
        assertEquals(new HashSet<>(rows).size(), rows.size());
    }
}
