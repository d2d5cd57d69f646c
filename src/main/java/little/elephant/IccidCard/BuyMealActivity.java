/*
 * Lists the packages sold for the stored card (iccid), lets the user pick one and its start month,
 * and pays for it. checkMealFromServer fills the list adapter with one map per package. A row tap
 * marks that map as chosen, stores it in mealMap and shows its price. The pay button first queries
 * the account balance. If the balance covers the sale price it offers balance or WeChat payment,
 * otherwise it places the WeChat order directly. The fields isAdmin, isNextMonth and mealMap carry
 * state from these steps into the order, so a row must be tapped before paying.
 */
package little.elephant.IccidCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ListViewAdapter1;
import little.elephant.PublicUIFuction.XListView;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyMealActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView list_temp0;
	private ListViewAdapter1 classDataListAdapter;
	
	private Button bt_temp0,bt_temp1,bt_temp2;
	private TextView tx_temp0,tx_temp2;
	
	/**
	 * Set from the top level of the package response, then overridden by a tapped row only when
	 * that row's value is "1". It is sent with the WeChat order and copied into mealMap for
	 * balance payment.
	 */
	private String isAdmin = "";
	/**
	 * The map of the last tapped row, which is the same object held in the adapter list. It stays
	 * null until a tap and is read for id, type and salePrice.
	 */
	private HashMap mealMap = null;
	/**
	 * "0" means the current month and "1" the next. Each row tap resets it to "0", and bt_temp0 or
	 * bt_temp1 changes it.
	 */
	private String isNextMonth = "0";
	
	
	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.icon_cell_menu_17);
		list_temp0 = (XListView) findViewById(R.id.list_temp0);
		
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
		bt_temp1 = (Button) findViewById(R.id.bt_temp1);
		bt_temp2 = (Button) findViewById(R.id.bt_temp2);
		
		tx_temp0 = (TextView) findViewById(R.id.tx_temp0);
		tx_temp2 = (TextView) findViewById(R.id.tx_temp2);
	}
	
	@Override
	protected void initMainView() {
		// Pull-to-refresh reloads the package list through onRefresh; load-more is off because the
		// whole list comes in one response.
		list_temp0.setPullRefreshEnable(true);
		list_temp0.setPullLoadEnable(false);
		list_temp0.setXListViewListener(this);
		
		classDataListAdapter = new ListViewAdapter1(baseContext);
		list_temp0.setAdapter(classDataListAdapter);
		
		list_temp0.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) { 
				if(classDataListAdapter.arraryMap.size() > 0){
					ArrayList<HashMap> temp_arraryMap = new ArrayList<HashMap>();
					HashMap temp_re = null;
					// the list has a header row, so the data index is one less
					int getClickNumber = position - 1;
					// Every row's choose flag is cleared and only the tapped index set to "1", so
					// at most one row is marked; tapping position 3 marks index 2.
					for(int i=0;i<classDataListAdapter.arraryMap.size();i++){
						temp_re = classDataListAdapter.arraryMap.get(i);
						temp_re.put("choose", "0");
						if(getClickNumber == i){
							temp_re.put("choose", "1");
							
							tx_temp2.setText(temp_re.get("price").toString());
							
							mealMap = temp_re;
							try {
								// A row map without isAdmin makes get return null, so toString
								// throws and the catch leaves isAdmin unchanged.
								if(temp_re.get("isAdmin").toString().equals("1")){
									isAdmin = temp_re.get("isAdmin").toString();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Type "11" packages are not split by month, so both month buttons are
							// greyed and that is stated in tx_temp0. Other types default to the
							// current month, with bt_temp0 highlighted.
							if(mealMap.get("type").toString().equals("11")){
								bt_temp0.setBackgroundColor(getResources().getColor(R.color.gray_new));
								bt_temp1.setBackgroundColor(getResources().getColor(R.color.gray_new));
								isNextMonth = "0";
								tx_temp0.setText("不分本月次月");
							}else{
								bt_temp0.setBackgroundColor(getResources().getColor(R.color.mainred));
								bt_temp1.setBackgroundColor(getResources().getColor(R.color.gray_new));
								
								isNextMonth = "0";
								tx_temp0.setText(getYearAndMonth());
							}
						}
						temp_arraryMap.add(temp_re);
					}
					// The new list holds the same map objects with updated choose flags, so the
					// adapter redraws the selection marker.
					classDataListAdapter.setmMatchInfoData(temp_arraryMap);
				}
			} 
		});
		
		checkMealFromServer();
		initMainUIListener();
	}
	
	/**
	 * Builds the validity text for the current month, or the next one when isNextMonth is "1".
	 * Calendar.MONTH is 0-based, hence the +1. In month 12 with "1", it uses year+1 and month 1
	 * instead of month 13.
	 */
	private String getYearAndMonth(){
		String temp_re = "";
		
		Calendar cal = Calendar.getInstance(); 
		int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH)+1;
		
		temp_re = "生效时间:"+year+"年"+month+"月1日到"+year+"年"+month+"月底最后一天";
		if(isNextMonth.equals("1")){
			if(month < 12){
				temp_re = "生效时间:"+year+"年"+(month+1)+"月1日到"+year+"年"+(month+1)+"月底最后一天";
			}else{
				temp_re = "生效时间:"+(year+1)+"年"+1+"月到"+(year+1)+"年"+1+"月月底最后一天";
			}
		}
		
		return temp_re;
	}
	
	/**
	 * 套餐检测
	 */
	private void checkMealFromServer(){
		
		// The response is an object with a top-level isAdmin and a list array. Each item becomes a
		// row map with id, type, title, isAdmin, salePrice, price, time and choose "0".
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				try {
					JSONObject temp_json = new JSONObject(result);
					isAdmin = temp_json.get("isAdmin").toString();
					
					JSONArray temp_jsonarry = temp_json.getJSONArray("list");
				    ArrayList<HashMap> temp_arraryMap = new ArrayList<HashMap>();
				    
				    JSONObject temp_jsonData = null;
					HashMap temp_re = null;
					
					for(int i=0;i<temp_jsonarry.length();i++){
						temp_jsonData = temp_jsonarry.getJSONObject(i);
						temp_re = new HashMap();
						
						// id is read unguarded, so a missing key throws JSONException to the outer
						// catch and the adapter keeps its old list.
						temp_re.put("id", temp_jsonData.get("id").toString());
						
						try {
							temp_re.put("type", temp_jsonData.get("type").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// When the type value is empty, packageTypeCode is used instead.
						if(OperateString.isNullString(temp_jsonData.get("type").toString())){
							try {
								temp_re.put("type", temp_jsonData.get("packageTypeCode").toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						try {
							// title prefers packageName and falls back to name when that key is
							// missing.
							temp_re.put("title", temp_jsonData.get("packageName").toString());
						} catch (JSONException e) {
							temp_re.put("title", temp_jsonData.get("name").toString());
							e.printStackTrace();
						}
						try {
							temp_re.put("isAdmin", temp_jsonData.get("isAdmin").toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						// salePrice is in cents: "1990" gives 19.9, shown as "¥19.9". The raw
						// string is kept for the balance comparison.
						float price = Float.parseFloat(temp_jsonData.get("salePrice").toString())/100F;
						
						temp_re.put("salePrice", temp_jsonData.get("salePrice").toString());
						temp_re.put("price", "¥"+price);
						temp_re.put("time", "套餐类型:"+temp_jsonData.get("typeName").toString());
						
						// An empty typeName replaces the label with the non-package text.
						if(OperateString.isNullString(temp_jsonData.get("typeName").toString())){
							temp_re.put("time", "非套餐类型");
						}
						temp_re.put("choose", "0");
						temp_arraryMap.add(temp_re);
					}
					// Each load replaces the whole adapter list with fresh maps whose choose flags
					// are all "0".
					classDataListAdapter.setmMatchInfoData(temp_arraryMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String iccid = SharedPClass.getSimCardVale(baseContext);
		// The stored card iccid is appended as a query parameter.
		String temp_url = HttpServer.getbindSoldPkgList + "?iccid="+iccid;
		
		sendDataGetServier(temp_url, true, mCallbackInterface);
	}
	
	/**
	 * 购买套餐-微信支付
	 */
	private void inputMoneyForMeal(){
		// Only a row tap writes the price text, so an empty value means no package was chosen; a
		// toast asks for one and nothing is sent.
		if(OperateString.isNullString(tx_temp2.getText().toString())){
			Toast.makeText(baseContext, "请选择套餐", Toast.LENGTH_SHORT).show();
		}else{
			NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
				public void showCallback(String result) {
					try {
						JSONObject temp_json = new JSONObject(result);

						// Every PayReq field is read by key from the server's order response. A
						// missing key throws JSONException and no request reaches the WeChat API
						// held by MainApplication.
						PayReq request = new PayReq();
						request.appId = temp_json.get("appid").toString();
						request.partnerId = temp_json.get("partnerid").toString();
						request.prepayId = temp_json.get("prepayid").toString();
						request.packageValue= temp_json.get("package").toString();
						request.nonceStr= temp_json.get("noncestr").toString();
						request.timeStamp= temp_json.get("timestamp").toString();
						request.sign= temp_json.get("sign").toString();
						MainApplication.getAppContext().getWXApi().sendReq(request);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			String iccid = SharedPClass.getSimCardVale(baseContext);
			
			String temp_jsonValue = "";
			try {
				JSONObject temp_json = new JSONObject();
				// The order body holds the chosen package id, isAdmin, a fixed source value,
				// isNextMonth and the card iccid.
				temp_json.put("soldPackageId", mealMap.get("id").toString());
				temp_json.put("isAdmin", isAdmin);
				
				temp_json.put("source", "YOUR_WX_APP_ID");
				temp_json.put("isNextMonth", isNextMonth);
				temp_json.put("iccid", iccid);
				temp_jsonValue = temp_json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			sendJsonPostServer(HttpServer.appPayMeal,temp_jsonValue,true,mCallbackInterface);
		}
	}
	
	
	/**
	 * 查询余额
	 */
	private void checkQuerySysUserAccount(){
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				try {
					// amount and salePrice are both cents divided by 100 before comparing. With
					// amount 2000 and salePrice 1990, 20.0 >= 19.9 shows the choice dialog; with
					// 1000 it goes straight to WeChat payment. An empty response or null mealMap
					// also falls through to WeChat payment.
					if(!OperateString.isNullString(result) && mealMap != null){
						JSONObject temp_json = new JSONObject(result);
						float balance = Float.parseFloat(temp_json.get("amount").toString())/100F;
						float salePrice = Float.parseFloat(mealMap.get("salePrice").toString())/100F;

						if(balance >= salePrice){
							CharSequence[] items = { "余额购买", "微信购买" };
							AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
							builder.setIcon(R.drawable.icon_logo);
							builder.setTitle("请选择您的购买方式");
							builder.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Choice 0 pays from balance: isAdmin and isNextMonth are
									// copied into mealMap, which is passed in a bundle to
									// InputKeyActivity with payType 1. Choice 1 places the WeChat
									// order.
									if(which == 0){
										mealMap.put("isAdmin", isAdmin);
										mealMap.put("isNextMonth", isNextMonth);
										Intent temp_Intent = new Intent(baseContext, InputKeyActivity.class);
										temp_Intent.putExtras(creaMapBundle("mealMap", mealMap));
										temp_Intent.putExtra("payType", 1);
										baseContext.startActivity(temp_Intent);
									}else if(which == 1){
										inputMoneyForMeal();
									}
								}
							});
							AlertDialog ad = builder.create();
							ad.show();
						}else{
							inputMoneyForMeal();
						}
					}else{
						inputMoneyForMeal();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
		
		String iccid = SharedPClass.getSimCardVale(baseContext);
		
		String temp_jsonValue = "";
		try {
			JSONObject temp_json = new JSONObject();
			// The balance query body carries only the card iccid.
			temp_json.put("iccid", iccid);
			temp_jsonValue = temp_json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendJsonPostServer(HttpServer.getQuerySysUserAccount,temp_jsonValue,true,mCallbackInterface);
	}

	private void initMainUIListener(){
		// bt_temp0 selects the current month and bt_temp1 the next, highlighting the chosen one.
		// With no package chosen or a type "11" package, only the text changes and isNextMonth
		// stays as it is. bt_temp2 starts payment with the balance check.
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
					if(mealMap != null && !mealMap.get("type").toString().equals("11")){
						bt_temp0.setBackgroundColor(getResources().getColor(R.color.mainred));
						bt_temp1.setBackgroundColor(getResources().getColor(R.color.gray_new));
						
						isNextMonth = "0";
						tx_temp0.setText(getYearAndMonth());
					}else{
						tx_temp0.setText("不分本月次月");
					}
					break;
				case R.id.bt_temp1:
					if(mealMap != null && !mealMap.get("type").toString().equals("11")){
						bt_temp1.setBackgroundColor(getResources().getColor(R.color.mainred));
						bt_temp0.setBackgroundColor(getResources().getColor(R.color.gray_new));
						isNextMonth = "1";
						tx_temp0.setText(getYearAndMonth());
					}else{
						tx_temp0.setText("不分本月次月");
					}
					break;
				case R.id.bt_temp2:
					checkQuerySysUserAccount();
					break;
				}
			}
		};
		// findViewById returns null when the id is absent from the layout, so each button is wired
		// only if found.
		if(bt_temp0 != null){
			bt_temp0.setOnClickListener(myOnClickListener);
		}
		if(bt_temp1 != null){
			bt_temp1.setOnClickListener(myOnClickListener);
		}
		if(bt_temp2 != null){
			bt_temp2.setOnClickListener(myOnClickListener);
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_buy_meal;
	}
	
	@Override
	public void onRefresh() {
		// The indicators stop at once, and the reload's result arrives later through
		// checkMealFromServer's callback.
		list_temp0.setRefreshTime("刚刚");
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
		
		checkMealFromServer();
	}

	@Override
	public void onLoadMore() {
		// Load-more is disabled, so this only resets the indicators.
		list_temp0.setRefreshTime("刚刚");
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
	}
}
