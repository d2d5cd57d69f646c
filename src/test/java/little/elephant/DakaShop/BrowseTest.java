/*
 * Robolectric tests that open the shop's browse screens against the stub backend and check what
 * they show and what they ask for. They cover the category tabs and pages of the main screen,
 * search across sources with stored history, and list filtering, sorting and paging. They also
 * cover a fragment view that is built again and an activity that is recreated. The helpers below
 * detach and reattach a fragment, find the home page, count page requests, and hold the backend
 * back while a sort is tapped during a load.
 */
package little.elephant.DakaShop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DakaMainActivity;
import little.elephant.DakaShop.DakaUi.activity.List2Activity;
import little.elephant.DakaShop.DakaUi.activity.ListActivity;
import little.elephant.DakaShop.DakaUi.activity.SearchActivity;
import little.elephant.DakaShop.DakaUi.fragment.HomeBaseFragment;
import little.elephant.DakaShop.DakaUi.fragment.HomeFragment;
import little.elephant.DakaShop.DakaUi.utils.MyFragmentPagerAdapter;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The shop's main screen with its category pages, search with history, and the goods lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The application context, used to write preferences before any screen opens.
     */
    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Stores the stub's shop config through the app's own call, so the screens opened below
        // see the seeded categories and settings.
        NetUtils.storeConfig(StubServer.state.getJSONObject("shop").getJSONObject("config"));
    }

    @After
    public void close() {
        AppRun.close();
    }

    @Test
    public void mainShowsCategoryPagesAndSwitchesToMine() {
        DakaMainActivity main = AppRun.open(DakaMainActivity.class, new Intent());
        View screen = main.getWindow().getDecorView();
        assertTrue(AppRun.texts(main).containsAll(java.util.Arrays.asList("全部", "女装", "美食", "数码")));
        assertNotNull(AppRun.find(screen, "夏季纯棉宽松短袖T恤女"));
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // Records the list's inserts from this point, so the first insert after the scrolls can be
        // checked.
        List<Integer> inserted = ShopRun.insertions(home);
        ShopRun.scrollToEnd(home);
        ShopRun.scrollToEnd(home);
        assertNotNull(AppRun.find(screen, "拼团辣条零食组合装"));
        assertEquals(5, (int) inserted.get(0));

        ShopRun.tap(main, "数码");
        ViewPager pages = main.findViewById(R.id.vpNewsList);
        View page = null;
        // The pager also keeps neighbouring pages as children. The shown page is the child whose
        // left edge is currentItem times the pager width, e.g. item 3 of a 480px pager sits at
        // left 1440.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getCurrentItem() * pages.getWidth()) {
                page = pages.getChildAt(i);
            }
        }
        assertNotNull(AppRun.find(page, "无线蓝牙耳机降噪入耳式"));
        // A goods item from another category must not appear on the digital page.
        assertNull(AppRun.find(page, "碎花连衣裙中长款"));

        ShopRun.tap(main, "我的");
        assertNotNull(AppRun.find(screen, "我的订单 >"));
        assertNull(AppRun.find(screen, "无线蓝牙耳机降噪入耳式"));
        ShopRun.tap(main, "首页");
        // Switching back to the home tab must hide the profile and show the goods again.
        assertNull(AppRun.find(screen, "我的订单 >"));
        assertNotNull(AppRun.find(screen, "无线蓝牙耳机降噪入耳式"));
    }

    @Test
    public void mainBuiltAgainKeepsOneTabPerCategoryAndSkipsACategoryWithoutId() {
        DakaMainActivity main = AppRun.open(DakaMainActivity.class, new Intent());
        Fragment home = buildAgain(main);
        // Building the view again must not add the category tabs a second time.
        assertEquals(1, Collections.frequency(AppRun.texts(main), "全部"));
        ShopRun.tap(main, "数码");
        ViewPager pages = main.findViewById(R.id.vpNewsList);
        assertEquals(4, pages.getAdapter().getCount());
        // getItem returns the fragment at the current index, and that fragment's view must hold
        // the item.
        View page = ((MyFragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        assertNotNull(AppRun.find(page, "无线蓝牙耳机降噪入耳式"));

        // The stored list has one category without opt_id. The pdd page must still show the
        // category that has an id.
        main.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("pdd_classifies", "[{\"classify\":\"女装\",\"opt_id\":1},{\"classify\":\"美食\"}]").commit();
        HomeBaseFragment pdd = new HomeBaseFragment();
        Bundle args = new Bundle();
        args.putInt("isPdd", 1);
        pdd.setArguments(args);
        // Hides the home fragment and adds the pdd page in its place at once; settle then lets the
        // page's requests finish.
        main.getFragmentManager().beginTransaction().hide(home).add(R.id.content, pdd).commitNow();
        AppRun.settle();
        assertNotNull(AppRun.find(pdd.getView(), "女装"));
    }

    @Test
    public void mainRecreatedKeepsOnePageAndClosedStopsTheHomeBannerTimer() throws Exception {
        // Built directly rather than through AppRun.open, so the test holds the controller it
        // needs for recreate and destroy.
        ActivityController<DakaMainActivity> run = Robolectric.buildActivity(DakaMainActivity.class, new Intent()).setup();
        AppRun.settle();
        run.recreate();
        AppRun.settle();
        // After recreate exactly one fragment must remain in the activity's manager, rather than
        // both the old one and the new one.
        int pages = run.get().getFragmentManager().getFragments().size();
        Field field = HomeFragment.class.getDeclaredField("timer");
        field.setAccessible(true);
        // The home page's timer is read by reflection before destroy, while the page is still
        // reachable.
        Timer timer = (Timer) field.get(homePage(run.get()));
        run.destroy();
        assertEquals(1, pages);
        try {
            // The 60 s delay keeps the empty task from running during the test if the timer were
            // still live.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the banner timer outlived the screen");
        } catch (IllegalStateException cancelled) {
            // Timer.schedule refuses a cancelled timer.
        }
    }

    @Test
    public void searchOpensEachSourceWithTheKeywordAndKeepsHistory() {
        SearchActivity search = AppRun.open(SearchActivity.class, new Intent());
        EditText input = search.findViewById(R.id.search_input);
        input.setText("耳机");
        ShopRun.tap(search, "搜索");
        // follow opens the results screen that the search started, so the results are checked
        // there.
        Activity taobao = AppRun.follow(search);
        assertEquals("耳机", StubServer.lastRequest("index/localsearch").get("keyword"));
        assertNotNull(AppRun.find(taobao.getWindow().getDecorView(), "无线蓝牙耳机降噪入耳式"));

        // After switching the source to 拼多多, the next search goes to pdd/list.
        ShopRun.tap(search, "拼多多");
        input.setText("拼团");
        ShopRun.tap(search, "搜索");
        Activity pdd = AppRun.follow(search);
        assertEquals("拼团", StubServer.lastRequest("pdd/list").get("keyword"));
        assertNotNull(AppRun.find(pdd.getWindow().getDecorView(), "拼团夏季雪纺衫"));
        assertNull(AppRun.find(pdd.getWindow().getDecorView(), "无线蓝牙耳机降噪入耳式"));

        // A new search screen loads the saved history, so both earlier keywords show.
        SearchActivity again = AppRun.open(SearchActivity.class, new Intent());
        assertNotNull(AppRun.find(again.getWindow().getDecorView(), "耳机"));
        ShopRun.tap(again, "拼团");
        // Tapping a history word starts a search with that word as the keyword extra.
        assertEquals("拼团", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
        ShopRun.tap(again, "清空搜索历史");
        assertNull(AppRun.find(again.getWindow().getDecorView(), "拼团"));
        assertNull(AppRun.find(again.getWindow().getDecorView(), "耳机"));
        // History is kept as a JSON array under json_words, and clearing it leaves an empty array.
        assertEquals("[]", again.getSharedPreferences("history", Context.MODE_PRIVATE).getString("json_words", "[]"));
    }

    @Test
    public void searchHidesPddAndJdUnderReview() {
        // review_status 0 is written before the screen opens. The screen then leaves out 拼多多 and
        // 京东 but keeps 唯品会.
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putInt("review_status", 0).commit();
        SearchActivity search = AppRun.open(SearchActivity.class, new Intent());
        assertNotNull(AppRun.find(search.getWindow().getDecorView(), "唯品会"));
        assertNull(AppRun.find(search.getWindow().getDecorView(), "拼多多"));
        assertNull(AppRun.find(search.getWindow().getDecorView(), "京东"));
    }

    @Test
    public void listFiltersByClassifySortsEndsPagingAndOpensHelp() {
        RecyclerView all = AppRun.open(ListActivity.class, new Intent()).findViewById(R.id.recyclerView);
        List<Integer> inserted = ShopRun.insertions(all);
        ShopRun.scrollToEnd(all);
        // The first page inserts 4 rows and the second page 3.
        assertEquals(java.util.Arrays.asList(4, 3), inserted);

        ListActivity list = AppRun.open(ListActivity.class, new Intent().putExtra("activity", "1"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        ShopRun.scrollToEnd(rows);
        // Reaching the end asks for page 2.
        assertEquals("2", StubServer.lastRequest("index/list").get("page"));
        int asked = StubServer.requests.size();
        ShopRun.scrollToEnd(rows);
        // Paging ends after page 2: a second scroll to the end sends no request and the row count
        // stays at 4.
        assertEquals(asked, StubServer.requests.size());
        assertEquals(4, rows.getAdapter().getItemCount());

        ShopRun.tap(list, "帮助");
        assertEquals("https://shop.example/flhtml/activity1.html", shadowOf(list).getNextStartedActivity().getStringExtra("url"));

        AppRun.find(list.getWindow().getDecorView(), "女装").performClick();
        ShopRun.tap(list, "美食");
        assertEquals(1, rows.getAdapter().getItemCount());
        ShopRun.tap(list, "价格");
        StubServer.Req last = StubServer.lastRequest("index/list");
        assertEquals("美食", last.get("classify"));
        // The price tab sends sort 5 and keeps the 美食 filter.
        assertEquals("5", last.get("sort"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertNotNull(AppRun.find(list.getWindow().getDecorView(), "手工牛轧糖500g"));
    }

    @Test
    public void goodsListBuiltAgainAsksForItsNextPageOnceAndInsertsIt() {
        List2Activity goods = AppRun.open(List2Activity.class, new Intent());
        buildAgain(goods);
        RecyclerView list = goods.findViewById(R.id.recyclerView);
        List<Integer> inserted = ShopRun.insertions(list);
        ShopRun.scrollToEnd(list);
        // The rebuilt list asks for page 2 only once, although its view was built twice.
        assertEquals(1, asked("index/list2", "2"));
        assertEquals(java.util.Arrays.asList(4, 3), inserted);
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void listsSortedAnewWhileAPageLoadsShowOnlyTheNewOrder() {
        View goods = AppRun.open(List2Activity.class, new Intent()).getWindow().getDecorView();
        sortByPriceWhileTheNextPageLoads(goods, "index/list2");
        // Only the 4 rows of the new order remain, and the held-back page 2 item is not added.
        assertEquals(4, ((RecyclerView) goods.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertNull(AppRun.find(goods, "智能手环心率监测"));

        View home = homePage(AppRun.open(DakaMainActivity.class, new Intent())).getView();
        sortByPriceWhileTheNextPageLoads(home, "index/homelist");
        // The home list holds one row more than the four goods of its first page.
        assertEquals(1 + 4, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertNull(AppRun.find(home, "智能手环心率监测"));
    }

    /** Scrolls the list to its end and, while the backend still holds that page back, taps the price order. */
    private static void sortByPriceWhileTheNextPageLoads(View page, String path) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Cancels the screens' timers first, so no banner tick runs while the main looper is
        // driven below.
        AppRun.close();
        // The lock is held across both the scroll and the tap, and released before settle, so both
        // replies arrive only after the new order is requested.
        synchronized (StubServer.class) {
            // The backend answers nothing until the new order is asked for too.
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            // Three seconds of main-looper time let the smooth scroll reach the end, which sends
            // the page-2 request.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            page.findViewById(R.id.tab_3).performClick();
        }
        AppRun.settle();
        // Page 2 must have been requested exactly once.
        assertEquals(1, asked(path, "2"));
    }

    /** Takes the screen's fragment off and puts it back, as a back stack does, so that it builds its view again. */
    private static Fragment buildAgain(Activity screen) {
        Fragment shown = screen.getFragmentManager().findFragmentById(R.id.content);
        // detach destroys the fragment's view and attach builds it again; commitNow applies each
        // step immediately.
        screen.getFragmentManager().beginTransaction().detach(shown).commitNow();
        screen.getFragmentManager().beginTransaction().attach(shown).commitNow();
        AppRun.settle();
        return shown;
    }

    /** The main screen's first category page, the home page. */
    private static Fragment homePage(Activity main) {
        // The home page is the first child fragment of the fragment in R.id.content.
        return main.getFragmentManager().findFragmentById(R.id.content).getChildFragmentManager().getFragments().get(0);
    }

    /** How many requests to the path asked for the page. */
    private static int asked(String path, String page) {
        int asked = 0;
        // Iterates under the list's lock, so a request that another thread records during the loop
        // cannot break the iteration.
        synchronized (StubServer.requests) {
            for (StubServer.Req req : StubServer.requests) {
                // Matches by path suffix, so a path with any prefix counts.
                if (req.path.endsWith(path) && req.get("page").equals(page)) {
                    asked++;
                }
            }
        }
        return asked;
    }
}
