/*
 * Shows settlement records, grouped under titles, in an ExpandableListView whose groups stay
 * expanded and ignore taps. listApi asks for pages starting at 1, once from onCreate and again
 * whenever scrolling stops with the last row visible. Each reply's groups are appended to the list
 * the adapter reads. When the reply's first group has the same title as the list's last group, the
 * two are merged. An empty page sets page to -1, which stops all further requests.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.adapter.SettlementAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    
    ExpandableListView listView;
    
    SettlementAdapter adapter;
    /**
     * The adapter holds this same array, so replies are appended to it in place and
     * notifyDataSetChanged shows them.
     */
    JSONArray list = new JSONArray();
    /**
     * Next page to request; -1 marks that an empty page came back and no more will be asked for.
     */
    int page = 1;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settlement);
        
        findViewById(R.id.back_btn).setOnClickListener(this);
        listView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new SettlementAdapter(SettlementActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consuming every group click keeps groups from collapsing.
                return true;
            }
        });
        moreAction();
        listApi();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
    
    private void moreAction() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isEnd = false;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滚动状态是滚动停止并且是最后一条的时候
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isEnd) {
                    //加载下一页的数据
                    listApi();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is on screen, e.g. first 10 plus 5 visible equals a total
                // of 15.
                isEnd = ((firstVisibleItem + visibleItemCount) == totalItemCount);
            }
        });
    }
    
    protected void listApi() {
        if (page == -1) {
            return;
        }
        ContentValues param = new ContentValues();
        param.put("page", page);
        // Snapshot of the page this request asks for, compared with page when the reply arrives.
        final int requestPage = page;
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.shop.example/api/user/settlementlist", param, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                // A scroll that stopped again before the reply asked for the same page once more;
                // once one reply has moved page on, the other is dropped instead of appended.
                if (requestPage != page) {
                    return;
                }
                if (code == 200) {
                    JSONArray array = json.optJSONArray("data");
                    if (array.length() > 0) {
                        page += 1;
                        int i = list.length() - 1;
                        String lastTitle;
                        JSONArray lastItems;
                        JSONObject lastGroup;
                        if(i >= 0) {
                            lastGroup = list.optJSONObject(i);
                            lastTitle = lastGroup.optString("title");
                            lastItems = lastGroup.optJSONArray("list");
                            JSONObject firstGroup = array.optJSONObject(0);
                            String firstTitle = firstGroup.optString("title");
                            JSONArray firstItems = firstGroup.optJSONArray("list");
                            // A group split across pages is merged. If the list ends with group X
                            // holding 3 items and the new page starts with X holding 2, those 2
                            // join the existing X and the duplicate group is removed from the
                            // page.
                            if (lastTitle.equals(firstTitle)) {
                                Utils.appendJSONArray(firstItems, lastItems);
                                array.remove(0);
                            }
                        }
                        Utils.appendJSONArray(array, list);
                        adapter.notifyDataSetChanged();
                        
                        // Expands every group, new and old, since groups never collapse by
                        // tapping.
                        for (i = 0; i < list.length(); i++) {
                            listView.expandGroup(i);
                        }
                        
                    } else {
                        // An empty page ends paging; listApi returns at once from now on.
                        page = -1;
                    }
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }
}
