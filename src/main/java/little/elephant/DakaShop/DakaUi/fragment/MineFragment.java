/*
 * Shows the signed-in user's profile and earnings figures, read from the "user" SharedPreferences,
 * and routes taps on its panels to the matching screens. initView looks up and wires the views
 * once the activity exists. onResume, or becoming visible again, redraws from preferences and then
 * calls userinfoApi, whose successful reply is stored through NetUtils and redrawn. Whether an
 * access token is present decides which panel is shown and whether taps lead to Reg2Activity or to
 * the requested screen.
 */
package little.elephant.DakaShop.DakaUi.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import little.elephant.DakaShop.DakaUi.activity.BindActivity;
import little.elephant.DakaShop.DakaUi.activity.BindAlipayActivity;
import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.DakaShop.DakaUi.activity.Reg2Activity;
import little.elephant.DakaShop.DakaUi.activity.WithdrawalActivity;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.CustomNetworkImageView;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private CustomNetworkImageView avatarView;
    private TextView nickTv;
    private View loginView;
    private View unloginView;
    private TextView balanceTv;
    /**
     * Panel of earnings figures, shown only while an access token is stored.
     */
    private View overview;
    private TextView monthTv;
    private TextView todayTv;
    /**
     * Filled with last_month_estimate in updateUserInfoView.
     */
    private TextView fansTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Fragments switched by show and hide get no onResume, so becoming visible again triggers the
     * same redraw and fetch as onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            updateUserInfoView();
            userinfoApi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfoView();
        userinfoApi();
    }

    /**
     * updateUserInfoView dereferences these fields; onActivityCreated runs before onResume, so
     * they are set by the time the first redraw happens.
     */
    private void initView(){
        if (!isAdded()) {
            return;
        }
        View view = getView();
        avatarView = view.findViewById(R.id.avatarView);
        nickTv = view.findViewById(R.id.nickTv);
        balanceTv = view.findViewById(R.id.balanceTv);
        loginView = view.findViewById(R.id.loginView);
        unloginView = view.findViewById(R.id.unloginView);
        overview = view.findViewById(R.id.overview);
        monthTv = view.findViewById(R.id.monthTv);
        todayTv = view.findViewById(R.id.todayTv);
        fansTv = view.findViewById(R.id.fansTv);
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.mine_withdraw).setOnClickListener(this); // 提现
        view.findViewById(R.id.loginBtn).setOnClickListener(this);
        view.findViewById(R.id.earningsBox_0).setOnClickListener(this);
        view.findViewById(R.id.earningsBox_1).setOnClickListener(this);
        view.findViewById(R.id.earningsBox_2).setOnClickListener(this);
        view.findViewById(R.id.orders_box).setOnClickListener(this);
        view.findViewById(R.id.my_fans_view).setOnClickListener(this);
    }

    // Asks AppOpsManager through reflection whether notifications may be posted
    private boolean isNotificationEnable() {
        AppOpsManager mAppOps = (AppOpsManager) MainApplication.context().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = MainApplication.context().getApplicationInfo();
        String pkg = MainApplication.context().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant are looked up
            // by name, and the op is then checked for this app's uid and package.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the Integer.class argument to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and the method reports notifications as enabled.
        return true;
    }
    /**
     * Opens the system details page for this app by passing a package: URI with the
     * application-details settings action. FLAG_ACTIVITY_NEW_TASK is added, and any exception from
     * starting it, such as no matching activity, is printed and swallowed.
     */
    private void toAppSettingActivity() {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String pkg = MainApplication.context().getApplicationContext().getPackageName();

            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", pkg, null));
            startActivity(localIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Redraws only from preferences, without network access; it returns while the fragment is
     * detached, which also covers userinfoApi replies that arrive after that.
     */
    private void updateUserInfoView() {
        if (!isAdded()) {
            return;
        }
        SharedPreferences sp = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        String accesstoken = sp.getString("accesstoken", "");
        // A non-empty accesstoken shows the login and earnings panels; otherwise only the unlogged
        // panel is shown.
        if(!TextUtils.isEmpty(accesstoken)) {
            loginView.setVisibility(View.VISIBLE);
            overview.setVisibility(View.VISIBLE);
            unloginView.setVisibility(View.GONE);
        }else{
            loginView.setVisibility(View.GONE);
            overview.setVisibility(View.GONE);
            unloginView.setVisibility(View.VISIBLE);
        }
        String avatar = sp.getString("avatar", "");
        // Default and error images are set before any URL, so an empty avatar leaves the default
        // picture showing.
        avatarView.setDefaultImageResId(R.mipmap.default_avatar);
        avatarView.setErrorImageResId(R.mipmap.default_avatar);
        if(!TextUtils.isEmpty(avatar)) {
            avatarView.setImageUrlCircle(avatar);
        }
        String nick = sp.getString("nickname", "");
        if(!TextUtils.isEmpty(nick))
            nickTv.setText(nick);
        else
            nickTv.setText("木有名字");
        // Amounts are stored as ints and formatted by Utils.convertMax2Point after a yen sign; a
        // missing key shows the result for 0.
        int balance = sp.getInt("balance",0);
        balanceTv.setText("¥ "+Utils.convertMax2Point(balance));
        int month = sp.getInt("current_month_estimate", 0);
        monthTv.setText("¥ "+Utils.convertMax2Point(month));
        int today = sp.getInt("today_estimate", 0);
        todayTv.setText("¥ "+Utils.convertMax2Point(today));
        int lastMonth = sp.getInt("last_month_estimate", 0);
        fansTv.setText("¥ "+Utils.convertMax2Point(lastMonth));
    }

    /**
     * Skips the request when NetUtils reports no token. On status 200 the reply is stored through
     * NetUtils.storeUserInfo and the view is redrawn from preferences; any other status is ignored
     * without a message.
     */
    protected void userinfoApi() {
        if(TextUtils.isEmpty(NetUtils.accesstoken())){
            return;
        }
        ContentValues contentValues = new ContentValues();
        // onResume and becoming visible can each start a request; apiAsyncTask refers only to the
        // newest, but both replies are applied.
        apiAsyncTask = new ApiAsyncTask(getActivity());
        apiAsyncTask.execute("https://api.shop.example/api/user/info", contentValues, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String msg, JSONObject json) {
                if (status == 200) {
                    NetUtils.storeUserInfo(json);
                    updateUserInfoView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (isAdded() || activity != null) {
            switch (v.getId()) {
                // 收益
                case R.id.earningsBox_0:
                case R.id.earningsBox_1:
                case R.id.earningsBox_2:
                case R.id.my_fans_view:
                    // The earnings boxes and the fans row open EarningsActivity when a token is
                    // present and Reg2Activity otherwise.
                    Intent earnings = TextUtils.isEmpty(NetUtils.accesstoken()) ? new Intent(activity, Reg2Activity.class) : new Intent(activity, EarningsActivity.class);
                    startActivity(earnings);
                    break;
                // 提现
                case R.id.mine_withdraw:{
                    Intent withdraw;
                    if(TextUtils.isEmpty(NetUtils.accesstoken())){
                        withdraw = new Intent(activity, Reg2Activity.class);
                    }else {
                        SharedPreferences sp = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String alipay = sp.getString("alipay", "");
                        String mobile = sp.getString("mobile", "");
                        // With a token, withdrawal needs a stored mobile first, then an alipay
                        // value. For example, a mobile set but an empty alipay leads to
                        // BindAlipayActivity, and both set leads to WithdrawalActivity.
                        if(TextUtils.isEmpty(mobile)){
                            withdraw = new Intent(activity, BindActivity.class);
                        }else if(TextUtils.isEmpty(alipay)){
                            withdraw = new Intent(activity, BindAlipayActivity.class);
                        }else{
                            withdraw = new Intent(activity, WithdrawalActivity.class);
                        }
                    }
                    activity.startActivity(withdraw);
                }break;
                // The login button opens Reg2Activity whether or not a token is stored.
                case R.id.loginBtn:
                    // 登录
                    Intent login = new Intent(activity, Reg2Activity.class);
                    startActivity(login);
                    break;
                // Orders follow the same token check as earnings.
                case R.id.orders_box:
                    // 订单
                    activity.startActivity(TextUtils.isEmpty(NetUtils.accesstoken()) ? new Intent(activity, Reg2Activity.class) : new Intent(activity, OrdersActivity.class));
                    break;
            }
        }
    }
}
