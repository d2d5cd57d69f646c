/*
 * Opens a product result screen. It reads keyword, shop_id, seller and isPdd from the intent,
 * records a non-empty keyword in the search history, and uses seller as the title, falling back to
 * keyword. It then hosts a ListFragment whose arguments carry isPdd, keyword and shop_id.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.fragment.ListFragment;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;

//商品列表
public class List2Activity extends BaseActivity implements View.OnClickListener {

    TextView titleTv;
    ListFragment fragment;
    int isPdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);
        findViewById(R.id.back_btn).setOnClickListener(this);

        // The empty defaults last only when there is no intent; getStringExtra returns null for
        // absent extras, and the TextUtils.isEmpty checks below treat null and "" alike.
        String keyword = "", shop_id = "", seller = "";
        Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            shop_id = intent.getStringExtra("shop_id");
            seller = intent.getStringExtra("seller");
            isPdd = intent.getIntExtra("isPdd",0);
        }

        if(!TextUtils.isEmpty(keyword)) {
            saveHistory(this, keyword);
        }


        titleTv = findViewById(R.id.titleTv);
        // A seller name wins over the keyword for the title.
        if (!TextUtils.isEmpty(seller)) {
            titleTv.setText(seller);
        } else {
            titleTv.setText(keyword);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("isPdd",isPdd);
        bundle.putString("keyword", keyword);
        bundle.putString("shop_id", shop_id);
        fragment.setArguments(bundle);
        transaction.add(R.id.content, fragment);
        // Commits even if the activity state was already saved, instead of throwing.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /** Appends a searched keyword to the history that SearchActivity shows as chips. */
    static void saveHistory(Context context, String keyword) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // History is kept as a JSON array string under json_words; an unparsable value is replaced
        // by a fresh empty array.
        String str = sharedPreferences.getString("json_words", "[]");
        JSONArray words;
        try {
            words = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
            words = new JSONArray();
        }

        // Only a repeat of the most recent word is skipped: with ["a","b"], adding "b" changes
        // nothing, while adding "a" gives ["a","b","a"].
        if (words.length() == 0 || !keyword.equals(words.optString(words.length() - 1))) {
            words.put(keyword);//存储新搜索的词
        }

        // Each call adds at most one word, so dropping index 0 once keeps the list at 30,
        // discarding the oldest.
        if (words.length() > 30) words.remove(0); //最多存储30条

        editor.putString("json_words", words.toString());
        editor.apply();
    }
}
