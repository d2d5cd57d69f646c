/*
 * Sets up a trade password by keeping two TradeKeyInput views in step with an in-screen keypad.
 * Tapping either row selects which input receives keypad presses, tracked by chooseInt, and after
 * each press the matching string copy is refreshed from that input. The confirm button accepts
 * only two equal six-character entries. It then posts the ICCID, the stored phone and the password
 * to the server; any other pair shows an alert.
 */
package little.elephant.IccidCard;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.TradeKeyInput;
import little.elephant.R;

import org.json.JSONObject;

/**
 * 初始化交易密码: the screen for choosing a six-digit trade password, entering it twice on an
 * in-screen keypad.
 */
public class InitTradeKeyActivity extends BaseActivity {
    private TradeKeyInput tradeKeyInput, retradeKeyInput;
    private Button bt_temp9;
    private RelativeLayout relative_temp0, relative_temp1;
    private Button bt_temp10,bt_temp11,bt_temp12,bt_temp13,bt_temp14;
    private Button bt_temp15,bt_temp16,bt_temp17,bt_temp18,bt_temp19;
    private Button bt_temp20,bt_temp21;

    /**
     * Copies of what each input shows. They are refreshed from the input after every digit, clear
     * and delete press.
     */
    private String tradeKey = "";
    private String reTradeKey = "";
    /**
     * 0 sends keypad presses to the first input and 1 to the second; it starts at 0, so the first
     * input is selected before any row is tapped.
     */
    private int chooseInt = 0;

    @Override
    protected void initResounceData() {
        setActivityTitle("设置交易密码");
        tradeKeyInput = findViewById(R.id.tradeKeyInput);
        retradeKeyInput = findViewById(R.id.retradeKeyInput);
        bt_temp9 = findViewById(R.id.bt_temp9);
        relative_temp0 = findViewById(R.id.relative_temp0);
        relative_temp1 = findViewById(R.id.relative_temp1);

        bt_temp10 = findViewById(R.id.bt_temp10);
        bt_temp11 = findViewById(R.id.bt_temp11);
        bt_temp12 = findViewById(R.id.bt_temp12);
        bt_temp13 = findViewById(R.id.bt_temp13);
        bt_temp14 = findViewById(R.id.bt_temp14);

        bt_temp15 = findViewById(R.id.bt_temp15);
        bt_temp16 = findViewById(R.id.bt_temp16);
        bt_temp17 = findViewById(R.id.bt_temp17);
        bt_temp18 = findViewById(R.id.bt_temp18);
        bt_temp19 = findViewById(R.id.bt_temp19);

        bt_temp20 = findViewById(R.id.bt_temp20);
        bt_temp21 = findViewById(R.id.bt_temp21);

    }

    @Override
    protected void initMainView() {
        initMainUIListener();
    }


    /**
     * 设置交易密码
     */
    private void openAccountTradeKey() {
        // The reply text is not read; whenever this callback runs, it shows the success alert.
        NetWorkCallbackInterface myNetWorkCallbackInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String resultCallback) {
                showAlertView("设置成功", 1);
            }
        };
        String strParam = "";
        String iccid  = SharedPClass.getSimCardVale(baseContext);
        // The phone comes from the stored userPhone parameter, and the password comes from
        // tradeKey, the copy kept in step with the first input.
        String userPhone  = SharedPClass.getParam("userPhone", baseContext);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            jsonObject.put("mobile", userPhone);
            jsonObject.put("payPass", tradeKey);
            strParam = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.openTradeAccount, strParam, true, myNetWorkCallbackInterface);
    }

    /**
     * 设置监听器
     */
    private void initMainUIListener() {
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_temp9:
                        // Example: 123456 in both inputs passes and posts, while 12345 twice, or
                        // 123456 against 123465, shows the alert instead. Equal strings already
                        // have equal lengths, so the test amounts to both being the same and six
                        // characters long.
                        if (
                                tradeKey.equals(reTradeKey)
                                &&(tradeKey.length() == 6)
                                        &&(reTradeKey.length() == 6)
                        ) {
                            openAccountTradeKey();
                        }else{
                            showAlertView("两次输入的交易密码不合规",0);
                        }
                        break;
                    case R.id.relative_temp0:
                        // The selected row is shaded gray and the other is reset to white, so only
                        // one row looks active.
                        relative_temp0.setBackgroundColor(getResources().getColor(R.color.gray_new));
                        relative_temp1.setBackgroundColor(getResources().getColor(R.color.white));
                        chooseInt = 0;
                        break;
                    case R.id.relative_temp1:
                        relative_temp1.setBackgroundColor(getResources().getColor(R.color.gray_new));
                        relative_temp0.setBackgroundColor(getResources().getColor(R.color.white));
                        chooseInt = 1;
                        break;

                    // Clear and delete act only on the input chosen by chooseInt; the other input
                    // and its copy are left untouched.
                    case R.id.bt_temp19: //软件盘清空
                        if (chooseInt == 0) {
                            tradeKeyInput.clearKeyButton();
                            tradeKey = tradeKeyInput.getKeyData();
                        } else if (chooseInt == 1) {
                            retradeKeyInput.clearKeyButton();
                            reTradeKey = retradeKeyInput.getKeyData();
                        }
                        break;
                    case R.id.bt_temp21: //软件盘删除
                        if (chooseInt == 0) {
                            tradeKeyInput.backKeyButton();
                            tradeKey = tradeKeyInput.getKeyData();
                        } else if (chooseInt == 1) {
                            retradeKeyInput.backKeyButton();
                            reTradeKey = retradeKeyInput.getKeyData();
                        }
                        break;
                    // Only buttons reach this branch, because among the registered views only
                    // bt_temp10 to bt_temp18 and bt_temp20 have no case of their own. The button's
                    // label text is passed as the key.
                    default:
                        if(chooseInt == 0){
                            Button bt = (Button) v;
                            tradeKeyInput.inputKeyButton(bt.getText().toString());
                            tradeKey = tradeKeyInput.getKeyData();
                        }else if(chooseInt == 1){
                            Button bt = (Button) v;
                            retradeKeyInput.inputKeyButton(bt.getText().toString());
                            reTradeKey = retradeKeyInput.getKeyData();
                        }
                        break;
                }

            }
        };
        // Every keypad button, both rows and the confirm button share this one listener, and the
        // switch on the view id tells them apart.
        if (bt_temp9 != null) {
            bt_temp9.setOnClickListener(myOnClickListener);
        }

        if (relative_temp0 != null) {
            relative_temp0.setOnClickListener(myOnClickListener);
        }
        if (relative_temp1 != null) {
            relative_temp1.setOnClickListener(myOnClickListener);
        }


        if (bt_temp10 != null) {
            bt_temp10.setOnClickListener(myOnClickListener);
        }
        if (bt_temp11 != null) {
            bt_temp11.setOnClickListener(myOnClickListener);
        }
        if (bt_temp12 != null) {
            bt_temp12.setOnClickListener(myOnClickListener);
        }
        if (bt_temp13 != null) {
            bt_temp13.setOnClickListener(myOnClickListener);
        }
        if (bt_temp14 != null) {
            bt_temp14.setOnClickListener(myOnClickListener);
        }
        if (bt_temp15 != null) {
            bt_temp15.setOnClickListener(myOnClickListener);
        }
        if (bt_temp16 != null) {
            bt_temp16.setOnClickListener(myOnClickListener);
        }
        if (bt_temp17 != null) {
            bt_temp17.setOnClickListener(myOnClickListener);
        }
        if (bt_temp18 != null) {
            bt_temp18.setOnClickListener(myOnClickListener);
        }
        if (bt_temp19 != null) {
            bt_temp19.setOnClickListener(myOnClickListener);
        }
        if (bt_temp20 != null) {
            bt_temp20.setOnClickListener(myOnClickListener);
        }
        if (bt_temp21 != null) {
            bt_temp21.setOnClickListener(myOnClickListener);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_init_key;
    }

}
