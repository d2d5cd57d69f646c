package little.elephant.DakaShop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DakaMainActivity;
import little.elephant.DakaShop.DakaUi.activity.ListActivity;
import little.elephant.DakaShop.DakaUi.activity.SearchActivity;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25-J27: the shop's main screen with its category pages, search with history, and the goods lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        StubServer.start();
        StubServer.reset();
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
        ShopRun.scrollToEnd(home);
        ShopRun.scrollToEnd(home);
        assertNotNull(AppRun.find(screen, "拼团辣条零食组合装"));

        ShopRun.tap(main, "数码");
        ViewPager pages = main.findViewById(R.id.vpNewsList);
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getCurrentItem() * pages.getWidth()) {
                page = pages.getChildAt(i);
            }
        }
        assertNotNull(AppRun.find(page, "无线蓝牙耳机降噪入耳式"));
        assertNull(AppRun.find(page, "碎花连衣裙中长款"));

        ShopRun.tap(main, "我的");
        assertNotNull(AppRun.find(screen, "我的订单 >"));
        assertNull(AppRun.find(screen, "无线蓝牙耳机降噪入耳式"));
        ShopRun.tap(main, "首页");
        assertNull(AppRun.find(screen, "我的订单 >"));
        assertNotNull(AppRun.find(screen, "无线蓝牙耳机降噪入耳式"));
    }

    @Test
    public void searchOpensEachSourceWithTheKeywordAndKeepsHistory() {
        SearchActivity search = AppRun.open(SearchActivity.class, new Intent());
        EditText input = search.findViewById(R.id.search_input);
        input.setText("耳机");
        ShopRun.tap(search, "搜索");
        Activity taobao = AppRun.follow(search);
        assertEquals("耳机", StubServer.lastRequest("index/localsearch").get("keyword"));
        assertNotNull(AppRun.find(taobao.getWindow().getDecorView(), "无线蓝牙耳机降噪入耳式"));

        ShopRun.tap(search, "拼多多");
        input.setText("拼团");
        ShopRun.tap(search, "搜索");
        Activity pdd = AppRun.follow(search);
        assertEquals("拼团", StubServer.lastRequest("pdd/list").get("keyword"));
        assertNotNull(AppRun.find(pdd.getWindow().getDecorView(), "拼团夏季雪纺衫"));
        assertNull(AppRun.find(pdd.getWindow().getDecorView(), "无线蓝牙耳机降噪入耳式"));

        SearchActivity again = AppRun.open(SearchActivity.class, new Intent());
        assertNotNull(AppRun.find(again.getWindow().getDecorView(), "耳机"));
        ShopRun.tap(again, "拼团");
        assertEquals("拼团", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
        ShopRun.tap(again, "清空搜索历史");
        assertNull(AppRun.find(again.getWindow().getDecorView(), "拼团"));
        assertNull(AppRun.find(again.getWindow().getDecorView(), "耳机"));
        assertEquals("[]", again.getSharedPreferences("history", 0).getString("json_words", "[]"));
    }

    @Test
    public void searchHidesPddAndJdUnderReview() {
        app.getSharedPreferences("common", 0).edit().putInt("review_status", 0).commit();
        SearchActivity search = AppRun.open(SearchActivity.class, new Intent());
        assertNotNull(AppRun.find(search.getWindow().getDecorView(), "唯品会"));
        assertNull(AppRun.find(search.getWindow().getDecorView(), "拼多多"));
        assertNull(AppRun.find(search.getWindow().getDecorView(), "京东"));
    }

    @Test
    public void listFiltersByClassifySortsEndsPagingAndOpensHelp() {
        ListActivity list = AppRun.open(ListActivity.class, new Intent().putExtra("activity", "1"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        ShopRun.scrollToEnd(rows);
        assertEquals("2", StubServer.lastRequest("index/list").get("page"));
        int asked = StubServer.requests.size();
        ShopRun.scrollToEnd(rows);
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
        assertEquals("5", last.get("sort"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertNotNull(AppRun.find(list.getWindow().getDecorView(), "手工牛轧糖500g"));
    }
}
