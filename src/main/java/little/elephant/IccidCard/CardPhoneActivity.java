/*
 * Binds a card from the number typed in. The button checks the field is non-empty, then posts the
 * value to bindToPhone. On response it broadcasts CardManageActivity.ACTION so an open card list
 * reloads, then shows a success alert.
 */
package little.elephant.IccidCard;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.R;

import org.json.JSONObject;

public class CardPhoneActivity extends BaseActivity {
	
	private EditText edit_temp1;
	private Button bt_temp0;
	
	@Override
	protected void initResounceData() {
		setActivityTitle("手机绑卡");
		
		edit_temp1 = (EditText) findViewById(R.id.edit_temp1);
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
	}

	@Override
	protected void initMainView() {
		initMainUIListener();
	}
	
	private void initMainUIListener(){
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
					// An empty field only shows a toast asking for the number; nothing is sent.
					if(OperateString.isNullString(edit_temp1.getText().toString())){
						Toast.makeText(baseContext, "请输入手机号", Toast.LENGTH_SHORT).show();
					}else{
						addPhoneToIccid();
					}
					break;
				}
			}
		};
		if(bt_temp0 != null){
			bt_temp0.setOnClickListener(myOnClickListener);
		}
	}
	
	/**
	 * 增加手机到卡
	 */
	private void addPhoneToIccid(){
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				Intent intent=new Intent();
				intent.setAction(CardManageActivity.ACTION);
				// The broadcast reloads CardManageActivity only while its receiver is registered,
				// that is, between its initMainView and onDestroy.
				baseContext.sendBroadcast(intent);
				showAlertView("新增成功",1);
			}
		};
		
		String temp_jsonValue = "";
		try {
			JSONObject temp_json = new JSONObject();
			// The typed value is sent as the only field, under the iccid key.
			temp_json.put("iccid",edit_temp1.getText().toString());

			temp_jsonValue = temp_json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sendJsonPostServer(HttpServer.bindToPhone, temp_jsonValue, true, mCallbackInterface);
	}


	@Override
	protected int getContentView() {
		return R.layout.activity_card_phone;
	}
}
