/*
 * Withdrawal form. It reads the balance from the "user" preferences and the minimum from the
 * "config" preferences, and shows the balance and the Alipay account. withdraw() converts the
 * typed yuan to fen and checks it against zero, the minimum and the balance before posting it. On
 * success it stores the returned user and closes.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.ChooseCityData.CashierInputFilter;
import little.elephant.R;

import org.json.JSONObject;

//提现
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    protected EditText amountEt;
    protected int balance;
    protected int withdraw_min;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        TextView balanceTv = findViewById(R.id.balanceTv);
        TextView alipayTv = findViewById(R.id.alipayTv);
        amountEt = findViewById(R.id.amountEt);
        amountEt.setFilters(new InputFilter[]{new CashierInputFilter()});

        // Both amounts are int fen.
        SharedPreferences sp = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing balance reads as 0, so any positive amount then fails the balance check.
        balance = sp.getInt("balance", 0);
        // A missing minimum reads as 0, leaving only the amount > 0 check in force.
        withdraw_min = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("withdraw_min", 0);
        balanceTv.setText("¥ " + Utils.convertMax2Point(balance));
        alipayTv.setText(sp.getString("alipay", ""));
    }

    protected void withdraw() {
        // The typed amount is yuan with at most two decimals; it is compared and sent in fen.
        long amount;
        try {
            // For example, "12.34" gives 1234.0 and so 1234 fen. Math.round absorbs double error,
            // since 0.29 * 100 is 28.999999999999996, which rounds to 29. Empty or unparsable
            // text, such as "" or ".", throws and falls to 0.
            amount = Math.round(Double.parseDouble(amountEt.getText().toString()) * 100);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            MyToast.Toast("请输入提现金额");
            return;
        }
        if (amount < withdraw_min) {
            MyToast.Toast("最低提现" + Utils.convertMax2Point(withdraw_min) + "元");
            return;
        }
        // The amount is a long compared with the int balance in fen. For example, 1234 fen against
        // a balance of 1000 is refused here.
        if (amount > balance) {
            MyToast.Toast("余额不足");
            return;
        }

        ContentValues params = new ContentValues();
        params.put("amount", amount); //分
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(NetUtils.API_WITHDRAW, params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if (code == 200) {
                    // The reply is the updated user.
                    NetUtils.storeUserInfo(json);
                    MyToast.Toast("提现申请已提交");
                    // The screen closes only on success. On an error it stays open with the typed
                    // amount so the user can retry.
                    finish();
                } else {
                    MyToast.Toast(message);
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
            case R.id.submit:
                withdraw();
                break;
        }
    }
}
