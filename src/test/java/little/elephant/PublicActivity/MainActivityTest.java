/*
 * Taps the main screen's bottom bar and reads the selected tab tag ("indexN" for bar item N). Tabs
 * 1 and 4 open the login screen for a logged-out user instead of switching. A broadcast to
 * MainActivity.ACTION selects a tab directly.
 */
package little.elephant.PublicActivity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import little.elephant.AppRun;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The tab bar switches tabs; the card tabs need the login, the broadcast does not. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Clicks a bar item and returns the tab selected afterwards, which is unchanged when the
     * switch is refused.
     */
    private static String tapped(MainActivity main, int id) {
        AppRun.click(main.findViewById(id));
        return main.getTabHost().getCurrentTabTag();
    }

    @Test
    public void barSwitchesTabsAndAsksForTheLoginOnTheCardTabs() {
        MainActivity main = AppRun.open(MainActivity.class, new Intent());
        assertEquals("index0", main.getTabHost().getCurrentTabTag());

        // Tab 3 opens without a login, and its label turns mainred while it is selected.
        assertEquals("index3", tapped(main, R.id.index_layout3));
        assertEquals(app.getResources().getColor(R.color.mainred), ((TextView) main.findViewById(R.id.textmenuback3)).getCurrentTextColor());
        // Logged out, tabs 1 and 4 leave index3 selected and start LoginIccidActivity instead.
        assertEquals("index3", tapped(main, R.id.index_layout1));
        assertEquals(LoginIccidActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("index3", tapped(main, R.id.index_layout4));
        assertEquals(LoginIccidActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This logs in through a separate login screen, and MainActivity then sees the saved
        // account on the next tap.
        LoginIccidActivityTest.logIn("13800138000", "123456");
        assertEquals("index1", tapped(main, R.id.index_layout1));
        assertEquals(app.getResources().getColor(R.color.gray), ((TextView) main.findViewById(R.id.textmenuback3)).getCurrentTextColor());
        assertEquals("index4", tapped(main, R.id.index_layout4));
        assertEquals("index0", tapped(main, R.id.index_layout0));
    }

    @Test
    public void broadcastSwitchesWithoutTheLoginCheck() {
        MainActivity main = AppRun.open(MainActivity.class, new Intent());

        app.sendBroadcast(new Intent(MainActivity.ACTION).putExtra("meanuNum", 4));
        // settle runs the main looper so the broadcast reaches MainActivity before the tab is
        // read.
        AppRun.settle();

        assertEquals("index4", main.getTabHost().getCurrentTabTag());
        // Tab 4 is reached without any login screen being started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
