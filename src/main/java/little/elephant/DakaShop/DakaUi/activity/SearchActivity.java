/*
 * Search entry screen. Five source buttons act as a single-choice group whose index 0 to 4 is kept
 * in isPdd and seeded from the "isPdd" extra. A flow layout lists past queries read from the
 * "history" preferences under "json_words", rebuilt on every onResume and after clearing. Tapping
 * a history chip copies its text into the input and clicks the search button. That button opens
 * TbSearchListActivity while the first button is selected, and otherwise opens List2Activity with
 * isPdd. Back asks before ending the whole app.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.XCFlowLayout;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    
    View tbBtn;
    View pddBtn;
    View jdBtn;
    View wphBtn;
    View snBtn;
    EditText search_input;
    /**
     * Index of the selected source button: 0 tb, 1 pdd, 2 jd, 3 wph, 4 sn. An unknown extra such
     * as 7 selects tbBtn in onCreate but stays in this field.
     */
    int isPdd;
    String word;
    XCFlowLayout flowlayout;
    /**
     * Parsed fresh from preferences on every initChildViews call.
     */
    private JSONArray history;
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Only the key-down half of back is handled. Returning true consumes it, so the screen
        // stays until the dialog's first item finishes it and System.exit ends the process; the
        // second item just dismisses the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            CharSequence[] items = new CharSequence[]{"确定", "取消"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon_logo);
            builder.setTitle("是否确定退出APP");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        finish();
                        System.exit(0);
                    }
                }
            });
            builder.create().show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        tbBtn = findViewById(R.id.search_tb);
        pddBtn = findViewById(R.id.search_pdd);
        jdBtn = findViewById(R.id.search_jd);
        wphBtn = findViewById(R.id.search_wph);
        snBtn = findViewById(R.id.search_sn);
        tbBtn.setOnClickListener(this);
        pddBtn.setOnClickListener(this);
        jdBtn.setOnClickListener(this);
        wphBtn.setOnClickListener(this);
        snBtn.setOnClickListener(this);
        flowlayout = (XCFlowLayout) findViewById(R.id.flowlayout);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        
        // These two buttons are made visible only when review_status is 1; otherwise they keep
        // whatever visibility the layout gives them.
        if (MainApplication.review_status() == 1) {
            pddBtn.setVisibility(View.VISIBLE);
            jdBtn.setVisibility(View.VISIBLE);
        }
        
        search_input = (EditText) findViewById(R.id.search_input);
        Intent intent = getIntent();
        isPdd = 0;
        if (null != intent) {
            isPdd = intent.getIntExtra("isPdd", 0);
            word = intent.getStringExtra("word");
        }
        if (!TextUtils.isEmpty(word)) {
            search_input.setText(word);
        }
        if (isPdd == 4) {
            snBtn.setSelected(true);
        } else if (isPdd == 3) {
            wphBtn.setSelected(true);
        } else if (isPdd == 2) {
            jdBtn.setSelected(true);
        } else if (isPdd == 1) {
            pddBtn.setSelected(true);
        } else {
            tbBtn.setSelected(true);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initChildViews();
    }
    
    private void initChildViews() {
        
        // Clearing first keeps chips from piling up, since this runs on every resume and after
        // clear.
        flowlayout.removeAllViews();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels, while the text size below is in dip, so spacing does
        // not scale with screen density.
        lp.leftMargin = 8;
        lp.rightMargin = 8;
        lp.topMargin = 8;
        lp.bottomMargin = 8;
        SharedPreferences preferences = getSharedPreferences("history", Context.MODE_PRIVATE);
        String json = preferences.getString("json_words", "[]");
        // Malformed stored JSON falls back to an empty array, so no chips are shown and nothing is
        // thrown.
        try {
            history = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            history = new JSONArray();
        }
        
        // Walks from the last entry to the first, so the newest appended word shows first:
        // ["a","b","c"] shows c, b, a.
        for (int i = history.length() - 1; i >= 0; i--) {
            String str = history.optString(i);
            TextView tv = new TextView(this);
            tv.setText(str);
            tv.setTextColor(0xFF303030);
            tv.setBackgroundColor(0xFFE0E0E0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setPadding(15, 8, 15, 8);
            // The tag is how onClick tells a chip from a button: any clicked view with a non-null
            // tag is treated as a history word.
            tv.setTag(str);
            tv.setOnClickListener(this);
            flowlayout.addView(tv, lp);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            search_input.setText(v.getTag().toString());
            // performClick re-enters onClick with the search button, reusing its launch logic.
            findViewById(R.id.search_btn).performClick();
            return;
        }
        switch (v.getId()) {
            case R.id.search_tb:
                isPdd = 0;
                tbBtn.setSelected(true);
                pddBtn.setSelected(false);
                jdBtn.setSelected(false);
                wphBtn.setSelected(false);
                snBtn.setSelected(false);
                break;
            case R.id.search_pdd:
                isPdd = 1;
                tbBtn.setSelected(false);
                pddBtn.setSelected(true);
                jdBtn.setSelected(false);
                wphBtn.setSelected(false);
                snBtn.setSelected(false);
                break;
            case R.id.search_jd:
                isPdd = 2;
                tbBtn.setSelected(false);
                pddBtn.setSelected(false);
                jdBtn.setSelected(true);
                wphBtn.setSelected(false);
                snBtn.setSelected(false);
                break;
            case R.id.search_wph:
                isPdd = 3;
                tbBtn.setSelected(false);
                pddBtn.setSelected(false);
                jdBtn.setSelected(false);
                wphBtn.setSelected(true);
                snBtn.setSelected(false);
                break;
            case R.id.search_sn:
                isPdd = 4;
                tbBtn.setSelected(false);
                pddBtn.setSelected(false);
                jdBtn.setSelected(false);
                wphBtn.setSelected(false);
                snBtn.setSelected(true);
                break;
            case R.id.search_btn:
                final String str = search_input.getText().toString();
                // An empty input does nothing; otherwise the input is cleared before the result
                // screen opens.
                if (str.length() > 0) {
                    search_input.setText("");
                    
                    Intent intent2;
                    // Chooses by tbBtn's selected state, not by isPdd, so an unknown isPdd from
                    // the intent still opens TbSearchListActivity.
                    if (tbBtn.isSelected()) {
                        intent2 = new Intent(SearchActivity.this, TbSearchListActivity.class);
                    } else {
                        intent2 = new Intent(SearchActivity.this, List2Activity.class);
                        intent2.putExtra("isPdd", isPdd);
                    }
                    intent2.putExtra("keyword", str);
                    startActivity(intent2);
                }
                break;
            case R.id.clear_btn:
                SharedPreferences preferences = getSharedPreferences("history", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // With the key removed, the next read falls back to "[]" and the rebuilt layout is
                // empty.
                editor.remove("json_words");
                editor.apply();
                initChildViews();
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
