/*
 * Collects a six-digit trade password on an on-screen keypad and, as soon as six digits are in,
 * sends a payment request in one of two modes chosen by the "payType" extra. With payType 0 it
 * tops up the balance: the "amount" extra is turned into cents and sent with the password, and the
 * reply fields fill a PayReq that is handed to the app's WeChat API. With any other payType it
 * buys the package passed in "mealMap". In that mode, one request creates the order, and its reply
 * "id" goes to changeAccountPayState, which sends the password again and shows a success alert.
 * Every request also carries the ICCID and the phone number read from shared preferences.
 */
package little.elephant.IccidCard;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SerializableMap;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.TradeKeyInput;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InputKeyActivity extends BaseActivity 
{
	//密码键盘按钮
	private Button bt_temp10,bt_temp11,bt_temp12,bt_temp13,bt_temp14,bt_temp15,bt_temp16,bt_temp17;
	
	/**
	 * 0 selects balance top-up; any other value selects package purchase. Read once in
	 * initMainView.
	 */
	private int payType;
	/**
	 * Set only when payType is not 0; it stays null in top-up mode.
	 */
	private HashMap mealMap;
	private TradeKeyInput tradeKeyInput;
	private Button bt_temp9,bt_temp18,bt_temp19,bt_temp20,bt_temp21;
	/**
	 * Whole cents as text; filled only in top-up mode.
	 */
	private String amount="";
	@Override
	protected int getContentView()
	{
		return R.layout.activity_input_key;
	}
	
	@Override
	protected void initResounceData()
	{
		setActivityTitle("交易密码");
		tradeKeyInput 		= (TradeKeyInput) findViewById(R.id.tradeKeyInput);
		bt_temp10 			= (Button) findViewById(R.id.bt_temp10);
		bt_temp11 			= (Button) findViewById(R.id.bt_temp11);
		bt_temp12 			= (Button) findViewById(R.id.bt_temp12);
		bt_temp13 			= (Button) findViewById(R.id.bt_temp13);
		bt_temp14 			= (Button) findViewById(R.id.bt_temp14);
		bt_temp15 			= (Button) findViewById(R.id.bt_temp15);
		
		bt_temp16 			= (Button) findViewById(R.id.bt_temp16);
		bt_temp17 			= (Button) findViewById(R.id.bt_temp17);
		bt_temp18 			= (Button) findViewById(R.id.bt_temp18);
		bt_temp19 			= (Button) findViewById(R.id.bt_temp19);
		bt_temp20 			= (Button) findViewById(R.id.bt_temp20);
		bt_temp21 			= (Button) findViewById(R.id.bt_temp21);
		bt_temp9 			= (Button) findViewById(R.id.bt_temp9);
	}
	
	@Override
	protected void initMainView()
	{
		//余额充值 = 0, 其他值为套餐购买
		Intent intent = getIntent();
		// A missing extra gives 0, which means top-up mode.
		payType = intent.getIntExtra("payType",0);
		if(payType == 0)
		{
			// The "amount" extra, in yuan, is turned into whole cents exactly, anything below a
			// cent cut off. Example: "12.5" becomes "1250", "1.05" becomes "105". Text that is no
			// number closes the screen with a hint.
			try
			{
				amount = new BigDecimal(intent.getStringExtra("amount")).movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
			} catch (NumberFormatException e)
			{
				Toast.makeText(baseContext, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
				// The return skips initMainUIListener, so a screen that is closing never binds its
				// keypad.
				finish();
				return;
			}
		}else
		{
			// In package mode the caller must pass a SerializableMap under "mealMap"; the keys
			// used later are salePrice, id, isAdmin and isNextMonth.
			SerializableMap serializableMap =  (SerializableMap) intent.getExtras().get("mealMap"); 
			mealMap = serializableMap.getHashMap();
		}
		initMainUIListener();
	}
	/**
	 * 方式一：使用交易密码直接进行余额充值
	 * **/
	private void inputMoneyWithKey(final String payPass)
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) {
				try {
					JSONObject jsonObject 	= new JSONObject(result);
					
					PayReq req 				= new PayReq();		
					// Each reply key is copied one to one into the PayReq field of the same
					// meaning. A missing key throws JSONException, which is printed, and no pay
					// request is sent.
					req.appId				= jsonObject.get("appid").toString();
					req.partnerId			= jsonObject.get("partnerid").toString();
					req.prepayId			= jsonObject.get("prepayid").toString();
					req.packageValue		= jsonObject.get("package").toString();
					req.nonceStr			= jsonObject.get("noncestr").toString();
					req.timeStamp			= jsonObject.get("timestamp").toString();
					req.sign				= jsonObject.get("sign").toString();
					
					MainApplication.getAppContext().getWXApi().sendReq(req);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String jsonData;
		String iccid = SharedPClass.getSimCardVale(baseContext);
		String phone = SharedPClass.getParam("userPhone",baseContext);
		try 
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("iccid", iccid);
			// The values below are fixed in top-up mode, while package mode takes isAdmin and
			// isNextMonth from mealMap and sends payType "40" instead of "70".
			jsonObject.put("amount", amount);
			jsonObject.put("giftBalance","0");
			jsonObject.put("isAdmin","1");
			jsonObject.put("isNextMonth","0");
			jsonObject.put("mobile", phone);
			jsonObject.put("payType", "70");
			jsonObject.put("payPass",payPass/*密码用明文传*/);
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.doInvestOrderList, jsonData,true,callBack);
	}
	
	/**
	 * 方式二：先生成套餐工单，然后改变工单的支付状态
	 * **/
	private void payMealFromAccountMoney(final String payPass)
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) 
			{
				try {
					JSONObject jsonObject 	= new JSONObject(result);
					// The created order's "id" becomes the orderNo of the second request, so the
					// state change runs only after the order reply parses.
					String mealOrder		= jsonObject.get("id").toString();
					changeAccountPayState(mealOrder,payPass);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String jsonData;
		String iccid = SharedPClass.getSimCardVale(baseContext);
		String phone = SharedPClass.getParam("userPhone",baseContext);
		try 
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("iccid", iccid);
			// A key missing from mealMap makes toString throw here; the catch below then sends an
			// empty body.
			jsonObject.put("amount", mealMap.get("salePrice").toString());
			jsonObject.put("giftBalance", "0");
			jsonObject.put("soldPackageId", mealMap.get("id").toString());
			jsonObject.put("isAdmin", mealMap.get("isAdmin").toString());
			jsonObject.put("source", "YOUR_WECHAT_APP_ID");
			// Put as the raw map value, not as text, so the JSON type follows whatever the map
			// holds.
			jsonObject.put("isNextMonth",mealMap.get("isNextMonth"));
			jsonObject.put("mobile", phone);
			jsonObject.put("payType", "40");
			jsonObject.put("payPass",payPass/*密码用明文传*/);
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.appUniorderPayMeal, jsonData,true,callBack);
	}
	
	
	/**
	 * 改变工单的状态
	 * **/
	private void changeAccountPayState(String orderNo,String payPass)
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) 
			{
				// Shown for any reply, because the callback does not read the result.
				showAlertView("余额购买成功",1);
			}
		};
		String jsonData;
		String iccid = SharedPClass.getSimCardVale(baseContext);
		String phone = SharedPClass.getParam("userPhone",baseContext);
		try 
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("iccid", iccid);
			jsonObject.put("orderNo", orderNo);
			jsonObject.put("mobile", phone);
			jsonObject.put("payPass", payPass/*密码用明文传*/);
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.payMealChangeState, jsonData,true,callBack);
	}
	
	private void initMainUIListener()
	{
		super.myOnClickListener 		= new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// bt_temp9 opens password setup, bt_temp19 clears and bt_temp21 deletes one digit.
				// Every other bound button falls to default and counts as a digit key.
				switch (v.getId())
				{
					case R.id.bt_temp9:
					{
						//开通支付密码
						baseContext.startActivity(new Intent(baseContext,InitTradeKeyActivity.class));
					}
					break;
					case R.id.bt_temp19:
					{
						//清空键盘数据
						tradeKeyInput.clearKeyButton();
					}
					break;
					case R.id.bt_temp21:
					{
						//退格键
						tradeKeyInput.backKeyButton();
					}
					break;
					default:
					{
						// Reached by bt_temp10 to bt_temp18 and bt_temp20, whose label text is
						// taken as the digit entered.
						Button key = (Button) v;
						// A full input takes no more digits, so its request is sent once; delete
						// or clear lets the user enter it again.
						if(tradeKeyInput.getKeyData().length()>=6)	{break;}
						tradeKeyInput.inputKeyButton(key.getText().toString());
						String value = tradeKeyInput.getKeyData();
						// Example: five digits are held and a sixth key is pressed, so the length
						// reaches 6 and exactly one request is sent for that input.
						if(value.length()>=6)
						{
							if(payType == 0)
							{
								inputMoneyWithKey(value);
							}else
							{
								payMealFromAccountMoney(value);
							}
						}
					}
					break;
				}
			}
		};
		// Binds all thirteen buttons to the one listener; the switch above tells them apart by
		// view id.
		if(bt_temp9 	!= null)		{bt_temp9.setOnClickListener(myOnClickListener);}
		if(bt_temp10 	!= null)		{bt_temp10.setOnClickListener(myOnClickListener);}
		if(bt_temp11 	!= null)		{bt_temp11.setOnClickListener(myOnClickListener);}
		if(bt_temp12 	!= null)		{bt_temp12.setOnClickListener(myOnClickListener);}
		if(bt_temp13 	!= null)		{bt_temp13.setOnClickListener(myOnClickListener);}
		if(bt_temp14 	!= null)		{bt_temp14.setOnClickListener(myOnClickListener);}
		if(bt_temp15 	!= null)		{bt_temp15.setOnClickListener(myOnClickListener);}
		if(bt_temp16 	!= null)		{bt_temp16.setOnClickListener(myOnClickListener);}
		
		if(bt_temp17 	!= null)		{bt_temp17.setOnClickListener(myOnClickListener);}
		if(bt_temp18 	!= null)		{bt_temp18.setOnClickListener(myOnClickListener);}
		if(bt_temp19 	!= null)		{bt_temp19.setOnClickListener(myOnClickListener);}
		if(bt_temp20 	!= null)		{bt_temp20.setOnClickListener(myOnClickListener);}
		if(bt_temp21 	!= null)		{bt_temp21.setOnClickListener(myOnClickListener);}
	
	}

}
