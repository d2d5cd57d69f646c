/*
 * Shows the search results for the "keyword" extra as a paged list with pull-to-refresh and
 * load-more at the bottom. onCreate wires the views and the adapter around the shared JSONArray
 * list, then calls listApi(true) for page 1. Each reply is appended into that same list, which the
 * adapter reads directly. The reply then moves page forward or sets it to -1 when a page comes
 * back empty. Tapping a row opens DetailActivity with that item's JSON.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import little.elephant.DakaShop.DakaUi.adapter.GoodsAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

//淘宝搜索结果

public class TbSearchListActivity extends BaseActivity implements View.OnClickListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected GoodsAdapter adapter;
    protected JSONArray list = new JSONArray();
    /**
     * 1 means first page; -1 means the last request returned no items and paging has stopped.
     */
    protected int page;
    protected String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search_list);
        findViewById(R.id.back_btn).setOnClickListener(this);

        keyword = getIntent().getStringExtra("keyword");
        // Only a non-empty keyword is added to the search history.
        if (!TextUtils.isEmpty(keyword)) List2Activity.saveHistory(this, keyword);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(keyword);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds the same JSONArray that listApi clears and appends to, so only notify
        // calls are needed after each reply.
        adapter = new GoodsAdapter(list);
        adapter.setSearch(true);
        adapter.setHasStableIds(true);
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TbSearchListActivity.this, DetailActivity.class);
                // The item goes to DetailActivity as its JSON text, read by position from the same
                // list the adapter shows.
                intent.putExtra("data", list.optJSONObject(position).toString());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listApi(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // A next page is asked for once scrolling stops with the last row on screen. For
                // example, with 20 rows and last visible position 19, 19 + 1 == 20 triggers
                // listApi(false).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                    listApi(false);
                }
            }
        });
        listApi(true);
    }

    protected void listApi(boolean isPullRefresh) {
        // A pull refresh resets page to 1 even after it was -1, so refreshing restarts paging that
        // had stopped.
        if (isPullRefresh) page = 1;
        if (page == -1) return;

        ContentValues params = new ContentValues();
        params.put("keyword", keyword);
        params.put("page", page);
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(NetUtils.API_LOCAL_SEARCH_LIST, params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                // The spinner is cleared on every reply, success or error, since it may have been
                // started by a pull.
                swipeRefreshLayout.setRefreshing(false);
                if (code == 200) {
                    // Old rows are cleared only when the page 1 reply arrives, so the previous
                    // results stay visible while the refresh loads.
                    if (page == 1) Utils.clearJSONArray(list);
                    JSONArray array = json.optJSONArray("list");
                    // A reply without "list" counts as an empty page and so sets page to -1 below.
                    if (array == null) array = new JSONArray();
                    int oldSize = list.length();
                    Utils.appendJSONArray(array, list, "tb_id");
                    if (oldSize == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // The inserted count is taken from list, not array, so it matches what
                        // appendJSONArray actually added. For example, oldSize 20 with 20 added
                        // gives notifyItemRangeInserted(20, 20).
                        adapter.notifyItemRangeInserted(oldSize, list.length() - oldSize);
                    }
                    // An empty page ends paging.
                    page = array.length() > 0 ? page + 1 : -1;
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) finish();
    }
}
