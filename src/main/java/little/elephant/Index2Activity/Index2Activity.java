/*
 * Second main screen: inflates index2_activity, sets its title from app_index2 and passes 0 to
 * setLeftImgVisible, with no extra view setup in initMainView.
 */
package little.elephant.Index2Activity;


import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

/*
 * 第二个主界面
 * */
public class Index2Activity extends BaseActivity{
	@Override
	protected void initMainView() {
	    
	}

	@Override
	protected void initResounceData() {
		setActivityTitle(R.string.app_index2);//题目
		setLeftImgVisible(0);//是否可以返回
	}
	@Override
	protected int getContentView() {
		return R.layout.index2_activity;
	}
}
