/*
 * Opens LoadingActivity against the in-process StubServer and checks what the launch leaves
 * behind. A normal launch writes config values into the "config" and "common" shared preferences,
 * starts MainActivity and finishes the loading screen. Two tests change the setup before opening:
 * an update level of 2 in the stub's shop config, or an inactive default network. In both cases
 * the screen shows a text of its own and no next activity is started.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import little.elephant.AppRun;
import little.elephant.PublicActivity.MainActivity;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch fetches the shop config, stores it and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Robolectric's application context, whose shared preferences are the same files the activity
     * writes during the launch.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        StubServer.start();
        // Reset after start so that edits to StubServer.state, such as the update level below,
        // never carry over from an earlier test.
        StubServer.reset();
    }

    @Test
    public void configIsStoredAndMainActivityFollows() {
        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent());

        SharedPreferences config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The default of 0 keeps this check from passing when the key was never written.
        assertEquals(1000, config.getInt("withdraw_min", 0));
        assertTrue(config.getString("classifies", "").contains("女装"));
        assertEquals(1, app.getSharedPreferences("common", Context.MODE_PRIVATE).getInt("review_status", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void updateLevelShowsThePromptInstead() throws Exception {
        // The stub state is changed before the activity opens, so the config it fetches already
        // carries level 2.
        StubServer.state.getJSONObject("shop").getJSONObject("config").getJSONObject("update").put("level", 2);

        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent());

        assertTrue(AppRun.texts(loading).contains("版本更新"));
        assertTrue(AppRun.texts(loading).contains("立即更新"));
        // At level 2 the prompt shows the first two texts but not this third one.
        assertTrue(!AppRun.texts(loading).contains("以后再说"));
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void unreachableConfigOffersRetry() {
        // Marking the default network inactive through the ConnectivityManager shadow makes the
        // config fetch fail, so the launch stops at the failure text.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        LoadingActivity loading = AppRun.open(LoadingActivity.class, new Intent());

        assertTrue(AppRun.texts(loading).contains("初始化失败"));
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
