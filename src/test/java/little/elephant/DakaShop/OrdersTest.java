/*
 * Robolectric tests of the orders screen for user 10001. Each test starts from a reset backend
 * with that user's profile already stored, then opens OrdersActivity and reads its list. The first
 * test switches tabs and compares the rows each tab shows. The second test adds ten more orders,
 * watches the adapter's insertions and scrolls so that a second page loads.
 */
package little.elephant.DakaShop;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.R;

import static org.junit.Assert.assertEquals;

/** The order tabs, each from user/orderlist with its type, rows labelled by the user's uid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrdersTest {

    @Before
    public void seed() throws Exception {
        // fresh must run before signIn: it resets StubServer.state, and signIn copies the user
        // from that state into the "user" preferences.
        ShopSession.fresh();
        ShopSession.signIn("10001");
    }

    /** Per shown row: its label and its reward line up to the amount. */
    private static List<String> rows(OrdersActivity orders) {
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only rows attached to the screen, so the tall h1200dp qualifier in
        // @Config leaves room for all six seeded rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The regex cuts the reward text at the full-width colon, so a row reads e.g. "自己
            // 奖励预估" whatever amount follows it.
            rows.add(((TextView) row.findViewById(R.id.source_tag)).getText() + " " + ((TextView) row.findViewById(R.id.awardTv)).getText().toString().replaceAll("：.*", ""));
        }
        return rows;
    }

    @Test
    public void tabsShowTheirOrdersLabelledByUid() {
        OrdersActivity orders = AppRun.open(OrdersActivity.class, new Intent());
        assertEquals(Arrays.asList("自己 奖励预估", "徒弟 奖励预估", "自己 失效订单", "徒孙 已发奖励", "自己 已发奖励", "自己 已发奖励"), rows(orders));

        AppRun.click(orders.findViewById(R.id.pay_btn));
        assertEquals(Arrays.asList("自己 奖励预估", "徒弟 奖励预估"), rows(orders));
        AppRun.click(orders.findViewById(R.id.confirm_btn));
        assertEquals(Arrays.asList("徒孙 已发奖励", "自己 已发奖励", "自己 已发奖励"), rows(orders));
        // performClick does not let the app settle, so the pay tab's load and the invalid tab's
        // load run back to back; only the invalid tab's single row may remain.
        orders.findViewById(R.id.pay_btn).performClick();
        AppRun.click(orders.findViewById(R.id.invalid_btn));
        assertEquals(Arrays.asList("自己 失效订单"), rows(orders));
        orders.findViewById(R.id.all_btn).performClick();
        AppRun.click(orders.findViewById(R.id.all_btn));
        // all_btn is pressed twice here, and the check uses the adapter's count rather than
        // laid-out children.
        assertEquals(6, orders.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void aLaterPageIsInsertedBelowTheFirst() throws Exception {
        ShopRun.addAprilOrders();
        RecyclerView list = AppRun.open(OrdersActivity.class, new Intent()).findViewById(R.id.recyclerView);
        // The observer is registered after the first page is shown, so it sees only the later
        // page's insertion.
        List<Integer> inserted = ShopRun.insertions(list);
        ShopRun.scrollToEnd(list);
        // 6 seeded orders plus 10 added make 16; the first page shows 10, so the next page inserts
        // 6 rows starting at position 10.
        assertEquals(Arrays.asList(10, 6), inserted);
    }
}
