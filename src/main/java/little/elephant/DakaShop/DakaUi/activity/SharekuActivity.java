/*
 * Shows a titled vertical list of goods passed in as one JSON extra, and opens a detail or video
 * screen for a tapped row. The "info" extra carries the title and the list. The same list feeds
 * the adapter and the item click handler, so adapter positions index straight into it.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import little.elephant.DakaShop.DakaUi.adapter.GoodsAdapter;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharekuActivity extends BaseActivity implements View.OnClickListener {

    protected String title;

    /**
     * Starts as an empty array, so a parse failure leaves it empty and the check below closes the
     * screen.
     */
    protected JSONArray list = new JSONArray();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected GoodsAdapter adapter;

    protected TextView title_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareku);

        findViewById(R.id.back_btn).setOnClickListener(this);

        title_tv = (TextView) findViewById(R.id.title_tv);

        Intent intent = getIntent();

        if (intent != null){
            try {
                String info = intent.getStringExtra("info");
                JSONObject object = new JSONObject(info);
                title = object.optString("title");
                list = object.optJSONArray("list");
            } catch (JSONException e) {

            }
        }

        // finish() only schedules closing, so the rest of onCreate still runs with the current
        // list.
        if (list == null || list.length() == 0) {
            finish();
        }

        title_tv.setText(title);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(SharekuActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new GoodsAdapter(list);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(SharekuActivity.this, DetailActivity.class);
                // Passes the tapped row's JSON as text under "data".
                intent.putExtra("data", list.optJSONObject(position).toString());
                startActivity(intent);
            }
        });

        adapter.setVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharekuActivity.this, VideoActivity.class);
                // The clicked view's tag is sent on as text, and a missing tag becomes the string
                // "null".
                intent.putExtra("video", v.getTag()+"");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
