/*
 * Builds a shop home screen: a list header with an auto-advancing banner carousel, five subject
 * icons and five promo images, above a paged product list with four sort tabs. onActivityCreated
 * wires the views, starts a Timer that steps the carousel every 5 seconds on the main thread, and
 * calls homeApi, which fills the header and the first page of the list. Reaching the list's end
 * calls homeListApi for later pages, pull-to-refresh runs homeApi again, and each tab resets to
 * page 1 with a new sort. The fields page and sort are shared by both requests, and comparing
 * against homeListTask drops page replies that a newer request has overtaken. A single onClick
 * routes clicks by view identity, then tag prefix, then view id.
 */
package little.elephant.DakaShop.DakaUi.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    protected View view;
    protected View headerView;
    protected ViewPager bannersViewPager;
    protected NetworkImageView leftView;
    protected NetworkImageView left2View;
    protected NetworkImageView rightView;
    protected NetworkImageView right2View;
    protected NetworkImageView mid2View;
    protected LinearLayout indicators;
    protected TextView[] labs;
    protected NetworkImageView[] icons;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected GoodsAdapter adapter;

    protected Handler mHandler;
    protected BannersAdapter bannersAdapter;
    /**
     * sort_view and line2 are the sort bar shown only after the list has scrolled past its first
     * few rows; tab_0 to tab_3 are its four tabs.
     */
    protected View sort_view, line2, tab_0, tab_1, tab_2, tab_3;

    /**
     * Page views for the carousel, rebuilt by showBanners and read by BannersAdapter by position.
     */
    protected ArrayList<View> bannerViews = new ArrayList<>();
    protected JSONArray banners, subjects, classifies;
    protected JSONObject left, right, left2, right2, mid2;
    /**
     * Product rows; list index k is shown at adapter position k + 1 because the header takes
     * position 0.
     */
    protected JSONArray list = new JSONArray();

    /**
     * homeListTask always points to the newest page request, so its callback can tell whether it
     * is still current.
     */
    protected ApiAsyncTask homeTask, homeListTask;
    protected Handler handler;
    protected TimerTask task;
    protected Timer timer;

    /**
     * Next page homeListApi will request: 1 means the list is replaced, and -1 means the server
     * has run out of rows and no request is sent.
     */
    private int page = 1;
    /**
     * Sort code sent with both the home and page requests; it is set by the tabs.
     */
    private int sort = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();

        icons = new NetworkImageView[5];
        labs = new TextView[5];

        view = getView();
        sort_view = view.findViewById(R.id.sort_view);
        line2 = view.findViewById(R.id.line2);
        tab_0 = view.findViewById(R.id.tab_0);
        tab_0.setSelected(true);
        tab_1 = view.findViewById(R.id.tab_1);
        tab_2 = view.findViewById(R.id.tab_2);
        tab_3 = view.findViewById(R.id.tab_3);
        tab_0.setOnClickListener(this);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_3.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        initHeaderView();
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GoodsAdapter(list);
        adapter.setHeaderView(headerView);
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Position 0 is the header, so only positions from 1 are product rows, mapped back
                // to list index pos - 1.
                if (pos <= 0) return;
                Activity activity = getActivity();
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("data", list.optJSONObject(pos - 1).toString());
                startActivity(intent);
            }
        });
        adapter.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) return;
                Intent intent = new Intent(activity, VideoActivity.class);
                // The video value travels in the clicked view's tag and is passed on as a string.
                intent.putExtra("video", v.getTag() + "");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        // Advance the banner every 5 seconds while the fragment is visible
        handler = new Handler();
        task = new TimerTask() {
            @Override
            public void run() {
                // Ticks that fire while the fragment is hidden are skipped, so the carousel holds
                // still off screen.
                if (!HomeFragment.this.isVisible()) return;
                // TimerTask runs on the Timer's own thread; posting to a Handler made on the main
                // thread moves the page change onto the thread that may touch views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        };
        // Only the first call creates a Timer; the first delay and the period are both 5000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 5000, 5000);
        }
        homeApi();
        initPullRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner timer runs for the fragment's whole life and ends with it.
        if (timer != null) timer.cancel();
    }

    protected void homeApi() {

        ContentValues values = new ContentValues();
        values.put("sort", sort);

        Activity activity = getActivity();
        if (activity == null) return;
        // A page request still on its way belongs to the list this reload replaces.
        homeListTask = null;
        homeTask = new ApiAsyncTask(activity);
        // The home reply carries the header data and the first page of the list in one response.
        homeTask.execute("https://shop.example/api/index/home", values, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String msg, JSONObject data) {
                swipeRefreshLayout.setRefreshing(false);
                if (code == 200) {
                    // The home reply already holds page 1, so the next scroll-triggered request
                    // asks for page 2.
                    page = 2;
                    banners = data.optJSONArray("banner");
                    left = data.optJSONObject("left");
                    right = data.optJSONObject("right");
                    left2 = data.optJSONObject("left2");
                    right2 = data.optJSONObject("right2");
                    mid2 = data.optJSONObject("mid2");
                    subjects = data.optJSONArray("subjects");
                    // The loop stops at the shorter of the two lengths, so at most five subjects
                    // show; extra subjects are ignored, and slots without a subject keep what they
                    // showed before.
                    for (int i = 0; i < subjects.length() && i < icons.length; i++) {
                        icons[i].setDefaultImageResId(R.mipmap.default_box);
                        icons[i].setErrorImageResId(R.mipmap.default_box);
                        icons[i].setImageUrl(subjects.optJSONObject(i).optString("pic"), MainApplication._mImageLoader());
                        icons[i].setOnClickListener(HomeFragment.this);
                        labs[i].setText(subjects.optJSONObject(i).optString("subject"));
                    }
                    // The list is emptied and refilled in place rather than reassigned, since this
                    // same array was passed to the GoodsAdapter constructor and is read by the
                    // item click listener.
                    Utils.clearJSONArray(list);
                    Utils.appendJSONArray(data.optJSONArray("list"), list);
                    adapter.notifyDataSetChanged();

                    classifies = data.optJSONArray("classify");

                    // showBanners reads the banners field set just above, so it must run after
                    // that assignment.
                    showBanners();

                    leftView.setImageUrl(left.optString("picture"), MainApplication._mImageLoader());
                    // The "#banner#" prefix sends a click on this image into onClick's banner
                    // branch, which strips the prefix and jumps to the url.
                    leftView.setTag("#banner#" + left.optString("url"));
                    leftView.setOnClickListener(HomeFragment.this);
                    rightView.setImageUrl(right.optString("picture"), MainApplication._mImageLoader());
                    rightView.setTag("#banner#" + right.optString("url"));
                    rightView.setOnClickListener(HomeFragment.this);
                    left2View.setImageUrl(left2.optString("picture"), MainApplication._mImageLoader());
                    left2View.setTag("#banner#" + left2.optString("url"));
                    left2View.setOnClickListener(HomeFragment.this);
                    right2View.setImageUrl(right2.optString("picture"), MainApplication._mImageLoader());
                    right2View.setTag("#banner#" + right2.optString("url"));
                    right2View.setOnClickListener(HomeFragment.this);
                    mid2View.setImageUrl(mid2.optString("picture"), MainApplication._mImageLoader());
                    mid2View.setTag("#banner#" + mid2.optString("url"));
                    mid2View.setOnClickListener(HomeFragment.this);
                } else {
                    MyToast.Toast(msg);
                }
            }
        });
    }

    protected void homeListApi() {
        // After an empty page set page to -1, nothing more loads until a tab or a successful home
        // reload sets page again.
        if (page == -1) return;
        ContentValues values = new ContentValues();
        values.put("sort", sort);
        values.put("page", page);
        homeListTask = new ApiAsyncTask(getActivity());
        // A final copy lets the callback compare the task it was created for with whatever
        // homeListTask holds when the reply comes back.
        final ApiAsyncTask task = homeListTask;
        homeListTask.execute("https://shop.example/api/index/homelist", values, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String msg, JSONObject data) {
                // Only the reply to the latest page request counts; a tab change or a refresh
                // sent since makes this one stale, and page describes that newer request.
                if (task != homeListTask) return;
                if (code == 200) {
                    JSONArray ls = data.optJSONArray("list");
                    // Page 1 follows a tab change, so the old rows of another sort are dropped
                    // before the new ones go in.
                    if (page == 1) {
                        Utils.clearJSONArray(list);
                    }
                    // The old length is kept so only the appended range is announced, one
                    // position further on for the header. An empty list gets a full refresh
                    // instead.
                    int len = list.length();
                    Utils.appendJSONArray(ls, list, "tb_id");
                    if (len == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Worked example: with 10 rows kept and 10 appended, positions 11 to 20
                        // are announced, as row k sits at position k + 1.
                        adapter.notifyItemRangeInserted(len + 1, list.length() - len);
                    }
                    // After a tab change the view jumps to the first product row, placed 37 dp
                    // below the top edge, so the header is scrolled away.
                    if (page == 1) {
                        recyclerView.scrollToPosition(1);
                        mLayoutManager.scrollToPositionWithOffset(1, Utils.dp2px(37));
                    }
                    // A non-empty page moves on to the next one; an empty page marks the end with
                    // -1.
                    if (ls.length() > 0) {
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

    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The home request's callback turns the refresh spinner off, whether the reply
                // succeeds or fails.
                adapter.refreshLevel();
                homeApi();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible adapter position, recorded on every scroll and read when scrolling
            // stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only once scrolling has stopped with the adapter's
                // final position on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    homeListApi();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // The sort bar appears once a position past 4 is visible and hides again when
                // scrolling back up.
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

    private void next() {
        int n = bannersViewPager.getCurrentItem() + 1;
        // Wraps to the first page after the last; with 3 banners, item 2 gives n = 3, which equals
        // the count, so n becomes 0.
        if (n == bannersAdapter.getCount()) n = 0;
        bannersViewPager.setCurrentItem(n);
    }

    protected void initHeaderView() {
        // Inflated without a parent because the view is handed to the adapter as its header row
        // rather than placed in this layout.
        headerView = LayoutInflater.from(MainApplication.context()).inflate(R.layout.fragment_home_header, null);
        bannersViewPager = headerView.findViewById(R.id.banners);
        indicators = headerView.findViewById(R.id.indicators);
        leftView = headerView.findViewById(R.id.leftView);
        leftView.setDefaultImageResId(R.mipmap.default_left_right);
        leftView.setErrorImageResId(R.mipmap.default_left_right);
        rightView = headerView.findViewById(R.id.rightView);
        rightView.setDefaultImageResId(R.mipmap.default_left_right);
        rightView.setErrorImageResId(R.mipmap.default_left_right);
        left2View = headerView.findViewById(R.id.left2View);
        left2View.setDefaultImageResId(R.mipmap.default_activity2);
        left2View.setErrorImageResId(R.mipmap.default_activity2);
        right2View = headerView.findViewById(R.id.right2View);
        right2View.setDefaultImageResId(R.mipmap.default_activity2);
        right2View.setErrorImageResId(R.mipmap.default_activity2);
        mid2View = headerView.findViewById(R.id.mid2View);
        mid2View.setDefaultImageResId(R.mipmap.default_activity2);
        mid2View.setErrorImageResId(R.mipmap.default_activity2);

        RelativeLayout bannerBox = headerView.findViewById(R.id.bannerBox);
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) bannerBox.getLayoutParams());
        // Heights scale with screen width at a 375-wide design ratio; on a 1080-pixel width this
        // gives 1080 * 138 / 375 = 397 after integer division, multiplying first to keep
        // precision.
        layoutParams.height = MainApplication.width * 138 / 375;
        bannerBox.setLayoutParams(layoutParams);

        LinearLayout subjectBox = headerView.findViewById(R.id.subjectBox);
        LinearLayout.LayoutParams layoutParams1 = ((LinearLayout.LayoutParams) subjectBox.getLayoutParams());
        // Same ratio rule: 1080 * 107 / 375 gives 308 pixels.
        layoutParams1.height = MainApplication.width * 107 / 375;
        subjectBox.setLayoutParams(layoutParams1);

        LinearLayout subject2Box = headerView.findViewById(R.id.subject2Box);
        LinearLayout.LayoutParams layoutParams2 = ((LinearLayout.LayoutParams) subject2Box.getLayoutParams());
        // Same ratio rule: 1080 * 134 / 375 gives 385 pixels.
        layoutParams2.height = MainApplication.width * 134 / 375;
        subject2Box.setLayoutParams(layoutParams2);

        // Array order sets which subject each icon shows and is the index onClick uses to find the
        // clicked subject.
        icons[0] = headerView.findViewById(R.id.icon1);
        icons[1] = headerView.findViewById(R.id.icon2);
        icons[2] = headerView.findViewById(R.id.icon3);
        icons[3] = headerView.findViewById(R.id.icon4);
        icons[4] = headerView.findViewById(R.id.icon5);

        labs[0] = headerView.findViewById(R.id.lab1);
        labs[1] = headerView.findViewById(R.id.lab2);
        labs[2] = headerView.findViewById(R.id.lab3);
        labs[3] = headerView.findViewById(R.id.lab4);
        labs[4] = headerView.findViewById(R.id.lab5);

        bannersAdapter = new BannersAdapter();
        bannersViewPager.setAdapter(bannersAdapter);
        // After the listeners are cleared, onPageChangeListener is added once, so each page change
        // updates the indicators a single time.
        bannersViewPager.clearOnPageChangeListeners();
        bannersViewPager.removeOnPageChangeListener(onPageChangeListener);
        bannersViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    private void showBanners() {
        // The home reply is asynchronous and may arrive after the fragment has been detached, when
        // getActivity would give no context for new views.
        if (!isAdded()) return;
        bannerViews.clear();
        for (int i = 0; i < banners.length(); i++) {
            NetworkImageView img = new NetworkImageView(getActivity());
            img.setDefaultImageResId(R.mipmap.default_banner);
            img.setErrorImageResId(R.mipmap.default_banner);
            img.setImageUrl(banners.optJSONObject(i).optString("picture"), MainApplication._mImageLoader());
            ViewPager.LayoutParams param = new ViewPager.LayoutParams();
            param.width = ViewPager.LayoutParams.MATCH_PARENT;
            param.height = ViewPager.LayoutParams.MATCH_PARENT;
            img.setLayoutParams(param);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each banner carries its jump target in its tag with the "#banner#" prefix that
            // onClick recognises.
            img.setTag("#banner#" + banners.optJSONObject(i).optString("url"));
            img.setOnClickListener(this);
            bannerViews.add(img);
        }
        // Setting the adapter again makes the ViewPager rebuild its pages from the refilled
        // bannerViews and start again at item 0, which matches the first indicator being selected
        // in tag_init.
        bannersViewPager.setAdapter(bannersAdapter);

        tag_init();
    }

    /**
     * One dot per banner, in banner order, rebuilt by tag_init and switched by onPageSelected.
     */
    protected View[] indicatorViews;

    private void tag_init() {
        indicators.removeAllViews();
        indicatorViews = new View[banners.length()];
        for (int i = 0; i < banners.length(); i++) {
            indicatorViews[i] = new TextView(getActivity());
            // Sizes and margins here are raw pixels, not dp.
            LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(20, 20);
            lParams2.setMargins(15, 5, 15, 5);
            indicatorViews[i].setLayoutParams(lParams2);
            indicatorViews[i].setBackgroundResource(R.drawable.radio_selector);
            // The first dot starts selected because showBanners has just reset the pager to item
            // 0.
            if (i == 0) {
                indicatorViews[i].setSelected(true);
            } else {
                indicatorViews[i].setSelected(false);
            }
            indicators.addView(indicatorViews[i]);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            Log.e("OnPageChangeListener", "onPageScrolled:" + i);
        }

        @Override
        public void onPageSelected(int i) {
            Log.e("OnPageChangeListener", "onPageSelected:" + i);
            // If the dots have not been built yet, or the page index is beyond them, no dot is
            // changed.
            if (indicatorViews == null || indicatorViews.length <= i) return;
            // The selected page's dot is turned on and every other dot off, so exactly one dot
            // shows as selected.
            indicatorViews[i].setSelected(true);
            for (int j = 0; j < indicatorViews.length; j++) {
                if (j != i) {
                    indicatorViews[j].setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private class BannersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows bannerViews, so it changes whenever showBanners refills that
            // list.
            return bannerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the test.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // bannerViews may have been refilled with fewer views since the pager created this
            // page, so out-of-range positions are skipped.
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
            View v = bannerViews.get(position);
            // A view can have only one parent, and addView throws if it already has one, so any
            // earlier attachment is undone first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);

            return v;
        }
    }

    private ApiAsyncTask subjectTask;

    @Override
    public void onClick(View v) {
        // The tag is turned into a string so that the prefix tests below can be applied to any
        // clicked view.
        String tag = v.getTag() + "";
        final Activity activity = getActivity();
        if (activity == null) return;
        // Icons are matched by identity first, as they carry no tag; the index i picks the subject
        // shown in that slot.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == v) {
                String subject = subjects.optJSONObject(i).optString("subject");
                ContentValues values = new ContentValues();
                values.put("subject", subject);
                subjectTask = new ApiAsyncTask(getActivity());
                // The subject name is sent to the server, and its reply supplies the link, the
                // open value and the link_pdd value handed to JumpUtils.jump2.
                subjectTask.execute("https://shop.example/api/index/subjectlink", values, new ApiAsyncTask.OnApiListener() {
                    @Override
                    public void completionHandler(int code, String msg, JSONObject data) {
                        if (code == 200) {
                            String open = data.optString("open");
                            String link = data.optString("link");
                            String link_pdd = data.optString("link_pdd");
                            JumpUtils.jump2(activity, link, open, link_pdd);
                        } else {
                            MyToast.Toast(msg);
                        }
                    }
                });
                // The return ends the handler so an icon click never reaches the tag or tab
                // branches.
                return;
            }
        }
        if (tag.startsWith("#banner#")) {
            JumpUtils.jump(activity, tag.substring("#banner#".length()));
        } else if (tag.startsWith("#classify#")) {
            JumpUtils.jump(activity, "tbk://list/classify=" + classifies.optJSONObject(Integer.valueOf(tag.substring("#classify#".length()))).optString("classify"));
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
