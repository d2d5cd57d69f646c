package little.elephant.IccidCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import little.elephant.AppRun;
import little.elephant.PublicDataFuction.SharedPClass;

import static org.robolectric.Shadows.shadowOf;

/** What the card tests share: the seed user logged in with cards, and tapping keypads and dialog items. */
final class CardUser {

    static final String CARD1 = "89860000000000000001";
    static final String CARD2 = "89860000000000000002";

    private CardUser() {
    }

    /** Stores what appLogn gives the seed user, the first card the default, the way LoginIccidActivity does. */
    static void login(String... iccids) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONArray list = new JSONArray();
        for (int i = 0; i < iccids.length; i++) {
            list.put(new JSONObject().put("iccid", iccids[i]).put("simDefault", i == 0 ? "1" : "0"));
        }
        SharedPClass.initLognInfo(new JSONObject().put("id", "1").put("userPhone", "13800138000").put("pwd", "123456")
                .put("iccidList", list).toString(), app);
        new SharedPClass("accountlogn", "1", app);
    }

    /** Presses, for each character, the button of the screen labelled with it. */
    static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            AppRun.click(button(activity, String.valueOf(key)));
        }
    }

    /** Taps the item of the newest list dialog. */
    static void chooseItem(int which) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        AppRun.settle();
    }

    /** The screen's button with the label. */
    static Button button(Activity activity, String text) {
        return (Button) AppRun.find(activity.getWindow().getDecorView(), text);
    }
}
