/*
 * Settings screen with a row that opens ChangeCardActivity and a button that, after confirmation,
 * logs the user out and closes the screen. initResounceData finds the two views, and initMainView
 * attaches a single click listener that branches on the view id.
 */
package little.elephant.Index3Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import little.elephant.IccidCard.ChangeCardActivity;
import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

/*
 * 我的设置
 * */
public class MySettingActivity extends BaseActivity {
	private Button bt_temp0;
	private RelativeLayout relative_temp0;

	@Override
	protected int getContentView() {
		return R.layout.activity_my_setting;
	}

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.my_setting);// 题目
		bt_temp0 = (Button) findViewById(R.id.bt_temp0);
		relative_temp0 = (RelativeLayout) findViewById(R.id.relative_temp0);
	}

	@Override
	protected void initMainView() {
		initMainUIListener();
	}

	// 按钮点击事件
	private void initMainUIListener() {
		// Unlike the main screen, taps here are not gated by SharedPClass.hasLognOut.
		myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.relative_temp0:
					baseContext.startActivity(new Intent().setClass(
							baseContext, ChangeCardActivity.class));
					break;
				case R.id.bt_temp0:
					CharSequence[] items = { "退出登录", "取消" };
					AlertDialog.Builder builder = new AlertDialog.Builder(
							baseContext);
					builder.setIcon(R.drawable.icon_logo);
					builder.setTitle("是否退出登录");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is "退出登录"; the stored login data is cleared and a toast
							// shown before finish closes this screen, while "取消" only dismisses
							// the dialog.
							if (which == 0) {
								SharedPClass.lognOutPersonInfo(baseContext);// 退出登录
								Toast.makeText(baseContext, "退出登录成功", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
					builder.create().show();
					break;
				}
			}
		};
		// These checks skip a view that initResounceData did not find, leaving it without a
		// listener.
		if (bt_temp0 != null)
			bt_temp0.setOnClickListener(myOnClickListener);
		if (relative_temp0 != null)
			relative_temp0.setOnClickListener(myOnClickListener);
	}
}
