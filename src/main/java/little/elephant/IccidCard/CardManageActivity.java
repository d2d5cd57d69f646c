/*
 * Shows the cards bound to the stored user phone and keeps that list current. checkCardList posts
 * the phone number and turns the returned array into rows titled by iccid. It runs on start and
 * whenever a broadcast with ACTION arrives, which CardPhoneActivity sends after binding a card.
 * The bottom button opens CardPhoneActivity and the title bar's right button opens
 * ChangeCardActivity.
 */
package little.elephant.IccidCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ListViewAdapter0;
import little.elephant.PublicUIFuction.XListView;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManageActivity extends BaseActivity implements XListView.IXListViewListener,ListViewAdapter0.Callback{
	
	private XListView list_temp0;
	private ListViewAdapter0 classDataListAdapter;
	
	private Button bt_temp0;
	
	/**
	 * Broadcast action other screens send to make this list reload; the receiver below answers it
	 * by calling checkCardList.
	 */
	public static final String ACTION = "elephant.CardManageActivity"; 
	private BroadcastReceiver cardListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkCardList();
		}
	};
	
	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.my_card_manage);
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
		
		list_temp0 = (XListView) findViewById(R.id.list_temp0);
		// Pull-to-refresh only resets the indicators in onRefresh; the list is reloaded on start
		// and by the ACTION broadcast.
		list_temp0.setPullRefreshEnable(true);
		list_temp0.setPullLoadEnable(false);
		list_temp0.setXListViewListener(this);
	}

	@Override
	protected void initMainView() {
		classDataListAdapter = new ListViewAdapter0(baseContext,this);
		list_temp0.setAdapter(classDataListAdapter);
		checkCardList();
		
		initMainUIListener();
		
		IntentFilter filter = new IntentFilter();  
		filter.addAction(ACTION);
		// The receiver is registered here, so updates only reach this screen after initMainView
		// has run, until onDestroy.
		registerReceiver(cardListReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initMainView, so the receiver is removed when this screen
		// is destroyed.
		unregisterReceiver(cardListReceiver);
	}
	
	private void initMainUIListener(){
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
					Intent temp_Intent = new Intent(baseContext, CardPhoneActivity.class);
					// The stored userPhone is passed as an extra to the binding screen.
					temp_Intent.putExtra("userPhone", SharedPClass.getParam("userPhone", baseContext));
					baseContext.startActivity(temp_Intent);
					break;
				}
			}
		};
		if(bt_temp0 != null){
			bt_temp0.setOnClickListener(myOnClickListener);
		}
	}
	
	@Override
	protected void onClickRightButton() {
		super.onClickRightButton();
		Intent temp_Intent = new Intent().setClass(baseContext, ChangeCardActivity.class);
		baseContext.startActivity(temp_Intent);
	}
	

	/***
	 * 获取数据
	 */
	private void checkCardList(){
		
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				try {
					// The response is a bare JSON array, and each item's iccid becomes a row
					// title. A missing key throws to the catch and leaves the list unchanged.
					JSONArray temp_jsonarry = new JSONArray(result);
				    ArrayList<HashMap> temp_arraryMap = new ArrayList<HashMap>();
				    
				    JSONObject temp_jsonData = null;
					HashMap temp_re = null;
					
					for(int i=0;i<temp_jsonarry.length();i++){
						temp_jsonData = temp_jsonarry.getJSONObject(i);
						temp_re = new HashMap();
						temp_re.put("title", temp_jsonData.get("iccid").toString());
						
						temp_arraryMap.add(temp_re);
					}
					classDataListAdapter.setmMatchInfoData(temp_arraryMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userPhone = SharedPClass.getParam("userPhone",baseContext);
		
		String temp_jsonValue = "";
		try {
			JSONObject temp_json = new JSONObject();
			temp_json.put("userPhone",userPhone);
			
			temp_jsonValue = temp_json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendJsonPostServer(HttpServer.getbindPhoneList, temp_jsonValue, true, mCallbackInterface);
	}

	@Override
	public void onRefresh() {
		list_temp0.setRefreshTime("刚刚");
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		list_temp0.setRefreshTime("刚刚");
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_card_manage;
	}

	@Override
	public void click(View v) {
		// Row views are tagged with their index, and tags of 100 or more are offset by 100, so
		// tags 102 and 2 both select row 2.
		int tempNumber = Integer.valueOf(v.getTag().toString());
		HashMap temp_hashMap = null;
		if(tempNumber >= 100){
			temp_hashMap = classDataListAdapter.arraryMap.get(tempNumber - 100);
		}else{
			temp_hashMap = classDataListAdapter.arraryMap.get(tempNumber);
		}
	}

	/***
	 * 删除绑定
	 */
	private void deleteCardInfo(){
		
		// Posts userPhone with the stored iccid and shows the success alert for any response
		// passed to the callback.
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				showAlertView(R.string.delete_card_sucess, 1);
			}
		};
		
		String userPhone = SharedPClass.getParam("userPhone",baseContext);
		String iccid = SharedPClass.getSimCardVale(baseContext);
		
		String temp_jsonValue = "";
		try {
			JSONObject temp_json = new JSONObject();
			temp_json.put("userPhone",userPhone);
			temp_json.put("iccid",iccid);
			
			temp_jsonValue = temp_json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendJsonPostServer(HttpServer.deleteBindPhoneList, temp_jsonValue, true, mCallbackInterface);
	}
}
