package little.elephant.PublicDataFuction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Server addresses, the shared toast texts and the one progress dialog of the network calls.
 * Every address starts with url, which BaseActivity uses to tell envelope replies apart.
 */
public class HttpServer {
		//服务器地址
		public static final String url = "https://card.example/";
		
		//登录、注册、找回密码
		public static final String appLogn = url + "appLogn";
		public static final String appRegister = url + "appRegister";
		public static final String checkPhoneNum = url + "checkPhoneNum";
		public static final String sendPhoneCode = url + "sendPhoneCode";
		public static final String appForgetPwd = url + "appForgetPwd";
		
		//首页、行为、错误记录
		public static final String getIndexData = url + "getIndexData";
		public static final String insertBehavior = url + "insertBehavior";
		public static final String insertGiftTask = url + "insertGiftTask";
		// Also the marker BaseActivity looks for in a request text, so error reports are not
		// reported again.
		public static final String insertErrorTask = url + "insertErrorTask";
		
		//流量卡
		public static final String getChecIccidCard = url + "getChecIccidCard";
		public static final String getUrlCheckNotice = url + "getUrlCheckNotice";
		public static final String getUrlCheckSimDetail = url + "getUrlCheckSimDetail";
		public static final String getUrlChecPhonekState = url + "getUrlChecPhonekState";
		public static final String stateRateFlow = url + "stateRateFlow";
		public static final String stateRateFlowInfo = url + "stateRateFlowInfo";
		public static final String getNoticeList = url + "getNoticeList";
		
		//实名认证
		public static final String setWxAuthList = url + "setWxAuthList";
		public static final String setWxAuthInfo = url + "setWxAuthInfo";
		public static final String appPayIdCard = url + "appPayIdCard";
		
		//手机绑卡、换卡
		public static final String getbindPhoneList = url + "getbindPhoneList";
		public static final String deleteBindPhoneList = url + "deleteBindPhoneList";
		public static final String bindToPhone = url + "bindToPhone";
		public static final String getapplyChangeSimInfo = url + "getapplyChangeSimInfo";
		public static final String getapplyChangeSimAdd = url + "getapplyChangeSimAdd";
		
		//充值、套餐、交易密码
		public static final String getQuerySysUserAccount = url + "getQuerySysUserAccount";
		public static final String getbindUniorderList = url + "getbindUniorderList";
		public static final String doInvestOrderList = url + "doInvestOrderList";
		// GET; the caller appends "?iccid=".
		public static final String getbindSoldPkgList = url + "getbindSoldPkgList";
		public static final String appPayMeal = url + "appPayMeal";
		public static final String appUniorderPayMeal = url + "appUniorderPayMeal";
		public static final String payMealChangeState = url + "payMealChangeState";
		public static final String openTradeAccount = url + "openTradeAccount";
		public static final String setResetPaypass = url + "setResetPaypass";
		
		//记录
		public static final String getInvestOrderList = url + "getInvestOrderList";
		public static final String getPkgOrderList = url + "getPkgOrderList";
		public static final String getSysUserAccountFlowList = url + "getSysUserAccountFlowList";
		
		//网页
		public static final String APP_WEB = url + "web/about.html";		//关于我们、分享
		public static final String APP_WEB1 = url + "web/feedback.html";	//意见反馈
		public static final String APP_WEB2 = url + "web/question.html";	//常见问题
		public static final String APP_WEB3 = url + "web/realname.html";	//实名认证
		public static final String APP_WEB6 = url + "web/sign.html";		//签到
		public static final String MOVIE_WEB = url + "web/movie.html";		//影视
		
		//提示文字
		public static final String webFail = "网络连接失败,请检查网络";
		public static final String webError = "数据异常,请稍后再试";
		
		private static ProgressDialog progressDialog;
		
		//显示加载框
		public static void buildProgressDialog(Context context){
			// One dialog at a time: a second call while it shows keeps the first one.
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		//关闭加载框
		public static void cancelProgressDialog(){
			// A call with no dialog open does nothing. The window may already be gone with its
			// activity, so a failed dismiss is ignored.
			if (progressDialog != null) {
				try {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog = null;
			}
		}
		
		//Bitmap转byte数组(微信缩略图)
		public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle){
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			if (needRecycle) {
				bmp.recycle();
			}
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
}
