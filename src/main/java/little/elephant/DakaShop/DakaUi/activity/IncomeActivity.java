/*
 * Lists income entries page by page. onCreate builds a vertical RecyclerView on an IncomeAdapter
 * made from the list array, then loads page 1. Each time scrolling stops with the last row
 * visible, another page is requested. page starts at 1 and rises by one after each non-empty
 * reply. An empty reply sets it to -1, which stops all further requests for the life of the
 * screen.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import little.elephant.DakaShop.DakaUi.adapter.IncomeAdapter;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

//收入明细

public class IncomeActivity extends BaseActivity implements View.OnClickListener {

    IncomeAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Rows from each reply are appended into this array in place; it is never reassigned.
     */
    JSONArray list = new JSONArray();
    /**
     * Holds the next page to request, or -1 once a reply came back empty.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        findViewById(R.id.back_btn).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new IncomeAdapter(list);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        moreAction();

        listApi();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;

        }
    }

    private void moreAction() {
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
                // For example, with 20 rows loaded and position 19 visible, 19 + 1 equals 20 and
                // the next page is fetched.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    listApi();
                }
            }
        });
    }

    protected void listApi() {
        // After the end has been reached, scrolling to the bottom sends nothing.
        if (page == -1) return;
        ContentValues params = new ContentValues();
        params.put("page", page);
        // Snapshot of the page this request asks for, compared with page in the callback.
        final int requestPage = page;
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.example/api/user/incomelist", params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String msg, JSONObject data) {
                // A scroll that stopped again before the reply asked for the same page once more;
                // once one reply has moved page on, the other is dropped instead of appended.
                if (requestPage != page) return;

                if (status == 200) {
                    JSONArray array = data.optJSONArray("list");
                    if (array.length() > 0) {
                        int oldSize = list.length();
                        page = page + 1;
                        Utils.appendJSONArray(array, list);
                        // The first batch needs a full refresh. Later batches announce only the
                        // inserted range, e.g. oldSize 20 plus 10 new gives range 20..29.
                        if (oldSize == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            int size = list.length() - oldSize;
                            adapter.notifyItemRangeInserted(oldSize, size);
                        }

                    } else {
                        // An empty batch ends paging; there is no way to reset it on this screen.
                        page = -1;
                    }
                } else {
                    // On failure page is left unchanged, so the next scroll to the bottom asks for
                    // the same page again.
                    MyToast.Toast(msg);
                }
            }
        });
    }


}
