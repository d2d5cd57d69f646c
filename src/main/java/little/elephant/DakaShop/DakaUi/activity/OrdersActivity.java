/*
 * Shows the user's orders in four tabs over one paged list. Each tab click sets type, resets page
 * to 1 and calls listApi(); the scroll listener calls listApi() again when scrolling stops on the
 * last row. listApi() fills the shared list JSONArray that the adapter reads. It advances page
 * after a non-empty reply and sets it to -1 once a page comes back empty, which stops paging until
 * a tab is tapped again. Tapping an order asks a share endpoint for a link and hands that link to
 * another app.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import little.elephant.DakaShop.DakaUi.adapter.OrdersAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends BaseActivity implements View.OnClickListener{
    View all_btn,pay_btn,confirm_btn,invalid_btn;
    protected Handler mHandler;
    RecyclerView recyclerView;
    OrdersAdapter adapter;
    /**
     * The adapter holds this same array, so it is cleared and appended in place, never replaced.
     */
    JSONArray list = new JSONArray();
    /**
     * Next page to request; -1 means the current tab has no more pages.
     */
    int page = 1;
    /**
     * Order filter sent with each request: 0 for the all tab, then 1, 2 and -1 for the pay,
     * confirm and invalid tabs.
     */
    int type = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_orders);
        findViewById(R.id.back_btn).setOnClickListener(this);
        all_btn = findViewById(R.id.all_btn);
        pay_btn = findViewById(R.id.pay_btn);
        confirm_btn = findViewById(R.id.confirm_btn);
        invalid_btn = findViewById(R.id.invalid_btn);
        all_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        invalid_btn.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this , LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", "");
        // uid comes from the "user" preferences and is empty when none is stored.
        adapter = new OrdersAdapter(list,uid);
        adapter.setHasStableIds(true);
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A row opens only when both tb_id and title are non-empty; is_pdd defaults to 0,
                // which keeps the plain share endpoint.
                String goodId = list.optJSONObject(position).optString("tb_id");
                String title = list.optJSONObject(position).optString("title");
                int is_pdd = list.optJSONObject(position).optInt("is_pdd");
                if(!TextUtils.isEmpty(goodId) && !TextUtils.isEmpty(title)) {
                    openTaobao(goodId,title,is_pdd);
                }
            }
        });
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // Keeps up to 10 spare item views of view type 0 for reuse.
        recycledViewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setAdapter(adapter);
        SharedPreferences sharedPreferences2= getSharedPreferences("config", Context.MODE_PRIVATE);
        String notice = sharedPreferences2.getString("notice", "");
        if(!TextUtils.isEmpty(notice)){
            TextView tv = findViewById(R.id.notice_tv);
            tv.setText(notice);
            tv.setVisibility(View.VISIBLE);
        }
        // The scroll listener is added before the first tab click, so paging is ready once the
        // first page arrives.
        moreAction();
        Intent intent =getIntent();
        // performClick() runs onClick(), which selects the tab and loads page 1. Type 2 in the
        // intent opens the confirm tab; anything else, or no intent, opens the all tab.
        if(intent != null && intent.getIntExtra("type",0) == 2){
            confirm_btn.performClick();
        }else{
            all_btn.performClick();
        }
    }
    private void openTaobao(String goodId,String title,final int is_pdd){
        String accesstoken = NetUtils.accesstoken();
        // Without an access token the user goes to Reg2Activity and no request is made.
        if(TextUtils.isEmpty(accesstoken)){
            Intent intent = new Intent(this, Reg2Activity.class);
            startActivity(intent);
            return;
        }
        ContentValues params = new ContentValues();
        params.put("tb_id",goodId);
        params.put("title",title);
        String apiUrl = "https://api.shopapp.example/api/index/share";
        // is_pdd picks the endpoint: 1, 2, 3 and 4 each have their own share path, and 0 or any
        // other value keeps the index one.
        if(is_pdd == 1){
            apiUrl = "https://api.shopapp.example/api/pdd/share";
        }else if(is_pdd == 2){
            apiUrl = "https://api.shopapp.example/api/jd/share";
        }else if(is_pdd == 3){
            apiUrl = "https://api.shopapp.example/api/wph/share";
        }else if(is_pdd == 4){
            apiUrl = "https://api.shopapp.example/api/sn/share";
        }
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(apiUrl, params ,new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if(code == 200){
                    // For a positive is_pdd, 2 opens app_url through Utils.openJd and every other
                    // value goes to JumpUtils.jump2 with wx_url, "pdd" and app_url. Zero or below
                    // reads the url field instead.
                    if(is_pdd>0){
                        String app_url = json.optString("app_url");
                        String wx_url = json.optString("wx_url");
                        if(is_pdd == 3){
                            JumpUtils.jump2(OrdersActivity.this,wx_url,"pdd",app_url);
                        }else if(is_pdd == 2){
                            Utils.openJd(OrdersActivity.this,app_url);
                        }else{
                            JumpUtils.jump2(OrdersActivity.this,wx_url,"pdd",app_url);
                        }
                    }else {
                        String str = json.optString("url");
                        if(TextUtils.isEmpty(str)){
                            MyToast.Toast("未知错误");
                        }else{
                            Utils.openTaobao(OrdersActivity.this, str);
                        }
                    }
                }else if(code == 1004){
                    Intent intent = new Intent(OrdersActivity.this, Reg2Activity.class);
                    startActivity(intent);
                }else{
                    MyToast.Toast(message);
                }
            }
        });
    }
    private void moreAction(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when scrolling stops; it starts at 0.
            int lastVisibleItem;
            //停止滑动后，翻页
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 rows, stopping with row 19 as the last visible gives 19 + 1 ==
                // 20, which loads the next page. When page is -1, that call returns at once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount() ) {
                    listApi();
                }

            }
            //最后一条可见，是当前来判断
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });
    }

    protected void listApi(){
        if(page == -1){
            return;
        }
        ContentValues params = new ContentValues();
        params.put("page",page);
        params.put("type",type);
        // Copies of page and type are taken at send time so that the callback can tell whether the
        // reply is stale.
        final int requestPage = page, requestType = type;
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.shopapp.example/api/user/orderlist", params,new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                // A reply is used only while it still answers the current tab and page. One for a
                // tab left since, or for a page asked twice and already filled, is dropped.
                if(requestPage != OrdersActivity.this.page || requestType != type){
                    return;
                }
                if(code == 200){
                    // Page 1 empties the shared array in place, so a tab switch replaces the old
                    // tab's rows instead of adding to them.
                    if(OrdersActivity.this.page == 1){
                        Utils.clearJSONArray(list);
                    }
                    int length = list.length();
                    JSONArray arr = json.optJSONArray("list");
                    Utils.appendJSONArray(arr, list);
                    // The first fill does a full refresh. Later pages announce only the new tail: 20
                    // rows plus 10 new gives notifyItemRangeInserted(20, 10).
                    if(length == 0){
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        int range = list.length() - length;
                        adapter.notifyItemRangeInserted(length ,range);
                    }
                    // Example: page 2 returning 10 rows moves page to 3. A later empty page sets
                    // page to -1, and further scrolls do nothing until a tab resets page to 1.
                    if(arr.length() > 0) {
                        OrdersActivity.this.page++;
                    }
                    else{
                        OrdersActivity.this.page=-1;
                    }
                }else{
                    MyToast.Toast(message);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.all_btn:
                all_btn.setSelected(true);
                pay_btn.setSelected(false);
                confirm_btn.setSelected(false);
                invalid_btn.setSelected(false);
                // Type and page change before listApi(), so any reply still pending for the old
                // tab fails the check in the callback and is dropped.
                type = 0;page = 1;
                listApi();
                break;
            case R.id.pay_btn:
                all_btn.setSelected(false);
                pay_btn.setSelected(true);
                confirm_btn.setSelected(false);
                invalid_btn.setSelected(false);
                type = 1;page = 1;
                listApi();
                break;
            case R.id.confirm_btn:
                all_btn.setSelected(false);
                pay_btn.setSelected(false);
                confirm_btn.setSelected(true);
                invalid_btn.setSelected(false);
                type = 2;page = 1;
                listApi();
                break;
            case R.id.invalid_btn:
                all_btn.setSelected(false);
                pay_btn.setSelected(false);
                confirm_btn.setSelected(false);
                invalid_btn.setSelected(true);
                type = -1;page = 1;
                listApi();
                break;
        }
    }
}
