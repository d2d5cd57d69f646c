/*
 * Lets the user type or pick an ICCID, checks it with the server, and on success stores it and
 * moves on to the next screen. Stored ICCIDs form an indexed list in shared preferences: a count
 * under "iccidList" and each value under "iccid0", "iccid1" and so on. getIccidList reads that
 * list for the ListView and checkInputIccid appends to it, skipping duplicates. "simDefault" holds
 * the last ICCID the server accepted, and onResume puts it back into the text field. A list tap
 * and the button both lead to checkInputIccid, but the button path first rejects empty text.
 */
package little.elephant.IccidCard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.HtmlDeailActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ListViewAdapter9;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InputIccidCardActivity extends BaseActivity
{
	private EditText edit_temp0;
	private Button bt_temp0;
	private ListView list_temp0;
	private ListViewAdapter9 classDataListAdapter;
	@Override
	protected int getContentView() {
		return R.layout.activity_input_iccid;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the field shows the last accepted ICCID even
		// after the user typed something else.
		setDefaultIccid();
	}
	/**
	 * 恢复上次选中的Iccid
	 * **/
	private void setDefaultIccid()
	{
		String simDefault = SharedPClass.getParam("simDefault",baseContext);
		// "0" is taken to mean no ICCID was chosen yet; in that case the field is left as it is.
		if(!simDefault.equals("0"))
		{
			//已设置的ICCID
			edit_temp0.setText(simDefault);
		}
	}
	@Override
	protected void initResounceData() {
		setActivityTitle("ICCID输入");
		bt_temp0 		= (Button) findViewById(R.id.bt_temp0);
		edit_temp0 		= (EditText) findViewById(R.id.edit_temp0);
		list_temp0 		= (ListView) findViewById(R.id.list_temp0);
	}
	@Override
	protected void initMainView()
	{
		classDataListAdapter = new ListViewAdapter9(baseContext);
		list_temp0.setAdapter(classDataListAdapter);
		list_temp0.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Each row map is built by getIccidList, where key "text0" holds the ICCID string.
				HashMap map = classDataListAdapter.arraryMap.get(position);
				edit_temp0.setText(map.get("text0").toString());
				
				//校验选中的ICCID
				checkInputIccid();
			}
		});
		classDataListAdapter.setmMatchInfoData(getIccidList());
		initMainUIListener();
	}
	/**
	 * 检测输入的ICCID
	 * **/
	private void checkInputIccid()
	{
		NetWorkCallbackInterface callBack = new NetWorkCallbackInterface(){
			@Override
			public void showCallback(String result) {
				try {
					JSONObject jsonObject 	= new JSONObject(result);
					// Only a "state" equal to the string "200" counts as a valid card; any other
					// value shows the card-not-found alert and nothing is stored.
					if(jsonObject.get("state").equals("200"))
					{
						// Linear scan over the stored list so that an ICCID checked twice is not
						// appended twice.
						int iccidCount 			= Integer.valueOf(SharedPClass.getParam("iccidList",baseContext));
						boolean isHasIccidCode = false;
						for (int i=0; i<iccidCount; i++) 
						{
							String storedIccid = SharedPClass.getParam("iccid"+i,baseContext);
							if(storedIccid.equals(edit_temp0.getText().toString()))
							{
								isHasIccidCode = true;
								break;
							}
						}
						if(!isHasIccidCode)
						{
							// Appends at index count and then raises the count. Example: with
							// "iccidList" at 2, the new ICCID goes to "iccid2" and the count
							// becomes "3".
							new SharedPClass("iccid"+iccidCount,edit_temp0.getText().toString(),baseContext);
							new SharedPClass("iccidList",(iccidCount+1)+"",baseContext);
						}
						//设置当前选中的ICCID
						new SharedPClass("simDefault",edit_temp0.getText().toString(),baseContext);
						// Reloads the list so the new ICCID shows at the top straight away.
						classDataListAdapter.setmMatchInfoData(getIccidList());

						String url 				= jsonObject.get("url").toString();
						// With no real-name URL the card screen opens directly; otherwise the web
						// page opens with the URL and a title as extras.
						if(OperateString.isNullString(url))
						{
							//无实名认证链接时直接进入卡片页面
							baseContext.startActivity(new Intent(baseContext,IccidCardActivity.class));
						}else
						{
							Intent intent = new Intent(baseContext,HtmlDeailActivity.class);
							intent.putExtra("title","实名认证");
							intent.putExtra("webUrl",url);
							startActivity(intent);
						}
					}else
					{
						showAlertView("你输入的卡不存在",0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
				
		String jsonData;
		try 
		{
			JSONObject jsonObject = new JSONObject();
			// The request body holds just the current field text, for example {"iccid":"8986..."}.
			jsonObject.put("iccid", edit_temp0.getText().toString());
			jsonData = jsonObject.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
			jsonData = "";
		}
		sendJsonPostServer(HttpServer.getChecIccidCard, jsonData,true,callBack);
	}
	/**
	 * 获取输入过Iccid列表
	 * **/
	private ArrayList<HashMap> getIccidList() 
	{	
		ArrayList<HashMap> matchInfoData 	= new ArrayList<HashMap>();
		// Integer.valueOf throws NumberFormatException if the stored count is not a number.
		int iccidCount 						= Integer.valueOf(SharedPClass.getParam("iccidList",baseContext));
		for(int i=0;i<iccidCount;i++)
		{
			String iccid = SharedPClass.getParam("iccid"+i,baseContext);
			HashMap map = new HashMap<String, String>();
	        map.put("text0", iccid);
	        matchInfoData.add(map);
	    }
		// Reversed so the newest entry comes first. Example: iccid0 = A and iccid1 = B are shown
		// as B, A.
		Collections.reverse(matchInfoData);
	    return matchInfoData;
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
						if(OperateString.isNullString(edit_temp0.getText().toString()))
						{
							showAlertView("请输入ICCID卡号",0);
						}else
						{
							checkInputIccid();
						}
					}
					break;
				}
			}
		};
		if(bt_temp0 != null)		{bt_temp0.setOnClickListener(myOnClickListener);}
	}
}
