/*
 * Runs a home screen that lists goods in a RecyclerView. The list's header holds an auto-rotating
 * banner ViewPager with dot indicators, five subject icons, five promo images and sort tabs.
 * homeApi fills the header and the first page of the shared list. homeListApi appends later pages
 * when the list is scrolled to its end, using the page and sort fields that tab clicks reset. A
 * Timer advances the banner every five seconds through a main-thread Handler. One onClick routes
 * taps on icons, banners, promos and tabs by view identity, tag prefix or view id.
 */
package little.elephant.Index1Activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.android.volley.toolbox.NetworkImageView;
import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.VideoActivity;
import little.elephant.DakaShop.DakaUi.adapter.GoodsAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Index1Activity extends BaseActivity implements View.OnClickListener{
    /**
     * Catches the back key so the screen is not closed right away. It shows a two-item dialog
     * instead, and returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            CharSequence[] items = {"确定", "取消"};
            AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
            //设置icon
            builder.setIcon(R.drawable.icon_logo);
            //设置标题
            builder.setTitle("是否确定退出APP");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the confirm choice: it finishes this activity and then ends the
                    // whole process with System.exit. Item 1 only lets the list dialog close
                    // itself.
                    if (which == 0) {
                        finish();
                        System.exit(0);
                    }
                }
            });
            builder.create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Layout resource used for this screen's content.
     */
    @Override
    protected int getContentView() {
        return R.layout.index1_activity;
    }

    /**
     * Views and data shared by the init methods, the network callbacks and onClick. initMainView
     * uses recyclerView and headerView, which initResounceData looks up, so it must run after
     * initResounceData.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected GoodsAdapter adapter;
    protected Handler mHandler;
    protected View headerView;
    /**
     * The five promo slots in the header. homeApi tags each one "#banner#" plus its url, so
     * onClick handles them exactly like banner pages.
     */
    protected NetworkImageView leftView, rightView, left2View, right2View, mid2View;
    /**
     * Five subject icon slots and their labels. Index i in both arrays matches entry i of the
     * subjects array.
     */
    protected NetworkImageView icons[];
    protected TextView labs[];
    protected LinearLayout indicators;
    protected ViewPager bannersViewPager;
    protected BannersAdapter bannersAdapter;
    /**
     * Page views for bannersAdapter, rebuilt by showBanners on each home reply. The adapter
     * reports this list's size as its page count.
     */
    protected ArrayList<View> bannerViews = new ArrayList<>();
    /**
     * One dot per banner, created by tag_init. It stays null until the first home reply, which is
     * why onPageSelected checks for null.
     */
    protected View indicatorViews[];
    protected LinearLayoutManager mLayoutManager;
    protected JSONArray banners, subjects, classifies;
    protected View line2, sort_view;
    protected View tab_0, tab_1, tab_2, tab_3;
    protected JSONObject left, right, left2, right2, mid2;
    /**
     * Goods rows shown by GoodsAdapter, which is built over this instance. The API callbacks clear
     * and append it in place and never assign a new array, so the adapter and onItemClick keep
     * reading the same object.
     */
    protected JSONArray list = new JSONArray();

    /**
     * Banner auto-advance. TimerTask runs on the Timer's own thread, so it posts next() to
     * handler, which is created on the main thread, before touching the ViewPager.
     */
    protected TimerTask task;
    protected Timer timer;
    protected Handler handler;

    @Override
    protected void initResounceData() {
        clearTopView(0);
        setActivityTitle("返利");
        setLeftImgVisible(0);

        // Five slots to match the five icon and label views in the header layout.
        mHandler = new Handler();
        icons = new NetworkImageView[5];
        labs = new TextView[5];

        sort_view = findViewById(R.id.sort_view);
        line2 = findViewById(R.id.line2);
        tab_0 = findViewById(R.id.tab_0);
        // tab_0 starts selected to match the initial sort value of 0.
        tab_0.setSelected(true);
        tab_1 = findViewById(R.id.tab_1);
        tab_2 = findViewById(R.id.tab_2);
        tab_3 = findViewById(R.id.tab_3);
        tab_0.setOnClickListener(this);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_3.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The header is inflated without a parent because GoodsAdapter attaches it as adapter
        // position 0, ahead of the goods rows.
        headerView = getLayoutInflater().inflate(
                R.layout.fragment_home_header, null);
        bannersViewPager = (ViewPager) headerView.findViewById(R.id.banners);
        indicators = (LinearLayout) headerView.findViewById(R.id.indicators);

        leftView = (NetworkImageView) headerView.findViewById(R.id.leftView);
        leftView.setDefaultImageResId(R.mipmap.default_left_right);
        leftView.setErrorImageResId(R.mipmap.default_left_right);
        rightView = (NetworkImageView) headerView.findViewById(R.id.rightView);
        rightView.setDefaultImageResId(R.mipmap.default_left_right);
        rightView.setErrorImageResId(R.mipmap.default_left_right);
        left2View = (NetworkImageView) headerView.findViewById(R.id.left2View);
        left2View.setDefaultImageResId(R.mipmap.default_activity2);
        left2View.setErrorImageResId(R.mipmap.default_activity2);
        right2View = (NetworkImageView) headerView.findViewById(R.id.right2View);
        right2View.setDefaultImageResId(R.mipmap.default_activity2);
        right2View.setErrorImageResId(R.mipmap.default_activity2);
        mid2View = (NetworkImageView) headerView.findViewById(R.id.mid2View);
        mid2View.setDefaultImageResId(R.mipmap.default_activity2);
        mid2View.setErrorImageResId(R.mipmap.default_activity2);

        // Box heights scale with screen width on a 375-unit design. For example, a width of 750
        // gives 750*138/375 = 276 for the banner, 214 for the subject row and 268 for the second
        // promo row.
        RelativeLayout bannerBox = (RelativeLayout) headerView.findViewById(R.id.bannerBox);
        LinearLayout.LayoutParams bannerBoxLP = (LinearLayout.LayoutParams) bannerBox.getLayoutParams();
        bannerBoxLP.height = MainApplication.width * 138 / 375;
        bannerBox.setLayoutParams(bannerBoxLP);

        LinearLayout subjectBox = (LinearLayout) headerView.findViewById(R.id.subjectBox);
        LinearLayout.LayoutParams subjectBoxLP = (LinearLayout.LayoutParams) subjectBox.getLayoutParams();
        subjectBoxLP.height = MainApplication.width * 107 / 375;
        subjectBox.setLayoutParams(subjectBoxLP);

        LinearLayout subject2Box = (LinearLayout) headerView.findViewById(R.id.subject2Box);
        LinearLayout.LayoutParams subject2BoxLP = (LinearLayout.LayoutParams) subject2Box.getLayoutParams();
        subject2BoxLP.height = MainApplication.width * 134 / 375;
        subject2Box.setLayoutParams(subject2BoxLP);

        icons[0] = (NetworkImageView) headerView.findViewById(R.id.icon1);
        icons[1] = (NetworkImageView) headerView.findViewById(R.id.icon2);
        icons[2] = (NetworkImageView) headerView.findViewById(R.id.icon3);
        icons[3] = (NetworkImageView) headerView.findViewById(R.id.icon4);
        icons[4] = (NetworkImageView) headerView.findViewById(R.id.icon5);

        labs[0] = (TextView) headerView.findViewById(R.id.lab1);
        labs[1] = (TextView) headerView.findViewById(R.id.lab2);
        labs[2] = (TextView) headerView.findViewById(R.id.lab3);
        labs[3] = (TextView) headerView.findViewById(R.id.lab4);
        labs[4] = (TextView) headerView.findViewById(R.id.lab5);
        bannersAdapter = new BannersAdapter();
        bannersViewPager.setAdapter(bannersAdapter);

        // Clearing all listeners first means the single onPageChangeListener is attached only
        // once, even if this method runs again.
        bannersViewPager.clearOnPageChangeListeners();
        bannersViewPager.removeOnPageChangeListener(onPageChangeListener);
        bannersViewPager.addOnPageChangeListener(onPageChangeListener);
    }
    /**
     * Keeps the dots in step with the visible banner page.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.e("OnPageChangeListener", "onPageSelected:" + position);
            // The length check skips pages that have no matching dot. Otherwise the selected dot
            // is turned on and every other dot is turned off.
            if (indicatorViews != null && indicatorViews.length > position) {
                indicatorViews[position].setSelected(true);
                for (int i = 0; i < indicatorViews.length; i++) {
                    if (i != position) {
                        indicatorViews[i].setSelected(false);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e("OnPageChangeListener", "onPageScrolled:" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Loads the whole home payload: banners, the five promo objects, subjects, classify entries
     * and the first goods page for the current sort. The spinner is stopped whatever the reply
     * state, so a failed pull-to-refresh does not spin forever.
     */
    protected void homeApi() {
        ContentValues params = new ContentValues();
        params.put("sort", sort);
        homeTask = new ApiAsyncTask(baseContext);
        homeTask.execute("https://api.shop.example/api/index/home", params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int state, String msg, JSONObject data) {
                swipeRefreshLayout.setRefreshing(false);
                if (state == 200) {
                    // The reply already carries the first page, so the next end-of-list load asks
                    // for page 2. This also undoes a -1 exhausted marker left by homeListApi.
                    page = 2;
                    banners = data.optJSONArray("banner");

                    left = data.optJSONObject("left");
                    right = data.optJSONObject("right");
                    left2 = data.optJSONObject("left2");
                    right2 = data.optJSONObject("right2");
                    mid2 = data.optJSONObject("mid2");

                    subjects = data.optJSONArray("subjects");
                    // Fills at most five icons. If the server sends fewer subjects, the extra
                    // icons keep their current image and label and get no click listener from this
                    // call.
                    for (int i = 0; i < subjects.length() && i < icons.length; i++) {
                        icons[i].setDefaultImageResId(R.mipmap.default_box);
                        icons[i].setErrorImageResId(R.mipmap.default_box);
                        icons[i].setImageUrl(subjects.optJSONObject(i).optString("pic"), MainApplication._mImageLoader());
                        icons[i].setOnClickListener(Index1Activity.this);

                        labs[i].setText(subjects.optJSONObject(i).optString("subject"));
                    }

                    // The first page replaces the old rows in place, followed by a full redraw.
                    Utils.clearJSONArray(list);
                    Utils.appendJSONArray(data.optJSONArray("list"), list);
                    adapter.notifyDataSetChanged();

                    classifies = data.optJSONArray("classify");

                    // Banners are rebuilt before the promo images are bound. Each view's tag
                    // "#banner#" plus url is what onClick later uses to open the link.
                    showBanners();

                    leftView.setImageUrl(left.optString("picture"), MainApplication._mImageLoader());
                    leftView.setTag("#banner#" + left.optString("url"));
                    leftView.setOnClickListener(Index1Activity.this);

                    rightView.setImageUrl(right.optString("picture"), MainApplication._mImageLoader());
                    rightView.setTag("#banner#" + right.optString("url"));
                    rightView.setOnClickListener(Index1Activity.this);

                    left2View.setImageUrl(left2.optString("picture"), MainApplication._mImageLoader());
                    left2View.setTag("#banner#" + left2.optString("url"));
                    left2View.setOnClickListener(Index1Activity.this);

                    right2View.setImageUrl(right2.optString("picture"), MainApplication._mImageLoader());
                    right2View.setTag("#banner#" + right2.optString("url"));
                    right2View.setOnClickListener(Index1Activity.this);

                    mid2View.setImageUrl(mid2.optString("picture"), MainApplication._mImageLoader());
                    mid2View.setTag("#banner#" + mid2.optString("url"));
                    mid2View.setOnClickListener(Index1Activity.this);
                } else {
                    MyToast.Toast(msg);
                }
            }
        });
    }
    protected ApiAsyncTask homeTask;

    /**
     * Requests one goods page for the current sort and page. It is called at the end of a scroll,
     * and with page 1 when a sort tab is tapped.
     */
    protected void homeListApi() {
        // page -1 marks that no further pages are available
        if (page == -1) return;

        ContentValues params = new ContentValues();
        params.put("sort", sort);
        params.put("page", page);
        // The sort and page are copied into finals when the request is sent, so the callback can
        // compare them with the live fields.
        final int requestSort = sort;
        final int requestPage = page;

        homeListTask = new ApiAsyncTask(baseContext);
        homeListTask.execute("https://api.shop.example/api/index/homelist", params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int state, String msg, JSONObject data) {
                // A reply for a sort or page that a tab switch (or an earlier reply) has since
                // replaced is dropped, so it cannot clear or extend the current list.
                if (requestSort != sort || requestPage != page) return;
                if (state == 200) {
                    JSONArray appendList = data.optJSONArray("list");
                    // Page 1 comes from a tab switch, so the old sort's rows are cleared before
                    // the new rows are appended.
                    if (page == 1) {
                        Utils.clearJSONArray(list);
                    }
                    int oldCount = list.length();
                    Utils.appendJSONArray(appendList, list, "tb_id");
                    // An empty list gets a full redraw; otherwise the new rows are announced as
                    // inserted after the old ones (adapter positions are one past the list index,
                    // behind the header).
                    if (oldCount == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        int itemCount = list.length() - oldCount;
                        // Example: with 20 old rows and 10 new ones, adapter positions 21 through
                        // 30 are inserted, because position 0 is the header.
                        adapter.notifyItemRangeInserted(oldCount + 1, itemCount);
                    }
                    // After a tab switch, the first goods row (position 1) is scrolled into place
                    // 37dp below the top edge.
                    if (page == 1) {
                        recyclerView.scrollToPosition(1);
                        mLayoutManager.scrollToPositionWithOffset(1, Utils.dp2px(37.0F));
                    }
                    // A non-empty page moves on to the next number. An empty page sets -1 so later
                    // scroll triggers return early until a tab click or homeApi resets page.
                    if (appendList.length() > 0) {
                        page++;
                    } else {
                        page = -1;
                    }
                } else {
                    MyToast.Toast(msg);
                }
            }
        });
    }
    protected ApiAsyncTask homeListTask;
    /**
     * Next page to request; -1 means no more pages. The sort code sent with both list and home
     * requests is set by the tabs to 0, 1, 6 or 5.
     */
    private int page = 1;
    private int sort = 0;

    @Override
    protected void initMainView() {
        mLayoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GoodsAdapter(list);
        adapter.setHeaderView(headerView);
        // Adapter position 0 is the header, so only positions above 0 open details. The row data
        // is list entry position - 1, passed as a JSON string.
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position > 0) {
                    Intent intent = new Intent(baseContext, DetailActivity.class);
                    intent.putExtra("data", list.optJSONObject(position - 1).toString());
                    baseContext.startActivity(intent);
                }
            }
        });
        // The tapped view's tag is passed to the video screen as a string. An untagged view would
        // give the text "null".
        adapter.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, VideoActivity.class);
                intent.putExtra("video", v.getTag() + "");
                baseContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        handler = new Handler();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        };
        // Starts the banner rotation once, with a first run after 5000 ms and then every 5000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 5000, 5000); // 5秒一次
        }

        // The first home load runs only after the adapter and header are attached, because its
        // callback fills views and notifies the adapter.
        homeApi();
        initPullRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner timer ends with the screen, so no next() is posted to it afterwards.
        timer.cancel();
    }

    /**
     * Wires pull-to-refresh to reload the home payload, and wires scroll events to paging and to
     * the sort bar.
     */
    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's refreshLevel is called before the reload starts.
                adapter.refreshLevel();
                homeApi();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last adapter position visible, the next page is
                // requested. homeListApi itself ignores the call once the pages are exhausted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    homeListApi();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled keeps lastVisibleItem current for the check in onScrollStateChanged.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The sort_view bar and line2 are shown only once the list has scrolled past
                // position 4.
                if (lastVisibleItem > 4) {
                    line2.setVisibility(View.VISIBLE);
                    sort_view.setVisibility(View.VISIBLE);
                } else {
                    line2.setVisibility(View.GONE);
                    sort_view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves the banner forward by one page and wraps to page 0 after the last page. For example,
     * with 3 banners the order is 0, 1, 2, 0.
     */
    private void next() {
        int index = bannersViewPager.getCurrentItem();
        index++;
        if (index == bannersAdapter.getCount()) index = 0;
        bannersViewPager.setCurrentItem(index);
    }

    /**
     * Pages are the prebuilt views in bannerViews, and each page's key object is the view itself,
     * so isViewFromObject compares identity.
     */
    private class BannersAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannerViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This guard avoids an index error when the pager destroys a page after showBanners
            // has shrunk the list.
            if (bannerViews.size() > position) {
                container.removeView(bannerViews.get(position));
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = bannerViews.get(position);
            // The same view objects are reused across setAdapter calls, and a view cannot be added
            // to a second parent. So the view is first detached from wherever it still sits.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Builds one full-size, center-cropped image page per banner, each tagged for onClick. Setting
     * the adapter again makes the ViewPager drop its old pages and reload from the new list. The
     * dots are then rebuilt to match.
     */
    private void showBanners() {
        bannerViews.clear();
        for (int i = 0; i < banners.length(); i++) {
            NetworkImageView iv = new NetworkImageView(baseContext);
            iv.setDefaultImageResId(R.mipmap.default_banner);
            iv.setErrorImageResId(R.mipmap.default_banner);
            iv.setImageUrl(banners.optJSONObject(i).optString("picture"), MainApplication._mImageLoader());
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewPager.LayoutParams.MATCH_PARENT;
            lp.height = ViewPager.LayoutParams.MATCH_PARENT;
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setTag("#banner#" + banners.optJSONObject(i).optString("url"));
            iv.setOnClickListener(this);
            bannerViews.add(iv);
        }
        bannersViewPager.setAdapter(bannersAdapter);

        tag_init();
    }

    /**
     * Creates one 20x20 pixel dot per banner with 15/5 margins. Only the first dot starts
     * selected, matching the page shown after setAdapter.
     */
    private void tag_init() {
        indicators.removeAllViews();
        indicatorViews = new View[banners.length()];
        for (int i = 0; i < banners.length(); i++) {
            indicatorViews[i] = new TextView(baseContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(15, 5, 15, 5);
            indicatorViews[i].setLayoutParams(lp);
            indicatorViews[i].setBackgroundResource(R.drawable.radio_selector);
            if (i == 0) {
                indicatorViews[i].setSelected(true);
            } else {
                indicatorViews[i].setSelected(false);
            }
            indicators.addView(indicatorViews[i]);
        }
    }

    private ApiAsyncTask subjectTask;

    /**
     * Icons are matched by identity first, because they carry no tag. The string form of a missing
     * tag is "null", which matches no prefix, so tab views fall through to the id checks.
     */
    @Override
    public void onClick(View v) {
        final String tag = v.getTag() + "";
        // A tapped icon asks the server for the link of subject i. The reply's open, link and
        // link_pdd values go to JumpUtils.jump2. The return keeps the tag and id branches from
        // also running.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == v) {
                String subject = subjects.optJSONObject(i).optString("subject");
                ContentValues params = new ContentValues();
                params.put("subject", subject);

                subjectTask = new ApiAsyncTask(baseContext);
                subjectTask.execute("https://api.shop.example/api/index/subjectlink", params, new ApiAsyncTask.OnApiListener() {
                    @Override
                    public void completionHandler(int state, String msg, JSONObject data) {
                        if (state == 200) {
                            String open = data.optString("open");
                            String link = data.optString("link");
                            String link_pdd = data.optString("link_pdd");
                            JumpUtils.jump2(baseContext, link, open, link_pdd);
                        } else {
                            MyToast.Toast(msg);
                        }
                    }
                });
                return;
            }
        }

        if (tag.startsWith("#banner#")) {
            // Strips the 8-character "#banner#" prefix, leaving the url stored by homeApi or
            // showBanners.
            String url = tag.substring(8);
            JumpUtils.jump(baseContext, url);
        } else if (tag.startsWith("#classify#")) {
            // The text after the 10-character "#classify#" prefix is read as an index into
            // classifies. For example, the tag "#classify#3" uses entry 3's classify value.
            String url = "tbk://list/classify=" + classifies.optJSONObject(Integer.valueOf(tag.substring(10))).optString("classify");
            JumpUtils.jump(baseContext, url);
        } else if (v.getId() == R.id.tab_0) {
            tab_0.setSelected(true);
            tab_1.setSelected(false);
            tab_2.setSelected(false);
            tab_3.setSelected(false);
            sort = 0;
            page = 1;
            homeListApi();
        } else if (v.getId() == R.id.tab_1) {
            tab_0.setSelected(false);
            tab_1.setSelected(true);
            tab_2.setSelected(false);
            tab_3.setSelected(false);
            sort = 1;
            page = 1;
            homeListApi();
        } else if (v.getId() == R.id.tab_2) {
            tab_0.setSelected(false);
            tab_1.setSelected(false);
            tab_2.setSelected(true);
            tab_3.setSelected(false);
            sort = 6;
            page = 1;
            homeListApi();
        } else if (v.getId() == R.id.tab_3) {
            tab_0.setSelected(false);
            tab_1.setSelected(false);
            tab_2.setSelected(false);
            tab_3.setSelected(true);
            sort = 5;
            page = 1;
            homeListApi();
        }
    }
}
