/*
 * Login screen that takes a phone number and password, posts them as JSON to the login endpoint
 * and closes once the reply has been stored. Both text watchers recolour the submit button by
 * whether both fields hold non-blank text. The password watcher also strips whatever
 * OperateString.filterChinese finds. A valid click calls clearBaseKey and then lognPhoneToIccid,
 * whose callback saves the reply through SharedPClass and finishes. Other screens can close this
 * one by broadcasting ACTION, which is received between initMainView and onDestroy.
 */
package little.elephant.PublicActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIccidActivity extends BaseActivity {

	private EditText edit_temp1, edit_temp2;
	private Button bt_temp0, bt_temp1, bt_temp2;
	
	public static final String ACTION="elephant.LoginIccidActivity";
	/**
	 * Finishes on any broadcast matching ACTION; the intent's extras are never read.
	 */
	private BroadcastReceiver LoginIccidActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.activity_login_iccid;
	}

	@Override
	protected void initResounceData() {
		setActivityTitle("登录");
		edit_temp1 = (EditText) findViewById(R.id.edit_temp1);
		edit_temp2 = (EditText) findViewById(R.id.edit_temp2);
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
		bt_temp1 = (Button) findViewById(R.id.bt_temp1);
		bt_temp2 = (Button) findViewById(R.id.bt_temp2);
	}

	@Override
	protected void initMainView() {
		// Needs the views found by initResounceData, since both watchers and initMainUIListener
		// use the fields it fills.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		registerReceiver(LoginIccidActivityReceiver, intentFilter);
		edit_temp1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blue only when both fields are non-empty after trim; a phone field holding just
				// spaces trims to length 0 and leaves the button white.
				if (edit_temp1.getText().toString().trim().length() > 0 && edit_temp2.getText().toString().trim().length() > 0) {
					bt_temp0.setBackgroundResource(R.drawable.button_corner_blue_all);
				} else {
					bt_temp0.setBackgroundResource(R.drawable.button_corner_white_half);
				}
			}
		});
		edit_temp2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// If filterChinese returns a non-empty string, every occurrence of it is removed
				// and written back; setText re-enters this watcher with the filtered text before
				// the button check below runs.
				String content = s.toString();
				String chinese = OperateString.filterChinese(s.toString());
				String filteredString = content.replace(chinese, "");
				if (!OperateString.isNullString(chinese)) {
					edit_temp2.setText(filteredString);
				}
				if (edit_temp1.getText().toString().trim().length() > 0 && edit_temp2.getText().toString().trim().length() > 0) {
					bt_temp0.setBackgroundResource(R.drawable.button_corner_blue_all);
				} else {
					bt_temp0.setBackgroundResource(R.drawable.button_corner_white_half);
				}
			}
		});
		initMainUIListener();
	}
	
	@Override
	protected void onClickRightButton() {
		super.onClickRightButton();
		// Opens the same screen as bt_temp2.
		baseContext.startActivity(new Intent().setClass(baseContext, RegIccidActivity.class));
	}
	
	private void initMainUIListener() {
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
					// Both empty-field checks return before clearBaseKey, so a refused click sends
					// nothing; the toasts ask for the phone number and the login password.
					if (OperateString.isNullString(edit_temp1.getText().toString())) {
						Toast.makeText(baseContext, "请输入手机号", Toast.LENGTH_SHORT).show();
						return;
					}
					if (OperateString.isNullString(edit_temp2.getText().toString())) {
						Toast.makeText(baseContext, "请输入登录密码", Toast.LENGTH_SHORT).show();
						return;
					}
					clearBaseKey();
					lognPhoneToIccid();
					break;
				case R.id.bt_temp1:
					baseContext.startActivity(new Intent().setClass(baseContext, ForgetPassWordActivity.class));
					break;
				case R.id.bt_temp2:
					baseContext.startActivity(new Intent().setClass(baseContext, RegIccidActivity.class));
					break;
				}
			}
		};

		if (bt_temp0 != null) {
			bt_temp0.setOnClickListener(myOnClickListener);
		}
		if (bt_temp1 != null) {
			bt_temp1.setOnClickListener(myOnClickListener);
		}
		if (bt_temp2 != null) {
			bt_temp2.setOnClickListener(myOnClickListener);
		}
	}

	private void lognPhoneToIccid() {
		
		// Receives the server's reply string; if initLognInfo throws JSONException the trace is
		// printed, the accountlogn entry is not written and the screen stays open.
		NetWorkCallbackInterface loginCallback=new NetWorkCallbackInterface() {
			@Override
			public void showCallback(String returnJsonString) {
				try {
					SharedPClass.initLognInfo(returnJsonString,baseContext);
					SharedPClass spClass=new SharedPClass("accountlogn", "1", baseContext);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Starts empty so that, if building the JSON throws, an empty string is still posted to
		// HttpServer.appLogn. Field text is sent untrimmed, unlike the button check.
		String sendJsonString="";
		try {
			JSONObject jSONObject=new JSONObject();
			jSONObject.put("userPhone", edit_temp1.getText().toString());
			jSONObject.put("pwd", edit_temp2.getText().toString());
			sendJsonString=jSONObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendJsonPostServer(HttpServer.appLogn, sendJsonString, true, loginCallback);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(LoginIccidActivityReceiver);
	}
}
