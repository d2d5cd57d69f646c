/*
 * Shows the stored ICCID and user phone, then runs a SIM check when the button is tapped. The
 * check is three server requests in a fixed order: each one is started only from the previous
 * request's callback, and the success alert appears only after the third callback. None of the
 * response texts are read. Each step looks up the ICCID again from stored preferences.
 */
package little.elephant.IccidCard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import org.json.JSONObject;

public class CheckCardActivity extends BaseActivity {
	private Button bt_temp0;
	private TextView tx_temp0;
	private TextView tx_temp1;
	@Override
	protected int getContentView() {
		return R.layout.activity_chcek_card;
	}

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.icon_cell_menu_11);
		bt_temp0=(Button)findViewById(R.id.bt_temp0);
		tx_temp0=(TextView)findViewById(R.id.tx_temp0);
		tx_temp1=(TextView)findViewById(R.id.tx_temp1);
	}

	@Override
	protected void initMainView() {
		String strIccid=SharedPClass.getSimCardVale(baseContext);
		String userPhone=SharedPClass.getParam("userPhone",baseContext);
		// The values are shown as read. No server call happens until the button is tapped.
		tx_temp0.setText(strIccid);
		tx_temp1.setText(userPhone);
		initMainUIListener();
	}
	
	/**
	 * Step one of the chain. It sends the ICCID as form-map parameters, and its callback starts
	 * step two.
	 */
	private void checkStateRateFlow(){
		NetWorkCallbackInterface myNetWorkCallbackInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String msgString) {
				checkStateRateFlowInfo();
			}
		};
		String iccid=SharedPClass.getSimCardVale(baseContext);
		HashMap<String,String> myMap=new HashMap<String,String>();
		myMap.put("iccid", iccid);
		sendPostMapToServier(HttpServer.stateRateFlow, myMap, true, myNetWorkCallbackInterface);
	}
	/**
	 * Step two uses the same map-style body as step one but a different endpoint. Its callback
	 * starts step three.
	 */
	private void checkStateRateFlowInfo(){
		NetWorkCallbackInterface myNetWorkCallbackInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String msgString) {
				getUrlCheckSimDetail();
			}
		};
		String iccid=SharedPClass.getSimCardVale(baseContext);
		HashMap<String,String> myMap=new HashMap<String,String>();
		myMap.put("iccid", iccid);
		sendPostMapToServier(HttpServer.stateRateFlowInfo,myMap, true, myNetWorkCallbackInterface);
	}
	/**
	 * Step three sends the ICCID as a JSON body, {"iccid":...}, rather than as a map. Its callback
	 * ends the chain with the success alert.
	 */
	private void getUrlCheckSimDetail(){
		NetWorkCallbackInterface myNetWorkCallbackInterface = new NetWorkCallbackInterface() {

			@Override
			public void showCallback(String msgString) {
				showAlertView("SIM卡检测成功", 1);
			}
		};
		String iccid=SharedPClass.getSimCardVale(baseContext);
		JSONObject jsonObject = null;

		String sendString = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("iccid", iccid);
			sendString = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendJsonPostServer(HttpServer.getUrlCheckSimDetail, sendString, true,myNetWorkCallbackInterface);
	}
	
	private void initMainUIListener() {
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Every tap starts a new chain from step one, even if an earlier chain is still
				// waiting on a response.
				case R.id.bt_temp0:
					checkStateRateFlow();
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
