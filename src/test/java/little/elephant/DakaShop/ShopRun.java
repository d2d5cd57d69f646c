package little.elephant.DakaShop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the shop tests share: tapping shown texts as a user would, scrolling and the rows a list inserts, more seeded orders, logging in. */
public final class ShopRun {

    private ShopRun() {
    }

    /** Taps the shown text (or the row holding it) on the screen or its showing dialog, and lets the app settle. */
    public static void tap(Activity activity, String text) {
        View view = AppRun.find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = AppRun.find(dialog.getWindow().getDecorView(), text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        AppRun.click(view);
    }

    /** The class name of the screen the activity started last, or null; forgets it. */
    public static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Flings the list to its end, as a user would, so the screen asks for the next page. The
     * banners stop turning first: their turns run on the wall clock, and on a busy machine a turn
     * can land during the fling and stop it.
     */
    public static void scrollToEnd(RecyclerView list) {
        AppRun.close();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle();
    }

    /** The start and count of each range the list's adapter announces as inserted from now on. */
    public static List<Integer> insertions(RecyclerView list) {
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
                inserted.add(count);
            }
        });
        return inserted;
    }

    /** Ten more settled April orders of user 10001, so that its settlements and its orders take two pages. */
    public static void addAprilOrders() throws Exception {
        JSONArray orders = StubServer.state.getJSONObject("shop").getJSONArray("orders");
        for (int i = 1; i <= 10; i++) {
            orders.put(new JSONObject().put("uid", "10001").put("tb_id", "600001").put("title", "四月第" + i + "单")
                    .put("order_created_at", 1712000000).put("settlement_at", 1713585600 - i * 3600)
                    .put("payment_amount", 1000).put("expect", 100).put("order_status", 1).put("settlement_status", 1));
        }
    }

    /** Logs the seeded shop user in the app's own way (as a login reply is stored). */
    public static void login() throws Exception {
        NetUtils.storeUserInfo(new JSONObject(StubServer.state.getJSONObject("shop").getJSONArray("users").getJSONObject(0).toString()));
    }
}
