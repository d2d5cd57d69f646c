/*
 * Robolectric tests of the shop home tab, filled from the stub's index/home and index/homelist.
 * They check the tiles and goods shown, taps on goods and subject icons, and paging when the list
 * is scrolled to the end. They also check that a sort tab restarts from page 1, and that the
 * banner timer is cancelled when the screen is destroyed.
 */
package little.elephant.Index1Activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import little.elephant.AppRun;
import little.elephant.DakaShop.ShopRun;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The shop home tab: banners, tiles, subjects and goods from index/home, pages, sort tabs, subject links, rows. */
@RunWith(RobolectricTestRunner.class)
public class Index1ActivityTest {

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Runs after every test, including one that fails partway.
     */
    @After
    public void close() {
        AppRun.close();
    }

    @Test
    public void homeShowsGoodsLoadsPagesSortsAndOpensSubjectsAndRows() {
        Index1Activity home = AppRun.open(Index1Activity.class, new Intent());
        View screen = home.getWindow().getDecorView();
        assertTrue(AppRun.texts(home).containsAll(java.util.Arrays.asList("女装", "美食", "数码", "京东", "拼多多")));
        assertNotNull(AppRun.find(screen, "夏季纯棉宽松短袖T恤女"));

        ShopRun.tap(home, "夏季纯棉宽松短袖T恤女");
        assertEquals("DetailActivity", ShopRun.started(home));
        // icon2 posts index/subjectlink with subject 美食, then opens ListActivity.
        AppRun.click(home.findViewById(R.id.icon2));
        assertEquals("美食", StubServer.lastRequest("index/subjectlink").get("subject"));
        assertEquals("ListActivity", ShopRun.started(home));

        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Insertions are recorded from this point on. After the first scroll to the end loads page
        // 2, the recorded sizes must be 5 then 4.
        List<Integer> inserted = ShopRun.insertions(list);
        ShopRun.scrollToEnd(list);
        assertEquals("2", StubServer.lastRequest("index/homelist").get("page"));
        assertEquals(Arrays.asList(5, 4), inserted);
        // A second scroll brings the last loaded good into view.
        ShopRun.scrollToEnd(list);
        assertNotNull(AppRun.find(screen, "拼团辣条零食组合装"));

        ShopRun.tap(home, "销量");
        // The 销量 tab requests sort 1 starting again from page 1. The adapter holds 5 items
        // afterwards, so the new page replaces the list rather than being appended.
        assertEquals("1", StubServer.lastRequest("index/homelist").get("sort"));
        assertEquals("1", StubServer.lastRequest("index/homelist").get("page"));
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(AppRun.find(screen, "拼团辣条零食组合装"));
    }

    @Test
    public void bannerTimerEndsWithTheScreen() {
        ActivityController<Index1Activity> home = Robolectric.buildActivity(Index1Activity.class).setup();
        AppRun.settle();
        home.destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled.
        // This proves that destroy cancelled the banner timer.
        assertThrows(IllegalStateException.class, () -> home.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
