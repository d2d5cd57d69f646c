/*
 * Hosts five screens as tabs driven by a custom bottom bar of five layouts, each with an icon and
 * a label. On creation it stores the channel, device id and version name through SharedPClass,
 * builds the tabs, binds the bar views, then attaches click handling and a broadcast receiver.
 * Every tab change, from a click or a broadcast, goes through chageTabel, which greys all five
 * items, highlights the chosen one and switches the TabHost by tag. Clicks on items 1 and 4 do
 * nothing while SharedPClass.hasLognOut reports true.
 */
package little.elephant.PublicActivity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import little.elephant.DakaShop.DakaUi.activity.SearchActivity;
import little.elephant.Index0Activity.Index0Activity;
import little.elephant.Index1Activity.Index1Activity;
import little.elephant.Index2Activity.Index2Activity;
import little.elephant.Index3Activity.Index3Activity;
import little.elephant.PublicDataFuction.DeviceIdUtil;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private RelativeLayout index_layout0, index_layout1, index_layout2, index_layout3, index_layout4;
	private ImageView imgmenuback0, imgmenuback1, imgmenuback2, imgmenuback3, imgmenuback4;
	private TextView textmenuback0, textmenuback1, textmenuback2, textmenuback3, textmenuback4;
	
	private TabHost tabHost;
	/**
	 * These tags name the tabs in initTableHost and are what chageTabel passes to
	 * setCurrentTabByTag, so both uses must agree.
	 */
	private String menuTag0 = "index0", menuTag1 = "index1", menuTag2 = "index2", menuTag3 = "index3", menuTag4 = "index4";

	private View.OnClickListener myOnClickListener;
	public static final String ACTION="little.elephant.MainActivity";
	
	/**
	 * Lets other screens switch tabs by sending ACTION with an int extra meanuNum from 0 to 4. A
	 * missing extra reads as 0 and selects the first tab, and any other value is ignored. Unlike a
	 * click, this path does not consult hasLognOut.
	 */
	private BroadcastReceiver mainHeadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int meanuNum=intent.getIntExtra("meanuNum", 0);
			if(meanuNum==0){
				chageTabel(R.id.index_layout0, menuTag0);
			}else if(meanuNum==1){
				chageTabel(R.id.index_layout1, menuTag1);
			}else if(meanuNum==2){
				chageTabel(R.id.index_layout2, menuTag2);
			}else if(meanuNum==3){
				chageTabel(R.id.index_layout3, menuTag3);
			}else if(meanuNum==4){
				chageTabel(R.id.index_layout4, menuTag4);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_elephant);
		// 获取运行中的APP渠道信息，动态写入渠道信息
		getAppChannelData();

		// Order matters: initView ends by calling chageTabel, which needs tabHost and its tabs
		// from initTableHost, and initMainUIListener attaches to the layouts initView has just
		// found.
		initTableHost();
		initView();
		initMainUIListener();
		IntentFilter mainHeadFilter = new IntentFilter();
		mainHeadFilter.addAction(ACTION);
		registerReceiver(mainHeadReceiver, mainHeadFilter);
	}

	private void getAppChannelData() {
		// Stores three values through SharedPClass under appChannel, deviceId and appVersion. The
		// channel is the manifest meta-data entry UMENG_CHANNEL, or an empty string if that key is
		// absent or the package lookup throws.
		String appChannelValue = "";
		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appChannelValue = applicationInfo.metaData.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPClass spClass = new SharedPClass("appChannel", appChannelValue, this);

		String deviceIdString = DeviceIdUtil.getDeviceId(this);
		spClass = new SharedPClass("deviceId", deviceIdString, this);

		StringBuffer appVersionSbBuffer = new StringBuffer("");
		// Stays 0 if getPackageInfo throws, since the catch below swallows the exception.
		String appVersionCode = "0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionCode = packageInfo.versionName;
		} catch (Exception e) {
		}
		appVersionSbBuffer.append(appVersionCode);
		spClass = new SharedPClass("appVersion", appVersionSbBuffer.toString(), this);
	}

	private void initTableHost() {
		tabHost = getTabHost();
		// Tabs are added in bar order 0 to 4, each tag doubling as its indicator, with tab 4
		// hosting SearchActivity.
		tabHost.addTab(tabHost.newTabSpec(menuTag0).setIndicator(menuTag0).setContent(new Intent(MainActivity.this, Index0Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(menuTag1).setIndicator(menuTag1).setContent(new Intent(MainActivity.this, Index1Activity.class)));
		// Tag index2 hosts Index2Activity. Its bar item index_layout2 is hidden in initView, so
		// this tab is reached only through a broadcast with meanuNum 2.
		tabHost.addTab(tabHost.newTabSpec(menuTag2).setIndicator(menuTag2).setContent(new Intent(MainActivity.this, Index2Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(menuTag3).setIndicator(menuTag3).setContent(new Intent(MainActivity.this, Index3Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(menuTag4).setIndicator(menuTag4).setContent(new Intent(MainActivity.this, SearchActivity.class)));
	}

	private void initView() {
		index_layout0 = (RelativeLayout) findViewById(R.id.index_layout0);
		index_layout1 = (RelativeLayout) findViewById(R.id.index_layout1);
		index_layout2 = (RelativeLayout) findViewById(R.id.index_layout2);
		index_layout3 = (RelativeLayout) findViewById(R.id.index_layout3);
		index_layout4 = (RelativeLayout) findViewById(R.id.index_layout4);

		imgmenuback0 = (ImageView) findViewById(R.id.imgmenuback0);
		imgmenuback1 = (ImageView) findViewById(R.id.imgmenuback1);
		imgmenuback2 = (ImageView) findViewById(R.id.imgmenuback2);
		imgmenuback3 = (ImageView) findViewById(R.id.imgmenuback3);
		imgmenuback4 = (ImageView) findViewById(R.id.imgmenuback4);
		textmenuback0 = (TextView) findViewById(R.id.textmenuback0);
		textmenuback1 = (TextView) findViewById(R.id.textmenuback1);
		textmenuback2 = (TextView) findViewById(R.id.textmenuback2);
		textmenuback3 = (TextView) findViewById(R.id.textmenuback3);
		textmenuback4 = (TextView) findViewById(R.id.textmenuback4);
		index_layout2.setVisibility(View.GONE);
		// Starting state: tab 0 shown and its bar item highlighted.
		chageTabel(R.id.index_layout0, menuTag0);
	}

	private void initMainUIListener() {
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.index_layout0:
					chageTabel(R.id.index_layout0, menuTag0);
					break;
				case R.id.index_layout1:
					// While hasLognOut returns true the click leaves the bar and the tab
					// unchanged.
					if(SharedPClass.hasLognOut(MainActivity.this)){
						return;
					}
					chageTabel(R.id.index_layout1, menuTag1);
					break;
				case R.id.index_layout2:
					chageTabel(R.id.index_layout2, menuTag2);
					break;
				case R.id.index_layout3:
					chageTabel(R.id.index_layout3, menuTag3);
					break;
				case R.id.index_layout4:
					if(SharedPClass.hasLognOut(MainActivity.this)){
						return;
					}
					chageTabel(R.id.index_layout4, menuTag4);
					break;
				}
			}
		};

		// Each listener is attached only if findViewById found that view.
		if (index_layout0 != null) {
			index_layout0.setOnClickListener(myOnClickListener);
		}
		if (index_layout1 != null) {
			index_layout1.setOnClickListener(myOnClickListener);
		}
		if (index_layout2 != null) {
			index_layout2.setOnClickListener(myOnClickListener);
		}
		if (index_layout3 != null) {
			index_layout3.setOnClickListener(myOnClickListener);
		}
		if (index_layout4 != null) {
			index_layout4.setOnClickListener(myOnClickListener);
		}
	}

	private void chageTabel(int layoutID, String tabNameString) {

		// All five items are reset to grey first, so at most one ends highlighted. Example:
		// chageTabel(R.id.index_layout3, menuTag3) greys everything, sets imgmenuback3 to
		// menuback3 and textmenuback3 to mainred, then shows tab index3.
		imgmenuback0.setImageResource(R.drawable.menuback00);
		textmenuback0.setTextColor(getResources().getColor(R.color.gray));
		imgmenuback1.setImageResource(R.drawable.menuback01);
		textmenuback1.setTextColor(getResources().getColor(R.color.gray));
		imgmenuback2.setImageResource(R.drawable.menuback02);
		textmenuback2.setTextColor(getResources().getColor(R.color.gray));
		imgmenuback3.setImageResource(R.drawable.menuback03);
		textmenuback3.setTextColor(getResources().getColor(R.color.gray));
		imgmenuback4.setImageResource(R.drawable.menuback04);
		textmenuback4.setTextColor(getResources().getColor(R.color.gray));

		if (layoutID == R.id.index_layout0) {
			imgmenuback0.setImageResource(R.drawable.menuback0);
			textmenuback0.setTextColor(getResources().getColor(R.color.mainred));
		} else if (layoutID == R.id.index_layout1) {
			imgmenuback1.setImageResource(R.drawable.menuback1);
			textmenuback1.setTextColor(getResources().getColor(R.color.mainred));
		} else if (layoutID == R.id.index_layout2) {
			imgmenuback2.setImageResource(R.drawable.menuback2);
			textmenuback2.setTextColor(getResources().getColor(R.color.mainred));
		} else if (layoutID == R.id.index_layout3) {
			imgmenuback3.setImageResource(R.drawable.menuback3);
			textmenuback3.setTextColor(getResources().getColor(R.color.mainred));
		} else if (layoutID == R.id.index_layout4) {
			imgmenuback4.setImageResource(R.drawable.menuback4);
			textmenuback4.setTextColor(getResources().getColor(R.color.mainred));
		} else {
			// An unknown layoutID stops here, leaving every item grey and the current tab
			// unchanged.
			return;
		}

		// layoutID only picks the highlight; the tab shown comes from tabNameString alone, so
		// callers must pass a matching pair.
		tabHost.setCurrentTabByTag(tabNameString);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(mainHeadReceiver);
	}
}
