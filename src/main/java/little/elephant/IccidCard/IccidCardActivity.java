/*
 * Builds the home screen for the stored SIM card: it binds the layout's views, sends notice,
 * card-detail and balance requests keyed by the stored ICCID, and writes each response into its
 * own text views and the half-circle usage gauge. initMainView starts the requests, wires the
 * click targets and fills a menu grid whose entries open other screens; the reload button sends
 * the same three requests again. The card-detail response also fills supplierTypeCode and
 * arraryMap. The real-name check and the package list screen read these two values later, so they
 * depend on that response having arrived.
 */
package little.elephant.IccidCard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.HtmlDeailActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.GridViewAdapter1;
import little.elephant.PublicUIFuction.HalfCircleProgressView;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IccidCardActivity extends BaseActivity {
    /**
     * Tappable areas that share one click listener from initMainUIListener: package ordering, my
     * packages, broadcasts and card wallet.
     */
    private RelativeLayout relative_temp1 = null;
    private RelativeLayout relative_temp9 = null;
    private RelativeLayout relative_temp10 = null;
    private RelativeLayout relative_temp11 = null;

    /**
     * Shows the notice title from the notice response.
     */
    private TextView tx_temp10 = null;

    /**
     * Status, ICCID and carrier line, filled from the card-detail response.
     */
    private TextView tx_temp20 = null;
    private TextView tx_temp21 = null;
    private TextView tx_temp22 = null;

    /**
     * Total GB, remaining GB, used GB, package name, package expiry and account balance, in that
     * order; all but the balance come from the card-detail response.
     */
    private TextView tx_temp1 = null;
    private TextView tx_temp2 = null;
    private TextView tx_temp3 = null;
    private TextView tx_temp4 = null;
    private TextView tx_temp5 = null;
    private TextView tx_temp6 = null;

    /**
     * Half-circle gauge set by progressAction: a percentage value plus an arc progress out of 180.
     */
    private HalfCircleProgressView proOne = null;
    /**
     * Packages from the latest card-detail response, one map per package with "title" and
     * "timeDate"; it is cleared and refilled on each response and handed to MyMealListActivity on
     * tap.
     */
    private ArrayList<HashMap> arraryMap = new ArrayList();

    private GridView mGridView;
    private GridViewAdapter1 gridViewAdapter1;
    /**
     * Stays -1 until a card-detail response is parsed; checkWxAuthFromServer takes its first
     * branch only for 1 or 5, so any other value, including -1, goes to the nickname lookup.
     */
    private int supplierTypeCode = -1;//运营商类型

    /**
     * Layout inflated for this screen; the ids looked up in initResounceData must exist in it.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_iccid_card;
    }

    /**
     * Binds every view field; these must be set before any network callback runs, since the
     * callbacks write to them without null checks.
     */
    @Override
    protected void initResounceData() {
        setActivityTitle("流量卡");
        setRightBtnVisible(R.string.do_reload);
        mGridView = (GridView) this.findViewById(R.id.mGridview);

        relative_temp1 = (RelativeLayout) this.findViewById(R.id.relative_temp1);
        relative_temp9 = (RelativeLayout) this.findViewById(R.id.relative_temp9);
        relative_temp10 = (RelativeLayout) this.findViewById(R.id.relative_temp10);
        relative_temp11 = (RelativeLayout) this.findViewById(R.id.relative_temp11);


        tx_temp10 = (TextView) this.findViewById(R.id.tx_temp10);

        tx_temp20 = (TextView) this.findViewById(R.id.tx_temp20);
        tx_temp21 = (TextView) this.findViewById(R.id.tx_temp21);
        tx_temp22 = (TextView) this.findViewById(R.id.tx_temp22);

        tx_temp1 = (TextView) this.findViewById(R.id.tx_temp1);
        tx_temp2 = (TextView) this.findViewById(R.id.tx_temp2);
        tx_temp3 = (TextView) this.findViewById(R.id.tx_temp3);
        tx_temp4 = (TextView) this.findViewById(R.id.tx_temp4);
        tx_temp5 = (TextView) this.findViewById(R.id.tx_temp5);
        tx_temp6 = (TextView) this.findViewById(R.id.tx_temp6);

        proOne = (HalfCircleProgressView) this.findViewById(R.id.proOne);
    }

    /**
     * A logged-out state returns at once, so no request is sent, no listener is wired and the grid
     * gets no adapter.
     */
    @Override
    protected void initMainView() {
        if (SharedPClass.hasLognOut(baseContext)) {
            return;
        }
        String iccid = SharedPClass.getSimCardVale(baseContext);
        checkIndexInfo(iccid);
        initMainUIListener();

        gridViewAdapter1 = new GridViewAdapter1(baseContext);
        mGridView.setAdapter(gridViewAdapter1);
        // An item labelled with the real-name text runs the server check instead of opening a
        // screen; any other item starts the Activity class stored under "classActivity", so every
        // grid entry needs that key.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap hashMap = gridViewAdapter1.arraryMap.get(position);
                if (hashMap.get("text0").equals("实名认证")) {
                    checkWxAuthFromServer();
                    return;
                }
                baseContext.startActivity(new Intent(baseContext, (Class) hashMap.get("classActivity")));
            }
        });
        ArrayList<HashMap> list = initGridViewList();
        gridViewAdapter1.setmMatchInfoData(list);
    }

    /**
     * Each entry holds a drawable id under "image0", a label under "text0" and a target Activity
     * class under "classActivity", the keys the adapter and the click handler read.
     */
    private ArrayList<HashMap> initGridViewList() {
        ArrayList<HashMap> list = new ArrayList<>();
        HashMap hashMap = new HashMap();
        hashMap.put("image0", R.drawable.icon_cell_menu_15);
        hashMap.put("text0", "余额充值");
        hashMap.put("classActivity", InputMoneyActivity.class);
        list.add(hashMap);

        HashMap hashMap2 = new HashMap();
        hashMap2.put("image0", R.drawable.icon_cell_menu_17);
        hashMap2.put("text0", "套餐订购");
        hashMap2.put("classActivity", BuyMealActivity.class);
        list.add(hashMap2);

        HashMap hashMap3 = new HashMap();
        hashMap3.put("image0", R.drawable.icon_cell_menu_11);
        hashMap3.put("text0", "智能诊断");
        hashMap3.put("classActivity", CheckCardActivity.class);
        list.add(hashMap3);


        HashMap hashMap4 = new HashMap();
        hashMap4.put("image0", R.drawable.icon_cell_menu_19);
        hashMap4.put("text0", "充值记录");
        hashMap4.put("classActivity", InputMoneyRecordActivity.class);
        list.add(hashMap4);

        return list;
    }

    /**
     * Reload sends the three requests again for the ICCID stored now, so a changed card is picked
     * up.
     */
    @Override
    protected void onClickRightButton() {
        super.onClickRightButton();
        String iccid = SharedPClass.getSimCardVale(baseContext);
        checkIndexInfo(iccid);
    }

    //设定数据
    private void checkIndexInfo(String iccid) {
        // The three requests are independent and each callback writes only its own views; none
        // reads the result of another.
        checkNoticeFromServer(iccid);
        checkSimDetailFromServer(iccid);
        checkQuerySysUserAccount(iccid);
    }

    /**
     * 通知
     */
    private void checkNoticeFromServer(String iccid) {
        // Only the "title" field is read; a missing field or bad JSON is printed and the notice
        // text keeps its old value.
        NetWorkCallbackInterface callbackInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    tx_temp10.setText(object.get("title").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("iccid", iccid);
        sendPostMapToServier(HttpServer.getUrlCheckNotice, paramsMap, true, callbackInterface);
    }

    /**
     * 卡相关信息
     */
    private void checkSimDetailFromServer(String iccid) {
        NetWorkCallbackInterface callbackInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // Kept for the later real-name check, which picks its endpoint from this code.
                    supplierTypeCode = Integer.valueOf(object.get("supplierTypeCode").toString());

                    tx_temp21.setText("ICCID：" + object.get("iccid").toString());
                    tx_temp22.setText("运营商：" + object.get("supplierTypeName").toString() + "-" + object.get("alias").toString() + "通道");
                    try {
                        // Both values are in MB and go to the gauge; a non-numeric value skips
                        // only the gauge update and leaves the rest of the parsing to continue.
                        progressAction(Double.valueOf(object.get("usedFlowRate").toString()), Double.valueOf(object.get("flowRate").toString()));//单位Mb
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    tx_temp20.setText("状态：" + object.get("cardStateName").toString());
                    JSONArray array = object.getJSONArray("simPackageList");
                    //套餐
                    // The first package is shown; a card without packages shows the fields blank,
                    // and the flow numbers below are still filled.
                    JSONObject mealObject = array.length() > 0 ? array.getJSONObject(0) : new JSONObject().put("packageName", "").put("endTime", "");
                    tx_temp4.setText("套餐名称:" + mealObject.get("packageName").toString());
                    tx_temp5.setText("套餐有效期:" + mealObject.get("endTime").toString());

                    // Clearing first keeps a reload from appending the same packages a second
                    // time.
                    if (arraryMap.size() > 0) {
                        arraryMap.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject packageObject = array.getJSONObject(i);
                        HashMap mealMap = new HashMap();
                        mealMap.put("title", packageObject.get("packageName").toString());
                        mealMap.put("timeDate", "到期时间:" + packageObject.get("endTime").toString());
                        arraryMap.add(mealMap);
                    }

                    // Pattern keeps two decimals and at least one integer digit, e.g. 1.5 becomes
                    // "1.50".
                    DecimalFormat df = new DecimalFormat("######0.00");
                    // MB to GB: with flowRate 2048 and usedFlowRate 512, total is 2.0, remaining
                    // 1.50 and used 0.50.
                    float numberUsed = Float.valueOf(object.get("usedFlowRate").toString()) / 1024;//已用流量的GB
                    float numberTotal = Float.valueOf(object.get("flowRate").toString()) / 1024;//总流量(GB)
                    // The total is concatenated unformatted, so it shows as e.g. "2.0", while the
                    // other two go through the two-decimal pattern.
                    tx_temp1.setText(numberTotal + "");
                    tx_temp2.setText(df.format(numberTotal - numberUsed));
                    tx_temp3.setText(df.format(numberUsed));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // If building the body fails, an empty string is sent instead.
        String postJson = "";
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", iccid);
            postJson = object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sendJsonPostServer(HttpServer.getUrlCheckSimDetail, postJson, true, callbackInterface);
    }

    //账户余额
    private void checkQuerySysUserAccount(String iccid) {
        NetWorkCallbackInterface callbackInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String json) {
                try {
                    // An empty response leaves the balance text unchanged.
                    if (OperateString.isNullString(json)) {
                        return;
                    }
                    JSONObject object = new JSONObject(json);
                    // The amount is divided by 100: 1250 shows as "¥12.5", the Float printed
                    // without fixed decimals.
                    Float numberMoney = Float.valueOf(object.get("amount").toString()) / 100;
                    tx_temp6.setText("¥" + numberMoney);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String postJson = "";
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", iccid);
            postJson = object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sendJsonPostServer(HttpServer.getQuerySysUserAccount, postJson, true, callbackInterface);
    }

    /**
     * 设置流量进度数据
     */
    private void progressAction(double used, double total) {
        // Value is a 0–100 percentage and progress is the same share of a 180-degree arc: used 512
        // of 1024 gives value 50 and progress 90.
        double setValue = 0;
        double setProgress = 0;
        setValue = (used / total) * 100;
        // With nothing used (0 or less), the arc stays empty, as the value shows 0.
        if (used > 0) {
            setProgress = (180.00 / total) * used;
        } else {
            setProgress = 0;
        }
        // No decimals; DecimalFormat rounds half-even by default, so 12.5 becomes "12" and 13.5
        // becomes "14" before parseInt.
        DecimalFormat df = new DecimalFormat("######0");
        String gValue = df.format(setValue);
        String gProgress = df.format(setProgress);

        proOne.setValue(Integer.parseInt(gValue));
        proOne.setProgress(Integer.parseInt(gProgress));
        proOne.setNameValue("已使用");
    }

    /**
     * 各种监听
     */
    private void initMainUIListener() {
        // The listener is stored in the inherited myOnClickListener field, and each click checks
        // the logged-out state again, so a logout after setup blocks navigation.
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPClass.hasLognOut(baseContext)) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.relative_temp1://套餐订购
                        baseContext.startActivity(new Intent().setClass(baseContext, BuyMealActivity.class));
                        break;
                    case R.id.relative_temp9://我的套餐
                        Intent intent = new Intent();
                        intent.setClass(baseContext, MyMealListActivity.class);
                        // Passes the packages parsed so far; a tap before the first card-detail
                        // response passes an empty list.
                        intent.putExtras(creaArrayMapBundle("MyMealListMap", arraryMap));
                        baseContext.startActivity(intent);
                        break;
                    case R.id.relative_temp10://广播
                        baseContext.startActivity(new Intent().setClass(baseContext, BroadcastListActivity.class));
                        break;
                    case R.id.relative_temp11://卡包
                        baseContext.startActivity(new Intent(baseContext, CardManageActivity.class));
                        break;
                }
            }
        };

        // Each area is wired only if the layout actually contains it, so a layout without one of
        // these ids does not crash here.
        if (relative_temp1 != null) {
            relative_temp1.setOnClickListener(myOnClickListener);
        }
        if (relative_temp9 != null) {
            relative_temp9.setOnClickListener(myOnClickListener);
        }
        if (relative_temp10 != null) {
            relative_temp10.setOnClickListener(myOnClickListener);
        }
        if (relative_temp11 != null) {
            relative_temp11.setOnClickListener(myOnClickListener);
        }
    }

    private void checkWxAuthFromServer() {
        // Carrier codes 1 and 5 are checked through the phone-state endpoint; every other code,
        // including the initial -1, uses the nickname lookup below.
        if (supplierTypeCode == 1 || supplierTypeCode == 5) {
            NetWorkCallbackInterface callbackInterface = new NetWorkCallbackInterface() {
                @Override
                public void showCallback(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only the exact unverified text opens the verification web page; any
                        // other realNameMsg value counts as verified.
                        if (object.get("realNameMsg").toString().equals("未实名")) {
                            Intent it = new Intent(baseContext, HtmlDeailActivity.class);
                            it.putExtra("title", "实名认证");
                            it.putExtra("webUrl", HttpServer.APP_WEB3);
                            startActivity(it);
                        } else {
                            showAlertView("已实名", 0);
                        }
                    } catch (JSONException ex) {
                        // A reply that fails to parse, or has no realNameMsg, is shown as
                        // unverified.
                        showAlertView("未实名", 0);
                        ex.printStackTrace();
                    }
                }
            };

            String postJson = "";
            String iccid = SharedPClass.getSimCardVale(baseContext);
            try {
                JSONObject object = new JSONObject();
                object.put("iccid", iccid);
                postJson = object.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sendJsonPostServer(HttpServer.getUrlChecPhonekState, postJson, true, callbackInterface);

        } else {
            final NetWorkCallbackInterface callbackInterface = new NetWorkCallbackInterface() {
                @Override
                public void showCallback(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // An empty nickname means unverified, and a missing field or bad JSON is
                        // treated the same way in the catch below.
                        if (OperateString.isNullString(object.get("nickname").toString())) {
                            showAlertView("未实名", 0);
                        } else {
                            showAlertView("已实名", 0);
                        }
                    } catch (JSONException ex) {
                        showAlertView("未实名", 0);
                        ex.printStackTrace();
                    }
                }
            };

            String postJson = "";
            // The ICCID is read again at tap time, so the check uses the card stored now, not the
            // one the screen was first loaded with.
            String iccid = SharedPClass.getSimCardVale(baseContext);
            try {
                JSONObject object = new JSONObject();
                object.put("iccid", iccid);
                postJson = object.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //获取实名信息
            sendJsonPostServer(HttpServer.setWxAuthList, postJson, true, callbackInterface);
        }
    }
}
