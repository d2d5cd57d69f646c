/*
 * Shows a goods list filtered by the classify, activity, shop_id and seller extras, with four sort
 * tabs, an optional row of category labels, pull-to-refresh and load-more on scroll. Every tab
 * change, category tap or refresh calls listApi(true), which resets page to 1. Scrolling to the
 * bottom calls listApi(false) for the next page. A page-1 reply clears the list before appending,
 * and an empty reply sets page to -1, so further scroll loads are skipped until a refresh. The
 * category labels are built once, from the first non-empty classifies array the server returns.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import little.elephant.DakaShop.DakaUi.adapter.GoodsAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

//商品列表

public class ListActivity extends BaseActivity implements View.OnClickListener {

    protected TextView titleTv;
    protected LinearLayout classify_view;
    protected View tab_0, tab_1, tab_2, tab_3;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected GoodsAdapter adapter;
    protected View help_btn,classify_scrollView,classify_line,sort_box_view,sort_box_line;
    /**
     * Holds the most recently started request; listApi replaces it on every call.
     */
    protected ApiAsyncTask apiAsyncTask;
    protected JSONArray list = new JSONArray();
    /**
     * Holds the next page to fetch. It is 1 right after a refresh and -1 once a reply returned no
     * rows.
     */
    protected int page;
    /**
     * Stays empty until a reply carries categories; once filled it is never replaced, so the
     * labels are built only once.
     */
    protected JSONArray classifies = new JSONArray();
    /**
     * classify starts from the intent and is later replaced by the text of the tapped category
     * label.
     */
    protected String classify,activity, shop_id = "", seller = "", help_link = "";
    /**
     * The sort code is sent as is; the tabs set 0, 1, 6 and 5.
     */
    protected int sort = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        classify_scrollView = findViewById(R.id.classify_scrollView);
        classify_line = findViewById(R.id.classify_line);
        sort_box_view = findViewById(R.id.sort_box_view);
        sort_box_line = findViewById(R.id.sort_box_line);

        String show_classify  = "";
        String show_sort      = "";
        Intent intent = getIntent();
        if (intent != null) {
            classify    = intent.getStringExtra("classify"); //分类
            activity    = intent.getStringExtra("activity");//活动商品
            shop_id     = intent.getStringExtra("shop_id");
            seller      = intent.getStringExtra("seller");//店铺名称


            show_classify = intent.getStringExtra("show_classify");
            show_sort = intent.getStringExtra("show_sort");

            // Only the exact string "-1" hides a section; a null or any other value leaves it as
            // the layout has it.
            if ("-1".equals(show_classify))
            {
                classify_scrollView.setVisibility(View.GONE);
                classify_line.setVisibility(View.GONE);
            }

            if("-1".equals(show_sort))
            {
                sort_box_view.setVisibility(View.GONE);
                sort_box_line.setVisibility(View.GONE);
            }

            // When both sections are hidden, sort_box_line, hidden just above, is shown again.
            if("-1".equals(show_classify) && "-1".equals(show_sort)){
                sort_box_line.setVisibility(View.VISIBLE);
            }



        }

        TextView titleTv = findViewById(R.id.titleTv);
        classify_view  = findViewById(R.id.classify_view);
        help_btn = findViewById(R.id.help_btn);

        // Title precedence is classify, then activity, then seller; with none of them the layout's
        // title remains.
        if (!TextUtils.isEmpty(classify)) {
            titleTv.setText(classify);
        } else if (!TextUtils.isEmpty(activity)) {
            titleTv.setText(activity);
        } else if (!TextUtils.isEmpty(seller)) {
            titleTv.setText(seller);
        }

        tab_0 = findViewById(R.id.tab_0);
        // tab_0 starts selected to match the initial sort of 0.
        tab_0.setSelected(true);
        tab_1 = findViewById(R.id.tab_1);
        tab_2 = findViewById(R.id.tab_2);
        tab_3 = findViewById(R.id.tab_3);
        tab_0.setOnClickListener(this);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        tab_3.setOnClickListener(this);

        findViewById(R.id.back_btn).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new GoodsAdapter(list);
        adapter.setSearch(true);
        adapter.setHasStableIds(true);

        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ListActivity.this, DetailActivity.class);
                // The tapped row is passed to DetailActivity as its JSON text.
                intent.putExtra("data", list.optJSONObject(position).toString());
                startActivity(intent);
            }
        });

        adapter.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ListActivity.this, VideoActivity.class);
                intent.putExtra("video", "" + view.getTag());
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
        initPullRefresh();
        listApi(true);
    }

    protected void listApi(boolean isPullRefresh) {

        // Resetting page before the -1 check lets a refresh, tab change or category tap load again
        // after the end was reached.
        if (isPullRefresh) page = 1;

        if (page == -1) return;

        ContentValues params = new ContentValues();
        params.put("page", page);

        // Each optional filter is sent only when it is non-empty.
        if (!TextUtils.isEmpty(classify)) {
            params.put("classify", classify);
        }

        if (!TextUtils.isEmpty(activity)) {
            params.put("activity", activity);
        }

        if (!TextUtils.isEmpty(shop_id)) {
            params.put("shop_id", shop_id);
        }

        if (!TextUtils.isEmpty(seller)) {
            params.put("seller", seller);
        }

        params.put("sort", sort);
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        final ApiAsyncTask request = apiAsyncTask;
        apiAsyncTask.execute("https://api.example/api/index/list", params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String msg, JSONObject data) {
                // Only the latest request's reply is used. An older one, overtaken by another tab,
                // category, refresh or page request, would fill the list from the wrong page or
                // filter and move page on.
                if (request != apiAsyncTask) return;
                // The spinner stops on every current reply, whether it succeeded or not.
                swipeRefreshLayout.setRefreshing(false);
                if (status == 200) {

                    JSONArray classifiesArray = data.optJSONArray("classifies");
                    // Categories are taken only while none are shown yet, so later replies cannot
                    // add a second row of labels.
                    if( classifies.length() == 0 && classifiesArray!=null && classifiesArray.length()>0 )
                    {
                        classify_scrollView.setVisibility(View.VISIBLE);
                        classify_line.setVisibility(View.VISIBLE);
                        classifies = classifiesArray;
                        classifiesViewSet();
                    }

                    // A first-page reply replaces the list and rereads the help link; an empty
                    // link leaves help_btn as it was.
                    if (page == 1) {
                        Utils.clearJSONArray(list);
                        help_link = data.optString("help");
                        if (!TextUtils.isEmpty(help_link)) {
                            help_btn.setVisibility(View.VISIBLE);
                            help_btn.setOnClickListener(ListActivity.this);
                        }
                    }
                    // The inserted count is measured from the list before and after the append, so
                    // it reflects what this call actually added: for example, oldSize 20 and 28
                    // afterwards announce positions 20 to 27.
                    int oldSize = list.length();
                    JSONArray array = data.optJSONArray("list");

                    Utils.appendJSONArray(array, list, "tb_id");
                    // oldSize is also 0 after the page-1 clear above, and that case needs a full
                    // refresh because the removed rows were never announced.
                    if (oldSize == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        int size = list.length() - oldSize;
                        adapter.notifyItemRangeInserted(oldSize, size);
                    }
                    // Paging advances on the raw reply length, not on the number of rows added.
                    if (array.length() > 0) {
                        page = page + 1;
                    } else {
                        page = -1;
                    }

                } else {
                    MyToast.Toast(msg);
                }
            }
        });
    }

    protected void classifiesViewSet() {

        // All labels share one layout: wrap the text width and fill the row height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


        for(int i=0;i<classifies.length();++i)
        {

            String name = classifies.optString(i);
            TextView tv = new TextView(this);
            tv.setText(name);
            tv.setTextColor(this.getResources().getColorStateList(R.color.tab_btn));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // setPadding takes pixels, so this spacing does not scale with screen density, unlike
            // the 15 dip text size.
            tv.setPadding(25,0,25,0);
            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(layoutParams);
            tv.setOnClickListener(classifyClickListener);

            classify_view.addView(tv);

            if(i==0)
            {
                // The first category is marked selected, though classify keeps its intent value
                // until a label is tapped.
                tv.setSelected(true);
            }

        }

    }

    private View.OnClickListener classifyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            // Every label is first cleared so that only the tapped one stays selected.
            if( view instanceof TextView )
            {
                int child_nums=  classify_view.getChildCount();
                for(int j=0;j<child_nums;j++)
                {
                    View child = classify_view.getChildAt(j);
                    child.setSelected(false);
                }
                TextView textView = (TextView)view;
                textView.setSelected(true);

                // The label's text becomes the classify filter, and the list reloads from page 1.
                classify = textView.getText().toString();

                listApi(true);


            }
        }
    };

    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listApi(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so that the idle check below sees the last row drawn.
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 20 rows and position 19 visible, 19 + 1 equals 20 and
                // listApi(false) requests the next page; a page of -1 makes that call return at
                // once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    listApi(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.help_btn: {
                Intent intent = new Intent(ListActivity.this, WebActivity.class);
                intent.putExtra("title", "规则说明");
                // help_link comes from the most recent page-1 reply.
                intent.putExtra("url", help_link);
                startActivity(intent);
            }
            break;
            case R.id.tab_0: {
                tab_0.setSelected(true);
                tab_1.setSelected(false);
                tab_2.setSelected(false);
                tab_3.setSelected(false);

                // Each tab selects itself, clears the other three and reloads from page 1 with its
                // own sort code.
                sort = 0;
                listApi(true);
            }
            break;
            case R.id.tab_1: {
                tab_0.setSelected(false);
                tab_1.setSelected(true);
                tab_2.setSelected(false);
                tab_3.setSelected(false);

                sort = 1;
                listApi(true);
            }
            break;
            case R.id.tab_2: {
                tab_0.setSelected(false);
                tab_1.setSelected(false);
                tab_2.setSelected(true);
                tab_3.setSelected(false);

                sort = 6;
                listApi(true);
            }
            break;
            case R.id.tab_3: {
                tab_0.setSelected(false);
                tab_1.setSelected(false);
                tab_2.setSelected(false);
                tab_3.setSelected(true);

                sort = 5;
                listApi(true);
            }
            break;
        }
    }
}
