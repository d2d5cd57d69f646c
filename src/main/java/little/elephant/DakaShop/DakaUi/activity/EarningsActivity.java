/*
 * Shows the user's earnings screen. Balance and total come straight from the "user" preferences in
 * onCreate. The monthly, daily and pending figures arrive later from the profit request and fill
 * their labels only on status 200. A notice from the "config" preferences appears only when it is
 * non-empty. The withdraw button sends the user down a chain of checks: no access token goes to
 * Reg2Activity, then a missing mobile goes to BindActivity, then a missing alipay goes to
 * BindAlipayActivity, and otherwise to WithdrawalActivity.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONObject;

//我的收益页面
public class EarningsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These labels are fields because the profit callback writes to them after onCreate has
     * returned; balanceTv and totalTv are set at once in onCreate and stay local.
     */
    private TextView will_income_lab;//预计收入

    private TextView current_month_estimate_lab;//本月预估
    private TextView last_month_estimate_lab;//上月收益
    private TextView today_payment_nums_lab;//今日成交订单
    private TextView today_estimate_lab;//今日预估


    private TextView yesterday_payment_nums_lab;//昨日成交订单
    private TextView yesterday_estimate_lab;//昨日预估


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.help_btn).setOnClickListener(this);
        findViewById(R.id.earnings_detail).setOnClickListener(this);
        findViewById(R.id.income_detail).setOnClickListener(this);
        findViewById(R.id.mine_withdraw).setOnClickListener(this);

        TextView balanceTv    = findViewById(R.id.balanceTv);
        TextView totalTv      = findViewById(R.id.totalTv);

        will_income_lab              = findViewById(R.id.will_income_lab); //预计收入

        current_month_estimate_lab            = findViewById(R.id.current_month_estimate_lab); //本月预估
         last_month_estimate_lab                = findViewById(R.id.last_month_estimate_lab);
         today_payment_nums_lab              = findViewById(R.id.today_payment_nums_lab);
         today_estimate_lab                  = findViewById(R.id.today_estimate_lab);


         yesterday_payment_nums_lab              = findViewById(R.id.yesterday_payment_nums_lab);//昨日成交
         yesterday_estimate_lab                = findViewById(R.id.yesterday_estimate_lab); //昨日



        // The notice is read from the "config" preferences under notice2; when it is empty or
        // absent, notice_tv keeps whatever visibility the layout gives it.
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        String notice = preferences.getString("notice2", "");
        if (!TextUtils.isEmpty(notice)) {
            TextView notice_tv = findViewById(R.id.notice_tv);
            notice_tv.setText(notice);
            notice_tv.setVisibility(View.VISIBLE);
        }

        // Both amounts are read as ints with default 0, so a user with nothing stored sees the
        // converted value of 0 rather than an error.
        SharedPreferences sharedPreferences = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        balanceTv.setText("¥ " + Utils.convertMax2Point(sharedPreferences.getInt("balance", 0)));
        totalTv.setText("累计收益：¥ " + Utils.convertMax2Point(sharedPreferences.getInt("total", 0)));
        // No extra fields are sent with the profit request.
        ContentValues params = new ContentValues();

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.example/api/user/profit", params, new ApiAsyncTask.OnApiListener(){

            @Override
            public void completionHandler(int status, String msg, JSONObject data) {
                // On any other status every label keeps its layout text and msg is ignored, so no
                // error is shown on this screen.
                if (status == 200) {
                    // optString returns an empty string for a missing key, so convertMax2Point may
                    // receive "" here and in the calls below.
                    String last_month_estimate = data.optString("last_month_estimate"); //上月收益
                    last_month_estimate_lab.setText("¥ " + Utils.convertMax2Point(last_month_estimate));

                    String current_month_estimate =  data.optString("current_month_estimate");  //本月预估
                    current_month_estimate_lab.setText("¥ " + Utils.convertMax2Point(current_month_estimate));


                    String will_income =  data.optString("will_income");  //预计收入
                    will_income_lab.setText("¥ " + Utils.convertMax2Point(will_income));


                    // Order counts are shown as sent, without the ¥ prefix or conversion used for
                    // money values.
                    String today_payment_nums = data.optString("today_payment_nums");
                    today_payment_nums_lab.setText(today_payment_nums);//今日成交订单数

                    String today_estimate = data.optString("today_estimate");
                    today_estimate_lab.setText("¥ " + Utils.convertMax2Point(today_estimate));//今日预估

                    String yesterday_payment_nums = data.optString("yesterday_payment_nums");
                    yesterday_payment_nums_lab.setText(yesterday_payment_nums);

                    String yesterday_estimate = data.optString("yesterday_estimate");
                    yesterday_estimate_lab.setText("¥ " + Utils.convertMax2Point(yesterday_estimate));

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
            case R.id.mine_withdraw://立即提现

                Intent intent;

                // The checks run in order, so a logged-in user with neither mobile nor alipay
                // stored is sent to BindActivity first, and only after that to BindAlipayActivity.
                if (TextUtils.isEmpty(NetUtils.accesstoken())) {
                    intent = new Intent(EarningsActivity.this, Reg2Activity.class);
                } else {

                    SharedPreferences sharedPreferences = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
                    String alipay = sharedPreferences.getString("alipay", "");

                    //检查是否绑定手机号
                    if (TextUtils.isEmpty(sharedPreferences.getString("mobile", ""))) {
                        intent = new Intent(EarningsActivity.this, BindActivity.class);
                    } else if (TextUtils.isEmpty(alipay)) {
                        intent = new Intent(EarningsActivity.this, BindAlipayActivity.class);
                    } else {
                        intent = new Intent(EarningsActivity.this, WithdrawalActivity.class);
                    }

                }

                startActivity(intent);
                break;
            case R.id.help_btn: {
                // The rules page URL comes from explain_url in "config"; if none is stored,
                // WebActivity receives an empty url.
                SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                Intent intent1 = new Intent(EarningsActivity.this, WebActivity.class);
                intent1.putExtra("title", "规则说明");
                intent1.putExtra("url", sharedPreferences.getString("explain_url", ""));
                startActivity(intent1);
            }
            break;
            case R.id.earnings_detail: {
                Intent intent1 = new Intent(this, OrdersActivity.class);
                // The earnings detail opens OrdersActivity with type 2.
                intent1.putExtra("type", 2);
                startActivity(intent1);

            }
            break;
            case R.id.income_detail: {
                Intent intent1 = new Intent(this, IncomeActivity.class);
                startActivity(intent1);
            }
            break;
        }
    }
}
