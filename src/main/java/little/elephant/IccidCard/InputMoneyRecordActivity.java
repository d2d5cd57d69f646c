/*
 * Shows three kinds of account records for the stored SIM card in one pull-to-refresh list, with
 * three tab buttons to switch between them. Each fetch method builds a JSON request from the
 * stored iccid (and, for two of them, the stored phone number), posts it, and in its callback
 * rebuilds that tab's cached row list and hands it to that tab's adapter. The list's tag holds the
 * id of the chosen tab button; callbacks read it to decide whether to put their adapter on the
 * list, and onRefresh reads it to pick which fetch to rerun. A tab click shows the cached rows if
 * there are any and fetches otherwise, and initMainView opens on the first tab and fetches it.
 * initMainView uses views that only initResounceData assigns, so it depends on running after it.
 */
package little.elephant.IccidCard;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ListViewAdapter6;
import little.elephant.PublicUIFuction.ListViewAdapter7;
import little.elephant.PublicUIFuction.ListViewAdapter8;
import little.elephant.PublicUIFuction.XListView;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputMoneyRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	
	@Override
	protected int getContentView() {
		return R.layout.activity_input_money_record;
	}

	private XListView list_temp0;
	private Button bt_temp0;
	private Button bt_temp1;
	private Button bt_temp2;
	private View view_temp0;
	private View view_temp1;
	private View view_temp2;
	
	/**
	 * One cache per tab, each a list of row maps keyed "text0", "text1" and so on; only the
	 * matching fetch callback clears and refills it, and a tab click reads its size to decide
	 * whether to fetch.
	 */
	private ArrayList<HashMap> arraryInvestOrderList = new ArrayList<HashMap>();
	private ArrayList<HashMap> arraryUserAccountFlowList = new ArrayList<HashMap>();
	private ArrayList<HashMap> arraryPkgOrderList = new ArrayList<HashMap>();

	/**
	 * One adapter per tab, all created in initMainView; only one is on the list at a time, but
	 * each keeps its own data.
	 */
	private ListViewAdapter6 classDataListAdapter6 = null;
	private ListViewAdapter7 classDataListAdapter7 = null;
	private ListViewAdapter8 classDataListAdapter8 = null;

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.icon_cell_menu_19);

		list_temp0 = (XListView) findViewById(R.id.list_temp0);
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
		bt_temp1 = (Button) findViewById(R.id.bt_temp1);
		bt_temp2 = (Button) findViewById(R.id.bt_temp2);
		
		view_temp0 = findViewById(R.id.view_temp0);
		view_temp1 = findViewById(R.id.view_temp1);
		view_temp2 = findViewById(R.id.view_temp2);
	}


	@Override
	protected void initMainView() {
		// Pulling down calls onRefresh; load-more is turned off, so onLoadMore has no real work.
		list_temp0.setPullRefreshEnable(true);
		list_temp0.setPullLoadEnable(false);
		list_temp0.setXListViewListener(this);
		// The tag is the button id boxed as an Integer; callbacks compare it with equals and
		// onRefresh parses its string form, so it must stay an Integer button id.
		list_temp0.setTag(R.id.bt_temp0);

		classDataListAdapter6 = new ListViewAdapter6(baseContext);
		classDataListAdapter7 = new ListViewAdapter7(baseContext);
		classDataListAdapter8 = new ListViewAdapter8(baseContext);
		
		// The first tab's adapter goes on before any data exists, so the list starts empty until
		// the first fetch returns.
		list_temp0.setAdapter(classDataListAdapter6);
		initMainUIListener();
		
		checkInvestRecordFromServer();
		
	}

	
	/**
	 * Fetches payment orders; the callback expects the response body to be a top-level JSON array
	 * of rows.
	 */
	private void checkInvestRecordFromServer() {
		
		NetWorkCallbackInterface tempInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String callback) {

			    try {  
			    	JSONArray msgArray = new JSONArray(callback); 
			    	// Clearing comes after the parse, so a body that is not a JSON array throws
			    	// first and leaves the old cache intact. If a later row fails, the rows
			    	// already added are kept as a partial list.
			    	arraryInvestOrderList.clear();

			    	if (msgArray.length() > 0) {
				    	for(int i=0;i<msgArray.length();i++){
				    			JSONObject rowObject  = msgArray.getJSONObject(i);
			    			
				    			HashMap item = new HashMap(); 
				    			item.put("text0", "付款单号:"+rowObject.get("orderNo").toString());
								// Amounts arrive in cents and are divided as float, so "1250"
								// shows as "-¥12.5" and "1200" shows as "-¥12.0".
								item.put("text1", "付款金额: -¥"+Float.parseFloat(rowObject.get("amount").toString())/100);
								item.put("text2", "赠送金额: +¥"+Float.parseFloat(rowObject.get("giftBalance").toString())/100);
								item.put("text3", "付款时间:"+rowObject.get("createTime").toString());
								arraryInvestOrderList.add(item);
				    	}
			    	}
			    
			    } catch (Exception e) {  
			    	e.printStackTrace();
			    } finally {  
			    	// This runs even on failure, so the list shows this tab's cache while this tab
			    	// is chosen; a response arriving after another tab was chosen only fills the cache.
			    	if (list_temp0.getTag().equals(R.id.bt_temp0)) list_temp0.setAdapter(classDataListAdapter6);
			    	// The adapter's data is updated whatever tab is chosen, so switching back
			    	// later shows these rows.
			    	classDataListAdapter6.setmMatchInfoData(arraryInvestOrderList);	
			    }  
			  
			}

		};
		
		// The request body is {"iccid": value}; if building it fails, jsonValue keeps its initial
		// value and is still posted.
		String iccid = SharedPClass.getSimCardVale(baseContext);
		SharedPClass.getParam("userPhone",baseContext);

		String jsonValue = "";
	      try {  
		         JSONObject requestJson = new JSONObject();
		         requestJson.put("iccid", iccid);
		         jsonValue = requestJson.toString();
	      } catch(Exception ex) {  
	    	  ex.printStackTrace();
	      }
	      
	      // The response string goes to tempInterface.showCallback.
	      sendJsonPostServer(HttpServer.getInvestOrderList, jsonValue, true, tempInterface);
	}
	
	
	/**
	 * Fetches package orders; unlike the other two fetches, the response is an object whose
	 * "resultList" array holds the rows, and the request also sends the stored phone number as
	 * "mobile".
	 */
	private void checkPkgOrderListFromServer() {
		
		NetWorkCallbackInterface tempInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String callback) {

			    try {  
			    	JSONObject callbackObject  = new JSONObject(callback); 
			    	JSONArray msgArray = callbackObject.getJSONArray("resultList"); 

			    	arraryPkgOrderList.clear();

			    	if (msgArray.length() > 0) {
				    	for(int i=0;i<msgArray.length();i++){
				    			JSONObject rowObject  = msgArray.getJSONObject(i);
			    			
				    			HashMap item = new HashMap(); 
				    			item.put("text0", rowObject.get("packageName").toString());
								// Price is in cents, so "990" shows as "¥9.9".
								item.put("text1", "¥"+Float.parseFloat(rowObject.get("price").toString())/100);
								item.put("text2", "关联单号:"+rowObject.get("orderNo").toString());
								item.put("text3", "生效时间:"+rowObject.get("isNextMonthName").toString());
								item.put("text4", "套餐类型:"+rowObject.get("investTypeName").toString());
								item.put("text5", "充值时间:"+rowObject.get("createTime").toString());
								arraryPkgOrderList.add(item);
				    	}
			    	}
			   
			    } catch (JSONException e) {  
			    	e.printStackTrace();
			    } finally {  
			    	// Same tag check as the payment tab, keyed on the second button.
			    	if (list_temp0.getTag().equals(R.id.bt_temp1)) list_temp0.setAdapter(classDataListAdapter7);
			    	classDataListAdapter7.setmMatchInfoData(arraryPkgOrderList);	
			    }  
			  
			}

		};
		
		String iccid = SharedPClass.getSimCardVale(baseContext);
		String mobile = SharedPClass.getParam("userPhone",baseContext);

		String jsonValue = "";
	      try {  
		         JSONObject requestJson = new JSONObject();
		         requestJson.put("iccid", iccid);
		         requestJson.put("mobile", mobile);
		         jsonValue = requestJson.toString();
	      } catch(Exception ex) {  
	    	  ex.printStackTrace();
	      }
	      
	      sendJsonPostServer(HttpServer.getPkgOrderList, jsonValue, true, tempInterface);
	}
	
	
	
	/**
	 * Fetches balance movements; like the payment fetch, it expects a top-level JSON array, but it
	 * sends iccid and mobile.
	 */
	private void checkSysUserAccountFlowListFromServer() {
		
		NetWorkCallbackInterface tempInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String callback) {

			    try {  
			    	JSONArray msgArray = new JSONArray(callback); 
			    	arraryUserAccountFlowList.clear();

			    	if (msgArray.length() > 0) {
				    	for(int i=0;i<msgArray.length();i++){
				    			JSONObject rowObject  = msgArray.getJSONObject(i);
			    			
				    			HashMap item = new HashMap(); 
								item.put("text0", "关联单号:"+rowObject.get("orderNo").toString());
								// flowType 1 is shown as a credit with "+" and 2 as a debit with
								// "-", so an amount of "500" with type 1 gives "变动金额:+ ¥5.0". Any
								// other type leaves text1 and text2 unset, but the row is still
								// added.
								int flowType = Integer.valueOf(rowObject.get("flowType").toString());
								Float amount = Float.parseFloat(rowObject.get("amount").toString())/100;
								
								if (flowType == 1) {
									item.put("text1", "变动类型:余额充值-入帐");
									item.put("text2", "变动金额:+ ¥"+amount);
								} else if (flowType == 2) {
									item.put("text1", "变动类型:流量订购-出帐");
									item.put("text2", "变动金额:- ¥"+amount);
								}

								item.put("text3", "变动时间:"+rowObject.get("createTime").toString());
								arraryUserAccountFlowList.add(item);
				    	}
			    	}
			    
			    } catch (JSONException e) {  
			    	e.printStackTrace();
			    } finally {  
			    	if (list_temp0.getTag().equals(R.id.bt_temp2)) list_temp0.setAdapter(classDataListAdapter8);
			    	classDataListAdapter8.setmMatchInfoData(arraryUserAccountFlowList);	
			    }  
			  
			}

		};
		
		String iccid = SharedPClass.getSimCardVale(baseContext);
		String mobile = SharedPClass.getParam("userPhone",baseContext);

		String jsonValue = "";
	      try {  
		         JSONObject requestJson = new JSONObject();
		         requestJson.put("iccid", iccid);
		         requestJson.put("mobile", mobile);
		         jsonValue = requestJson.toString();
	      } catch(Exception ex) {  
	    	  ex.printStackTrace();
	      }
	      
		     sendJsonPostServer(HttpServer.getSysUserAccountFlowList, jsonValue, true, tempInterface);
	}
	
	
	/**
	 * One listener serves all three buttons; each case marks its button and the view of the same
	 * suffix red and the others black or white, then shows cached rows or fetches.
	 */
	private void initMainUIListener() {
		// 设置按钮监听
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
				{
					// The tag is set before any fetch, so this tab's callback sees itself as
					// chosen and a slower callback from another tab only fills its own cache.
					list_temp0.setTag(R.id.bt_temp0);
					bt_temp0.setTextColor(getResources().getColor(R.color.red));
					bt_temp1.setTextColor(getResources().getColor(R.color.black));
					bt_temp2.setTextColor(getResources().getColor(R.color.black));

					view_temp0.setBackgroundColor(getResources().getColor(R.color.red));
					view_temp1.setBackgroundColor(getResources().getColor(R.color.white));
					view_temp2.setBackgroundColor(getResources().getColor(R.color.white));
					
					// An empty cache, whether never loaded or loaded with zero rows, triggers a
					// fetch, so an empty tab refetches each time it is chosen.
					if (arraryInvestOrderList.size() > 0) {
						 list_temp0.setAdapter(classDataListAdapter6);  	
					     classDataListAdapter6.setmMatchInfoData(arraryInvestOrderList); 
					} else {
						checkInvestRecordFromServer();
					}
				} 
					break;
				case R.id.bt_temp1:
				{
					list_temp0.setTag(R.id.bt_temp1);
					bt_temp0.setTextColor(getResources().getColor(R.color.black));
					bt_temp1.setTextColor(getResources().getColor(R.color.red));
					bt_temp2.setTextColor(getResources().getColor(R.color.black));

					view_temp0.setBackgroundColor(getResources().getColor(R.color.white));
					view_temp1.setBackgroundColor(getResources().getColor(R.color.red));
					view_temp2.setBackgroundColor(getResources().getColor(R.color.white));

					if (arraryPkgOrderList.size() > 0) {
						 list_temp0.setAdapter(classDataListAdapter7);  	
					     classDataListAdapter7.setmMatchInfoData(arraryPkgOrderList); 
					} else {
						checkPkgOrderListFromServer();
					}
				} 
					break;
				case R.id.bt_temp2:
				{
					list_temp0.setTag(R.id.bt_temp2);
					bt_temp0.setTextColor(getResources().getColor(R.color.black));
					bt_temp1.setTextColor(getResources().getColor(R.color.black));
					bt_temp2.setTextColor(getResources().getColor(R.color.red));

					view_temp0.setBackgroundColor(getResources().getColor(R.color.white));
					view_temp1.setBackgroundColor(getResources().getColor(R.color.white));
					view_temp2.setBackgroundColor(getResources().getColor(R.color.red));

					if (arraryUserAccountFlowList.size() > 0) {
						 list_temp0.setAdapter(classDataListAdapter8);  	
					     classDataListAdapter8.setmMatchInfoData(arraryUserAccountFlowList); 
					} else {
						checkSysUserAccountFlowListFromServer();
					}
				} 
					break;
					
				default:
					break;
				}
			}
		};
		
		// Each button gets the listener only if its view was found in the layout.
		if (bt_temp0 != null)
			bt_temp0.setOnClickListener(myOnClickListener);
		
		if (bt_temp1 != null)
			bt_temp1.setOnClickListener(myOnClickListener);
		
		if (bt_temp2 != null)
			bt_temp2.setOnClickListener(myOnClickListener);
	}

	@Override
	public void onRefresh() {
		// The refresh indicator is stopped at once, before the fetch returns, and labelled "刚刚"
		// (just now).
		list_temp0.setRefreshTime("刚刚");
        list_temp0.stopRefresh();
        list_temp0.stopLoadMore();
        
        // The tag's string form is parsed back to an int to compare with the button ids; a tag
        // that matches none triggers no fetch.
        if (Integer.parseInt(list_temp0.getTag().toString())== R.id.bt_temp0) {
        	checkInvestRecordFromServer();
        } else if (Integer.parseInt(list_temp0.getTag().toString())== R.id.bt_temp1) {
        	checkPkgOrderListFromServer();
		} else if (Integer.parseInt(list_temp0.getTag().toString())== R.id.bt_temp2) {
        	checkSysUserAccountFlowListFromServer();
		}
	}

	@Override
	public void onLoadMore() {

        // Load-more is disabled in initMainView, so this only resets the indicators.
        list_temp0.setRefreshTime("刚刚");
        list_temp0.stopRefresh();
        list_temp0.stopLoadMore();
        
	}
}
