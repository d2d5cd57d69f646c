/*
 * Notice list for the card whose ICCID is read through SharedPClass. initResounceData sets up the
 * XListView with pull refresh on and load more off, and initMainView attaches ListViewAdapter5 and
 * starts the first load. checkNoticeList posts {"iccid": ...} to getNoticeList. Its callback turns
 * the reply's JSON array into maps of title, text and timeDate for the adapter. A pull refresh
 * repeats the same request.
 */
package little.elephant.IccidCard;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.ListViewAdapter5;
import little.elephant.PublicUIFuction.XListView;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告: the notices of the current card.
 */
public class BroadcastListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView list_temp0;
	private ListViewAdapter5 classDataListAdapter;

	@Override
	protected int getContentView() {
		return R.layout.activity_normal_list;
	}

	@Override
	protected void initResounceData() {
		setActivityTitle("通知公告");
		list_temp0 = (XListView) findViewById(R.id.list_temp0);
		list_temp0.setPullRefreshEnable(true);
		// Load more is disabled because the whole notice list comes back in one reply.
		list_temp0.setPullLoadEnable(false);
		list_temp0.setXListViewListener(this);
	}

	@Override
	protected void initMainView() {
		classDataListAdapter = new ListViewAdapter5(baseContext);
		list_temp0.setAdapter(classDataListAdapter);
		checkNoticeList();
	}

	/***
	 * 获取公告
	 */
	private void checkNoticeList() {
		NetWorkCallbackInterface mCallbackInterface = new NetWorkCallbackInterface() {
			public void showCallback(String result) {
				try {
					// The reply must be a bare JSON array. Anything else throws JSONException,
					// which is only logged, and the list keeps its old rows.
					JSONArray temp_jsonarry = new JSONArray(result);
					ArrayList<HashMap> temp_arraryMap = new ArrayList<HashMap>();
					for (int i = 0; i < temp_jsonarry.length(); i++) {
						JSONObject temp_jsonData = temp_jsonarry.getJSONObject(i);
						HashMap temp_re = new HashMap();
						// optString gives "" for a missing key, so a notice without a field still
						// shows a row.
						temp_re.put("title", temp_jsonData.optString("title"));
						temp_re.put("text", temp_jsonData.optString("text"));
						temp_re.put("timeDate", temp_jsonData.optString("timeDate"));
						temp_arraryMap.add(temp_re);
					}
					// Each load replaces the adapter's whole data set instead of appending to it.
					classDataListAdapter.setmMatchInfoData(temp_arraryMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// If building the body fails, "" is sent as the request body.
		String temp_jsonValue = "";
		try {
			JSONObject temp_json = new JSONObject();
			temp_json.put("iccid", SharedPClass.getSimCardVale(baseContext));
			temp_jsonValue = temp_json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendJsonPostServer(HttpServer.getNoticeList, temp_jsonValue, true, mCallbackInterface);
	}

	@Override
	public void onRefresh() {
		list_temp0.setRefreshTime("刚刚");
		// The indicators are stopped before the request starts, so the spinner hides at once
		// rather than when the reply arrives.
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
		checkNoticeList();
	}

	@Override
	public void onLoadMore() {
		// Nothing is fetched here; the handler only resets the indicators.
		list_temp0.setRefreshTime("刚刚");
		list_temp0.stopRefresh();
		list_temp0.stopLoadMore();
	}
}
