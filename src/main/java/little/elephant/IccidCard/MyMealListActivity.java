/*
 * Lists the packages handed over by the previous screen, with no server call. The rows arrive in
 * the intent extra "MyMealListMap" as a SerializableMap and go straight into the adapter.
 */
package little.elephant.IccidCard;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.SerializableMap;
import little.elephant.PublicUIFuction.ListViewAdapter4;
import little.elephant.PublicUIFuction.XListView;
import little.elephant.R;

public class MyMealListActivity extends BaseActivity {
	
	@Override
	protected int getContentView() {
		return R.layout.activity_normal_list;
	}

	private XListView list_temp0;

	private ListViewAdapter4 classDataListAdapter = null;

	@Override
	protected void initResounceData() {
		setActivityTitle("我的套餐");

		list_temp0 = (XListView) findViewById(R.id.list_temp0);
	}


	@Override
	protected void initMainView() {

		// The adapter goes on the list first and gets its rows at the end of this method.
		classDataListAdapter = new ListViewAdapter4(baseContext);
		list_temp0.setAdapter(classDataListAdapter);
		list_temp0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	         classDataListAdapter.arraryMap.size();
			}
		});
		
		//获取上一个Activity传过来的数据
        SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("MyMealListMap");//强制转型
        // If the intent has no extras, getExtras returns null and the previous line throws; if the
        // key is missing, serializableMap is null and this line throws.
        ArrayList<HashMap> mealList = serializableMap.getArraryMap();
        classDataListAdapter.setmMatchInfoData(mealList);
        

		
	}
	
}
