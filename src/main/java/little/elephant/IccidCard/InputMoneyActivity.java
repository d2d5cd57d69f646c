/*
 * Top-up screen: loads preset amounts from the server into a grid, lets the user pick or type an
 * amount, and asks the server whether the account has a trade password before going on. A grid tap
 * only copies the preset's raw amount into the text field. The button checks that the field is not
 * empty and then calls checkQuerySysUserAccount. An empty reply there leads to a dialog that opens
 * InitTradeKeyActivity. Any other reply opens InputKeyActivity with the typed text as "amount" and
 * no payType, so that screen takes its top-up path and reads the text as yuan.
 */
package little.elephant.IccidCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.GridViewAdapter0;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputMoneyActivity extends BaseActivity
{
	private EditText edit_temp0;
	private Button bt_temp0;
	private GridView mGridView;
	private GridViewAdapter0 gridViewAdapter0;
	@Override
	protected int getContentView() {
		return R.layout.activity_input_money;
	}

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.icon_cell_menu_12);
		edit_temp0 		= (EditText) findViewById(R.id.edit_temp0);
		bt_temp0 		= (Button) findViewById(R.id.bt_temp0);
		mGridView 		= (GridView) findViewById(R.id.mGridview);
	}
	
	@Override
	protected void initMainView()
	{
		gridViewAdapter0 = new GridViewAdapter0(baseContext);
		mGridView.setAdapter(gridViewAdapter0);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Copies the plain server amount, not the "充值¥" title text, so the field holds a
				// number InputKeyActivity can parse.
				String amount = gridViewAdapter0.arraryMap.get(position).get("amount").toString();
				edit_temp0.setText(amount);
			}
		});
		checkAmountData();
		initMainUIListener();
	}
	
	/**
	 * 获取可充值的模板值
	 * **/
	private void checkAmountData()
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) 
			{
				try {
					// The reply must be a JSON array of objects that each carry "amount" and
					// "giftBalance"; anything else is printed and the grid stays empty.
					JSONArray jsonArray = new JSONArray(result);
					ArrayList<HashMap> mDataList = new ArrayList<HashMap>();
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject partObject 	= jsonArray.getJSONObject(i);
						HashMap map 		 	= new HashMap<String, String>();
						map.put("title","充值¥"+partObject.get("amount").toString());
						// The credited value is amount plus gift, added as floats. Example: amount
						// "100" and giftBalance "20" give "到账¥120.0".
						map.put("context", "到账¥"+(Float.valueOf(partObject.get("amount").toString())+Float.valueOf(partObject.get("giftBalance").toString())));
						map.put("amount", partObject.get("amount").toString());
						mDataList.add(map);
					}
					gridViewAdapter0.setmMatchInfoData(mDataList);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		};
		
		String jsonData;
		try 
		{
			JSONObject jsonObject = new JSONObject();
			//空
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.getbindUniorderList, jsonData,true,callBack);
	}
	
	/**
	 * 在线充值前，首先需要判断其是否开通交易密码
	 * **/
	private void checkQuerySysUserAccount()
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) 
			{
				// An empty reply is read as "no trade password yet"; the dialog's single item
				// opens the screen that sets one.
				if(OperateString.isNullString(result))
				{
					String[] items 				= {getString(R.string.sure_title)};
					AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
					builder.setIcon(R.drawable.icon_logo);
					builder.setTitle("请先设置交易密码");
					builder.setItems(items,new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							baseContext.startActivity(new Intent(baseContext,InitTradeKeyActivity.class));
						}
					});
					builder.create().show();
				}else
				{
					// The text goes over as typed; its format is checked only by
					// InputKeyActivity's BigDecimal parse, which closes that screen on bad input.
					baseContext.startActivity(new Intent(baseContext,InputKeyActivity.class).putExtra("amount",edit_temp0.getText().toString()));
				}
			}
		};
		
		String jsonData;
		String iccid = SharedPClass.getSimCardVale(baseContext);
		try 
		{
			JSONObject jsonObject = new JSONObject();
			// The account lookup is keyed only by the current ICCID from shared preferences.
			jsonObject.put("iccid", iccid);
			
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.getQuerySysUserAccount, jsonData,true,callBack);
	}
	
	/**
	 * 事件绑定
	 * **/    
	private void initMainUIListener()
	{
		super.myOnClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				switch (view.getId())
				{
					case R.id.bt_temp0:
					{
						String money = edit_temp0.getText().toString();
						// Only emptiness is checked here, so text such as "abc" still reaches the
						// password check.
						if(OperateString.isNullString(money))
						{
							Toast.makeText(baseContext,"请输入充值金额",Toast.LENGTH_SHORT).show();
						}else
						{
							//前往支付窗口操作,此处需要判断交易密码，如果已开通，则直接跳转
							checkQuerySysUserAccount();
						}
					}
					break;
				}
			}
		};
		if(bt_temp0 != null)		{bt_temp0.setOnClickListener(myOnClickListener);}
	}
}
