package little.elephant.DakaShop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.stub.StubServer;

/** What the shop account tests share: a fresh backend, a logged-out app after the launch, and seed users. */
final class ShopSession {

    private ShopSession() {
    }

    /** Seeds the backend again, forgets the token as a fresh process does, stores the config as the launch does. */
    static void fresh() throws Exception {
        StubServer.start();
        StubServer.reset();
        NetUtils.accesstoken2null();
        NetUtils.storeConfig(StubServer.state.getJSONObject("shop").getJSONObject("config"));
    }

    /** The user as the backend holds it now. */
    static JSONObject user(String uid) throws Exception {
        JSONArray users = StubServer.state.getJSONObject("shop").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (uid.equals(users.getJSONObject(i).getString("uid"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Leaves the user in the "user" preferences as an earlier login did, the token not yet read back. */
    static void signIn(String uid) throws Exception {
        JSONObject user = user(uid);
        NetUtils.accesstoken2null();
        SharedPreferences.Editor edit = prefs().edit();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (user.get(key) instanceof Integer) {
                edit.putInt(key, user.getInt(key));
            } else {
                edit.putString(key, user.get(key).toString());
            }
        }
        edit.commit();
    }

    /** Types the text into the screen's field. */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
