/*
 * Changes the payment password for the stored SIM card. A button click first checks that the
 * new-password and confirmation fields match, then posts the iccid with the old and new passwords.
 * The response callback shows the success alert without reading the response.
 */
package little.elephant.IccidCard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import org.json.JSONObject;

public class ModifyKeyActivity extends BaseActivity {
	
	@Override
	protected int getContentView() {
		return R.layout.activity_modify_key;
	}

	/**
	 * Judging by the request keys and the match check, edit_temp0 holds the old password,
	 * edit_temp1 the new one and edit_temp2 its confirmation.
	 */
	private EditText edit_temp0;
	private EditText edit_temp1;
	private EditText edit_temp2;
	private Button bt_temp0;

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.icon_cell_menu_22);

		edit_temp0 = (EditText) findViewById(R.id.edit_temp0);
		edit_temp1 = (EditText) findViewById(R.id.edit_temp1);
		edit_temp2 = (EditText) findViewById(R.id.edit_temp2);
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
	}


	@Override
	protected void initMainView() {
		  initMainUIListener();
	}
	
	
	private void modifyKeyWorld() {
		
		NetWorkCallbackInterface tempInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String callback) {
				
				// The callback string is not inspected; whenever this callback runs, the success
				// alert is shown.
				showAlertView(R.string.key_sucess_title,1);
						
			}

		};
		
		String iccid = SharedPClass.getSimCardVale(baseContext);

		String jsonValue = "";
	      try {  
		         JSONObject requestJson = new JSONObject();
		         requestJson.put("iccid", iccid);
		         // Both passwords are sent as typed, with no trimming or length check.
		         requestJson.put("paypassOld", edit_temp0.getText().toString());
		         requestJson.put("paypass", edit_temp1.getText().toString());

		         jsonValue = requestJson.toString();
	      } catch(Exception ex) {  
	    	  ex.printStackTrace();
	      }
	      
	      sendJsonPostServer(HttpServer.setResetPaypass, jsonValue, true, tempInterface); 
		
		
	}
	
	
	private void initMainUIListener() {
		// 设置按钮监听
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
				{
					// 新密码与确认密码须一致
					if (!edit_temp1.getText().toString().equals(edit_temp2.getText().toString())) {
						// A mismatch shows a toast and returns before any request is made; two
						// empty fields count as matching, so the request is still sent.
						Toast.makeText(baseContext, "新密码输入不一致", Toast.LENGTH_SHORT).show();
						return;
					}
					
					modifyKeyWorld();
				} 
					break;

				default:
					break;
				}
			}
		};
		
		if (bt_temp0 != null)
			bt_temp0.setOnClickListener(myOnClickListener);
	}

}
