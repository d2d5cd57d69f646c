/*
 * Main entry screen that shows the login state and sends taps on its rows to other screens, web
 * pages, a share action or a logout. initResounceData looks up the row views and the state label,
 * and initMainView attaches one shared click listener to them. onResume refreshes the label from
 * SharedPClass each time the screen comes forward. Every row tap must first pass the
 * SharedPClass.hasLognOut check, and is dropped if that check returns true. Pressing back asks for
 * confirmation before closing the activity and ending the process.
 */
package little.elephant.Index3Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.IccidCard.InputIccidCardActivity;
import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.HtmlDeailActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

/*
 * 主入口
 * */
public class Index3Activity extends BaseActivity{
	/**
	 * One listener serves every row; onClick picks the action by the id of the tapped view.
	 */
	private View.OnClickListener myOnClickListener;//按钮事件
	private RelativeLayout relative_temp0,relative_temp1,relative_temp2,
							relative_temp3,relative_temp4;//，我是首页内容
	//订单中心和账户中心
	private RelativeLayout relative_temp9,relative_temp10,relative_temp11,relative_temp12;//，我是首页内容
	/**
	 * Shows either the not-logged-in text or the stored phone number, as written by setStateRight.
	 */
	private TextView tx_temp0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down half of a back press opens the exit dialog; other keys and the key-up
		// event go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CharSequence[] items = {"确定","取消"};
			AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
			builder.setIcon(R.drawable.icon_logo);
			builder.setTitle(
					"是否确定退出APP");
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							 // Index 0 is "确定"; picking "取消" does nothing beyond the dialog
							 // closing on the item tap.
							 if(which==0)
                            {
                            	Index3Activity.this.finish();
        						// finish alone would only close this activity; System.exit(0) then
        						// ends the whole process.
        						System.exit(0);
                            }
						}
					});
			builder.create().show();
			return true;// 设置true，此次事件不会继续传递下去
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or logout done elsewhere shows up in the
		// label.
		setStateRight();
	}
	@Override
	protected void initResounceData() {
		clearTopView(0);//title
		setActivityTitle(R.string.app_index3);//题目
		setLeftImgVisible(0);//是否可以返回
		//订单中心和账户中心
		relative_temp9=(RelativeLayout)findViewById(R.id.relative_temp9);//订单中心
		relative_temp10=(RelativeLayout)findViewById(R.id.relative_temp10);//抽奖记录
		relative_temp11=(RelativeLayout)findViewById(R.id.relative_temp11);//账户中心
		relative_temp12=(RelativeLayout)findViewById(R.id.relative_temp12);//积分记录
		//，我是首页内容
		relative_temp0=(RelativeLayout)findViewById(R.id.relative_temp0);
		relative_temp1=(RelativeLayout)findViewById(R.id.relative_temp1);
		relative_temp2=(RelativeLayout)findViewById(R.id.relative_temp2);
		relative_temp3=(RelativeLayout)findViewById(R.id.relative_temp3);
		relative_temp4=(RelativeLayout)findViewById(R.id.relative_temp4);
		tx_temp0=(TextView)findViewById(R.id.tx_temp0);
	}

	@Override
	protected void initMainView() {
	    // Relies on initResounceData having already filled the view fields; any field still null
	    // is skipped by the null checks and gets no listener.
	    initMainUIListener();
	}
	//设置右边状态
	private void setStateRight(){
		String state = SharedPClass.getParam("accountlogn", baseContext);
		// A stored "accountlogn" of "0" means logged out; any other value shows the saved
		// "userPhone", as "手机号:" followed by that number.
		if(state.equals("0")){
			tx_temp0.setText("未登录");
		}else{
			String iphone=SharedPClass.getParam("userPhone", baseContext);
			tx_temp0.setText("手机号:"+iphone);
		}
	}
	// 按钮点击事件
	private void initMainUIListener(){
		myOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When SharedPClass.hasLognOut returns true the tap ends here and no case below
				// runs.
				if(SharedPClass.hasLognOut(baseContext))return;
				switch (v.getId()) {
				//订单中心和账户中心
				case R.id.relative_temp10:
					Intent lotteryIntent = new Intent(baseContext,
							HtmlDeailActivity.class);
					lotteryIntent.putExtra("title", "抽奖记录");
					// The lottery record page uses APP_WEB with no query string, unlike the about
					// page below.
					lotteryIntent.putExtra("webUrl", HttpServer.APP_WEB);
					startActivity(lotteryIntent);
					break;
				case R.id.relative_temp11:
					baseContext.startActivity(new Intent(baseContext,
							EarningsActivity.class));
					break;
				case R.id.relative_temp12:
					baseContext.startActivity(new Intent(baseContext,
							OrdersActivity.class));
					break;
					//，我是首页内容
				case R.id.relative_temp0://修改运营商
					baseContext.startActivity(new Intent(baseContext,
							InputIccidCardActivity.class));
					break;
				case R.id.relative_temp1://关于我们
					String appChannel=SharedPClass.getParam("appChannel",baseContext);
					Intent intent1 = new Intent(baseContext,
							HtmlDeailActivity.class);
					intent1.putExtra("title", "关于我们");
					// The channel is appended as-is, so with a stored channel of abc the page
					// loaded is APP_WEB followed by ?appChannel=abc.
					intent1.putExtra("webUrl", HttpServer.APP_WEB+"?appChannel="+appChannel);
					startActivity(intent1);
					break;
				case R.id.relative_temp2://意见反馈
					Intent intent2 = new Intent(baseContext,
							HtmlDeailActivity.class);
					intent2.putExtra("title", "意见反馈");
					// Feedback goes to APP_WEB1 with the stored phone as the userPhone query
					// value, appended without encoding.
					intent2.putExtra("webUrl", HttpServer.APP_WEB1+"?userPhone="+
					SharedPClass.getParam("userPhone",baseContext));
					startActivity(intent2);	
					break;
				case R.id.relative_temp3://分享好友
					String appChannel1=SharedPClass.getParam("appChannel",baseContext);
					// Shares the app name, a fixed slogan and the same channel-tagged link that
					// the about page loads.
					shareContext(getString(R.string.app_name),"一款好玩又赚钱的APP",HttpServer.APP_WEB+"?appChannel="+appChannel1);
					break;
				case R.id.relative_temp4://退出登陆
        			// Unlike MySettingActivity, logging out here keeps this screen open and
        			// refreshes the label instead of finishing.
        			CharSequence[] items = { "退出登录", "取消" };
        			AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
        			builder.setIcon(R.drawable.icon_logo);
        			builder.setTitle("是否退出登录");
        			builder.setItems(items, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        				 // Index 0 is "退出登录". setStateRight re-reads the stored state at once, so
        				 // the label changes without leaving the screen.
        				 if (which == 0) {
        							SharedPClass.lognOutPersonInfo(baseContext);//退出登录
        							setStateRight();
        							Toast.makeText(baseContext, "退出登录成功", Toast.LENGTH_SHORT).show();
        						}
        					}
        				});
        			builder.create().show();
        			break;
				}
			}
		};
		//，我是首页内容
		if(relative_temp0!=null)
			relative_temp0.setOnClickListener(myOnClickListener);
		if(relative_temp1!=null)
			relative_temp1.setOnClickListener(myOnClickListener);
		if(relative_temp2!=null)
			relative_temp2.setOnClickListener(myOnClickListener);
		if(relative_temp3!=null)
			relative_temp3.setOnClickListener(myOnClickListener);
		if(relative_temp4!=null)
			relative_temp4.setOnClickListener(myOnClickListener);
		//订单中心和账户中心
		if(relative_temp9!=null)
			relative_temp9.setOnClickListener(myOnClickListener);
		if(relative_temp10!=null)
			relative_temp10.setOnClickListener(myOnClickListener);
		if(relative_temp11!=null)
			relative_temp11.setOnClickListener(myOnClickListener);
		if(relative_temp12!=null)
			relative_temp12.setOnClickListener(myOnClickListener);
	}
	@Override
	protected int getContentView() {
		return R.layout.index3_activity;
	}
}
