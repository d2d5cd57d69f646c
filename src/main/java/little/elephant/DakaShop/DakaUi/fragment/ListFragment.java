/*
 * Shows a paged, sortable list of goods from one of several list endpoints, chosen by the isPdd
 * argument. onCreateView reads the arguments and inflates the layout once. onActivityCreated binds
 * a GoodsAdapter to the shared JSONArray list and loads page 1. Pull-to-refresh, scrolling to the
 * last row and the sort tabs all go through listApi, whose callback replaces or extends list and
 * moves page on, with -1 marking that no further pages exist.
 */
package little.elephant.DakaShop.DakaUi.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.VideoActivity;
import little.elephant.DakaShop.DakaUi.adapter.GoodsAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends BaseFragment implements View.OnClickListener{
    protected View view;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LinearLayoutManager mLayoutManager;
    protected GoodsAdapter adapter;
    /**
     * list is never reassigned here: the same instance goes to GoodsAdapter, is cleared and
     * appended in place by listApi, and item clicks read rows from it by adapter position.
     */
    protected JSONArray list = new JSONArray();
    /**
     * Next page to request: 1 after a reset, incremented after each non-empty reply, and -1 after
     * an empty one, which makes listApi return early until the next reset.
     */
    protected int page;
    protected View sort_view;
    protected int sort = 0;
    protected int opt_id;
    protected String classify;
    protected String keyword;
    protected String shop_id = "";
    /**
     * Picks the endpoint in listApi (1 to 4 pick dedicated lists, any other value the index list)
     * and decides whether opt_id is sent (only above 0). Values above 2 hide the coupon row, and 3
     * or 4 relabel the second tab.
     */
    protected int isPdd;
    protected View tab_0;
    protected View tab_1;
    protected View tab_2;
    protected View tab_3;
    protected TextView tab_tv_1;
    protected Switch coupon_selector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are reread on every call, even when the cached view is reused below; an absent
        // shop_id becomes null, which listApi treats like empty via TextUtils.isEmpty.
        Bundle bundle = getArguments();
        isPdd = bundle.getInt("isPdd");
        keyword = bundle.getString("keyword", null);
        opt_id = bundle.getInt("opt_id", 0);
        classify = bundle.getString("classify", null);
        shop_id = bundle.getString("shop_id", null);
        // The view and the tab wiring are built only on the first call; later calls return the
        // same view tree, which is why the parent check below is needed.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            if(isPdd > 2){
                view.findViewById(R.id.coupon_view).setVisibility(View.GONE);
                view.findViewById(R.id.coupon_line).setVisibility(View.GONE);
            }
            tab_tv_1 = view.findViewById(R.id.tab_tv_1);
            if(isPdd == 3){
                tab_tv_1.setText("折扣");
            }else if(isPdd == 4){
                tab_tv_1.setText("佣金");
            }
            tab_0 = view.findViewById(R.id.tab_0);
            tab_0.setSelected(true);
            tab_1 = view.findViewById(R.id.tab_1);
            tab_2 = view.findViewById(R.id.tab_2);
            tab_3 = view.findViewById(R.id.tab_3);
            tab_0.setOnClickListener(this);
            tab_1.setOnClickListener(this);
            tab_2.setOnClickListener(this);
            tab_3.setOnClickListener(this);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without an activity the list is left unbound and unloaded; otherwise a new layout
        // manager and adapter replace any earlier ones on the cached RecyclerView.
        mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GoodsAdapter(list);
        if(!TextUtils.isEmpty(keyword))
            adapter.setSearch(true);
        adapter.setHasStableIds(true);
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, DetailActivity.class);
                // position indexes list directly, so adapter positions must match list indices;
                // the row is passed as a JSON string together with isPdd.
                intent.putExtra("data", list.optJSONObject(position).toString());
                intent.putExtra("isPdd", isPdd);
                startActivity(intent);
            }
        });
        adapter.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("video", ""+v.getTag());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        initPullRefresh();
        listApi(true);
    }

    private void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listApi(true);
            }
        });
        // The cached view keeps the listener of an earlier call; it is replaced, not doubled.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling settles with the final row on screen. For
                // example, 20 rows with index 19 visible gives 19 + 1 == 20 and calls
                // listApi(false); if page is -1, that call does nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem +1 == adapter.getItemCount()) {
                    listApi(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    protected void listApi(final boolean isReset) {
        // A reset restarts from page 1 even after page reached -1, so refresh and tab changes can
        // load again after the end of the list.
        if (isReset) {
            page = 1;
        }
        if (page == -1) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("page", page);
        if (!TextUtils.isEmpty(classify)) {
            contentValues.put("classify", classify);
        }
        if (!TextUtils.isEmpty(keyword)) {
            contentValues.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(shop_id)) {
            contentValues.put("shop_id", shop_id);
        }
        String url;
        if(isPdd > 0){
            contentValues.put("opt_id", opt_id);
        }
        contentValues.put("sort", sort);
        // isPdd 0 and any value outside 1 to 4 fall through to the index list endpoint.
        if(isPdd == 1){
            url = "https://api.shop.example/api/pdd/list";
        }else if(isPdd == 2){
            url = "https://api.shop.example/api/jd/list";
        }else if(isPdd == 3){
            url = "https://api.shop.example/api/wph/list";
        }else if(isPdd == 4){
            url = "https://api.shop.example/api/sn/list";
        }else {
            url = "https://api.shop.example/api/index/list2";
        }
        if(coupon_selector != null && coupon_selector.isChecked()){
            contentValues.put("has_coupon", 1);
        }
        // The activity check comes after the parameters are built; without an activity no request
        // is sent and apiAsyncTask keeps the previous task.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        apiAsyncTask = new ApiAsyncTask(activity);
        // The local copy is what the callback compares against the field to detect that a newer
        // request has replaced this one.
        final ApiAsyncTask task = apiAsyncTask;
        apiAsyncTask.execute(url, contentValues, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String msg, JSONObject json) {
                // Only the reply to the latest request counts; a refresh or a tab change sent
                // since makes this one stale, and page describes that newer request.
                if (task != apiAsyncTask) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (status == 200) {
                    // A page-1 response replaces the old rows and later pages are appended.
                    if (page == 1) {
                        Utils.clearJSONArray(list);
                    }
                    int len = list.length();
                    JSONArray jsonList = json.optJSONArray("list");
                    Utils.appendJSONArray(jsonList, list, "tb_id");
                    // An empty list before appending, as on the first load or after a page-1
                    // clear, redraws everything instead of announcing an insertion range.
                    if (len == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // The count comes from how much list actually grew, not from the size of
                        // jsonList. For example, len 20 and a new length of 40 announces positions
                        // 20 to 39, which is 20 inserted items.
                        int added = list.length() - len;
                        adapter.notifyItemRangeInserted(len, added);
                    }
                    // Whether to advance depends on how many rows the server returned, not on how
                    // much list grew: a reply with rows moves page on, and an empty one ends
                    // paging.
                    if (jsonList.length() > 0) {
                        page++;
                    } else {
                        page = -1;
                    }
                } else {
                    // On failure list and page stay as they were, so the next scroll to the end or
                    // refresh requests the same page again.
                    MyToast.Toast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int id = view.getId();
        // Each tab marks itself selected and the others not, stores its sort code (0, 1, 6 or 5)
        // and reloads from page 1; the reload makes any reply still pending for the old sort
        // stale.
        if(id == R.id.tab_0){
            tab_0.setSelected(true);
            tab_1.setSelected(false);
            tab_2.setSelected(false);
            tab_3.setSelected(false);
            sort = 0;
            page = 1;
            listApi(true);
        }else if(id == R.id.tab_1){
            tab_0.setSelected(false);
            tab_1.setSelected(true);
            tab_2.setSelected(false);
            tab_3.setSelected(false);
            sort = 1;
            page = 1;
            listApi(true);
        }else if(id == R.id.tab_2){
            tab_0.setSelected(false);
            tab_1.setSelected(false);
            tab_2.setSelected(true);
            tab_3.setSelected(false);
            sort = 6;
            page = 1;
            listApi(true);
        }else if(id == R.id.tab_3){
            tab_0.setSelected(false);
            tab_1.setSelected(false);
            tab_2.setSelected(false);
            tab_3.setSelected(true);
            sort = 5;
            page = 1;
            listApi(true);
        }
    }
}
