/*
 * Robolectric tests of the card-entry and card-overview screens, each starting with the seed user
 * logged in with CARD1 as the default. Entering a known card stores it, makes it the default and
 * opens a screen for it. An unknown card leaves the stored list alone. The overview's texts,
 * gauge, grid cells and rows must each lead to their screens. The package and notice screens list
 * the seeded entries. Diagnosis must send CARD1 in each of its three requests.
 */
package little.elephant.IccidCard;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import little.elephant.AppRun;
import little.elephant.PublicActivity.HtmlDeailActivity;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.HalfCircleProgressView;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.IccidCard.CardUser.CARD1;
import static little.elephant.IccidCard.CardUser.CARD2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering a card, the card overview, diagnosis, my packages and the notices. */
@RunWith(RobolectricTestRunner.class)
public class IccidCardActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        StubServer.start();
        StubServer.reset();
        // CARD1 is the only stored card and the default, so iccidList starts at "1".
        CardUser.login(CARD1);
    }

    @Test
    public void knownCardsAreStoredMadeDefaultAndOpened() {
        InputIccidCardActivity input = AppRun.open(InputIccidCardActivity.class, new Intent());
        EditText edit = input.findViewById(R.id.edit_temp0);
        // The entry field opens prefilled with the default card.
        assertEquals(CARD1, edit.getText().toString());

        edit.setText(CARD2);
        AppRun.click(input.findViewById(R.id.bt_temp0));
        Intent web = shadowOf(input).getNextStartedActivity();
        assertEquals(HtmlDeailActivity.class.getName(), web.getComponent().getClassName());
        // Entering CARD2 opens the real-name web page rather than the overview.
        assertEquals("https://card.example/web/realname.html", web.getStringExtra("webUrl"));
        assertEquals("2", SharedPClass.getParam("iccidList", app));
        assertEquals(CARD2, SharedPClass.getParam("iccid1", app));
        // CARD2 is stored as the second card and becomes the default.
        assertEquals(CARD2, SharedPClass.getSimCardVale(app));

        // the list shows the newest first; the first card needs no real name and opens its overview
        ((ListView) input.findViewById(R.id.list_temp0)).performItemClick(null, 1, 1);
        AppRun.settle();
        assertEquals(IccidCardActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CARD1, SharedPClass.getSimCardVale(app));
        // Choosing a card that is already stored changes the default but adds no entry.
        assertEquals("2", SharedPClass.getParam("iccidList", app));
    }

    @Test
    public void unknownCardIsRefused() {
        InputIccidCardActivity input = AppRun.open(InputIccidCardActivity.class, new Intent());
        ((EditText) input.findViewById(R.id.edit_temp0)).setText("89860000000000009999");
        AppRun.click(input.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(input).contains("你输入的卡不存在"));
        // A refused card starts no screen and leaves the count and the default as they were.
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals("1", SharedPClass.getParam("iccidList", app));
        assertEquals(CARD1, SharedPClass.getSimCardVale(app));
    }

    @Test
    public void overviewShowsTheCardAndOpensItsScreens() {
        IccidCardActivity card = AppRun.open(IccidCardActivity.class, new Intent());

        assertTrue(AppRun.texts(card).containsAll(Arrays.asList("系统维护通知", "ICCID：" + CARD1, "运营商：中国联通-小象卡通道",
                "状态：正常使用", "套餐名称:月享100G", "套餐有效期:2027-01-31", "100.0", "70.00", "30.00", "¥50.0")));
        HalfCircleProgressView gauge = card.findViewById(R.id.proOne);
        // The gauge's values are private fields, so they are read by reflection.
        assertEquals(30, (int) ReflectionHelpers.getField(gauge, "mValue"));
        assertEquals(54, (int) ReflectionHelpers.getField(gauge, "mProgress"));

        GridView grid = card.findViewById(R.id.mGridview);
        List<Class<?>> cells = Arrays.asList(InputMoneyActivity.class, BuyMealActivity.class, CheckCardActivity.class, InputMoneyRecordActivity.class);
        for (int i = 0; i < cells.size(); i++) {
            // getNextStartedActivity consumes each start, so every check sees only the screen that
            // cell i opened.
            grid.performItemClick(null, i, i);
            assertEquals(cells.get(i).getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        }
        int[] rows = {R.id.relative_temp1, R.id.relative_temp9, R.id.relative_temp10, R.id.relative_temp11};
        List<Class<?>> screens = Arrays.asList(BuyMealActivity.class, MyMealListActivity.class, BroadcastListActivity.class, CardManageActivity.class);
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(card.findViewById(rows[i]));
            assertEquals(screens.get(i).getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void overviewOfACardWithoutPackagesShowsItsFlow() throws Exception {
        // The first card gets an empty package list, so the overview must still show its flow
        // figures.
        StubServer.state.getJSONObject("card").getJSONArray("cards").getJSONObject(0).put("packages", new JSONArray());
        IccidCardActivity card = AppRun.open(IccidCardActivity.class, new Intent());

        assertTrue(AppRun.texts(card).containsAll(Arrays.asList("状态：正常使用", "100.0", "70.00", "30.00")));
    }

    @Test
    public void packagesAndNoticesOpenFromTheOverview() {
        IccidCardActivity card = AppRun.open(IccidCardActivity.class, new Intent());

        AppRun.click(card.findViewById(R.id.relative_temp9));
        // follow gives the screen the overview just started, whose texts are then read.
        assertTrue(AppRun.texts(AppRun.follow(card)).containsAll(Arrays.asList("我的套餐", "月享100G", "到期时间:2027-01-31")));

        AppRun.click(card.findViewById(R.id.relative_temp10));
        assertTrue(AppRun.texts(AppRun.follow(card)).containsAll(Arrays.asList("系统维护通知", "12月20日凌晨2点至4点系统维护", "2026-12-15",
                "套餐升级", "2026-11-01")));
    }

    @Test
    public void diagnosisRunsItsThreeStepsAndSucceeds() {
        CheckCardActivity check = AppRun.open(CheckCardActivity.class, new Intent());
        assertTrue(AppRun.texts(check).containsAll(Arrays.asList(CARD1, "13800138000")));

        // One press runs all three steps of the diagnosis.
        AppRun.click(check.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(check).contains("SIM卡检测成功"));
        for (String step : new String[]{"/stateRateFlow", "/stateRateFlowInfo", "/getUrlCheckSimDetail"}) {
            // Each step's last request must carry the default card's ICCID.
            assertEquals(CARD1, StubServer.lastRequest(step).get("iccid"));
        }
    }
}
