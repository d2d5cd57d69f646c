package little.elephant.PublicDataFuction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SimulatorUtil {
		
		//是否为debug包
		public static boolean isApkInDebug(Context context){
			try {
				ApplicationInfo info = context.getApplicationInfo();
				return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Exception e) {
				return false;
			}
		}
		
		/**
		 * 沉浸式状态栏: the content is drawn under the status bar.
		 * @param hideStatusBarBackground true = fully transparent bar, false = a dimmed bar
		 */
		public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground){
			Window window = activity.getWindow();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : Color.argb(80, 0, 0, 0));
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Before 5.0 the bar can only be made translucent, never fully clear.
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
}
