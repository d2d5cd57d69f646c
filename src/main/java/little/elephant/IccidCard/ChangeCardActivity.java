/*
 * Loads any change-card application already on file for the ICCID stored on the device, fills a
 * form with it, lets the user pick a region and a card type in dialogs, and submits the form as a
 * new application. The load runs from initMainView, and its response callback keeps the parsed
 * JSON in oldIccidInfo. A submit reads that object for two values and does nothing while it is
 * still null. initMainView uses the view fields that initResounceData assigns, so those views must
 * be looked up first.
 */
package little.elephant.IccidCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.ChooseCityData.ChooseCityInterface;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ChooseCityUtil;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCardActivity extends BaseActivity {
	private Button bt_temp0;
	private TextView tx_temp0;
	private TextView tx_temp1;
	private EditText edit_temp0;
	private EditText edit_temp1;
	private EditText edit_temp2;
	private EditText edit_temp3;
	private EditText edit_temp4;
	private EditText edit_temp5;
	/**
	 * The parsed load response. It stays null until a response parses as JSON, and a submit is
	 * ignored while it is null.
	 */
	private JSONObject oldIccidInfo=null;
	@Override
	protected void initResounceData() {
		setActivityTitle("换卡中心");
		bt_temp0=(Button) findViewById(R.id.bt_temp0);
		tx_temp0=(TextView)findViewById(R.id.tx_temp0);
		tx_temp1=(TextView)findViewById(R.id.tx_temp1);
		edit_temp0=(EditText)findViewById(R.id.edit_temp0);
		edit_temp1=(EditText)findViewById(R.id.edit_temp1);
		edit_temp2=(EditText)findViewById(R.id.edit_temp2);
		edit_temp3=(EditText)findViewById(R.id.edit_temp3);
		edit_temp4=(EditText)findViewById(R.id.edit_temp4);
		edit_temp5=(EditText)findViewById(R.id.edit_temp5);
		
	}
	
	@Override
	protected void initMainView() {
		// Must run before a submit can do anything, because submitting relies on oldIccidInfo,
		// which is set only by this request's response.
		checkPhonekCardFromServer();
		initMainUIListener();
	}
     private void initMainUIListener(){
    	 
    	// One listener serves the submit button and the two read-only-style fields. Those fields
    	// open pickers instead of taking typed text.
    	myOnClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_temp0:
					addPhoneCardFromServer();
					break;
				case R.id.edit_temp2:
					ChooseCityUtil cityPicker=new ChooseCityUtil();
					String [] cityCodeStr=new String[]{"广东","深圳","福田"};
					cityPicker.createDialog(baseContext,cityCodeStr,new ChooseCityInterface(){
						@Override
						public void sure(String[] cityCodeStr) {
							// The picker result is read at indices 0 to 2, so it must hold at
							// least three parts. For example, parts A, B and C are shown as
							// "A-B-C".
							edit_temp2.setText(cityCodeStr[0]+"-"+cityCodeStr[1]+"-"+cityCodeStr[2]);
						}
					});
					break;
				case R.id.edit_temp4:
					final CharSequence[] items = { "移动卡", "联通卡", "电信卡", "其他卡" };

					AlertDialog.Builder builder1 = new AlertDialog.Builder(baseContext);
					builder1.setIcon(R.drawable.icon_logo);
					builder1.setTitle("选择卡类型");
					builder1.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row index into items, so it always maps to one
							// of the four labels.
							edit_temp4.setText(items[which]);
						}
					});
					AlertDialog dialog1 = builder1.create();
					dialog1.show();
					break;
				default:
					break;
				}
			}
		};
		// Each view is guarded because findViewById returns null when the layout lacks that id.
		if(edit_temp2!=null)
			edit_temp2.setOnClickListener(myOnClickListener);
		if(edit_temp4!=null)
			edit_temp4.setOnClickListener(myOnClickListener);
		if(bt_temp0!=null)
			bt_temp0.setOnClickListener(myOnClickListener);
    }
/**
 * 检查当前Iccid是否可以换卡申请
 */
	private void checkPhonekCardFromServer(){
		NetWorkCallbackInterface myNetWorkCallbackInterface=new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String callString) {
				try {
					JSONObject applyInfo = new JSONObject(callString);
					// The response is stored before the id check. Any parsed reply therefore
					// allows a submit, even one that reports no existing application.
					oldIccidInfo=applyInfo;
					// get throws JSONException when "id" or any later key is missing. The catch
					// then stops filling, which can leave the form partly filled. Non-JSON text
					// fails at the parse above, so oldIccidInfo keeps its previous value.
					if(!OperateString.isNullString(applyInfo.get("id").toString())){
						tx_temp0.setText(applyInfo.get("oldIccid").toString());
						tx_temp1.setText(applyInfo.get("disposeStateName").toString());
						edit_temp0.setText(applyInfo.get("takeNickname").toString());
						edit_temp1.setText(applyInfo.get("takePhone").toString());
						edit_temp2.setText(applyInfo.get("pcaAddress").toString());
						edit_temp3.setText(applyInfo.get("takeAddress").toString());
						edit_temp4.setText(applyInfo.get("changeCmccSimName").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String oldIccid=SharedPClass.getSimCardVale(baseContext);
		JSONObject jsonObject =null;
		 String sendString="";
		try{
			 jsonObject = new JSONObject();
			// The request body is a single-key object, for example {"oldIccid":"<stored value>"}.
			jsonObject.put("oldIccid", oldIccid);
			sendString=jsonObject.toString();
		}catch (Exception e) {
			 e.printStackTrace();
		 }
		sendJsonPostServer(HttpServer.getapplyChangeSimInfo, sendString, true, myNetWorkCallbackInterface);	
	}
	/**
	 * 添加申请
	 */
	
	private void addPhoneCardFromServer(){
		if(oldIccidInfo==null)
			return;
		NetWorkCallbackInterface myNetWorkCallbackInterface=new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String callString) {
				// The success alert is shown whenever the callback fires; the response text is not
				// examined.
				showAlertView(R.string.apply_card_sucess ,1);
				}
		};
		
		JSONObject jsonObject = null;

		String sendString = "";
		try {
			jsonObject = new JSONObject();
			// These two values come from the earlier response, not from the form; a key absent
			// from it is left out of the request.
			jsonObject.put("changeCmccSim", oldIccidInfo.opt("changeCmccSim"));
			jsonObject.put("disposeState", oldIccidInfo.opt("disposeState"));
			jsonObject.put("oldIccid", SharedPClass.getSimCardVale(baseContext));
			jsonObject.put("takeNickname", edit_temp0.getText().toString());
			jsonObject.put("takePhone", edit_temp1.getText().toString());
			jsonObject.put("pcaAddress",edit_temp2.getText().toString());
			jsonObject.put("takeAddress", edit_temp3.getText().toString());
			jsonObject.put("changeCmccSimName", edit_temp4.getText().toString());
			// The equipment field is never filled by the load, so it holds only what the user
			// typed.
			jsonObject.put("equipment", edit_temp5.getText().toString());
		
			sendString = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendJsonPostServer(HttpServer.getapplyChangeSimAdd,sendString, true, myNetWorkCallbackInterface);
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_change_card;
	}

}
