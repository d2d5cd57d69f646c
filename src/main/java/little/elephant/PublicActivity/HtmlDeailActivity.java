package little.elephant.PublicActivity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ledong.lib.leto.Leto;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.reflect.Method;
import java.util.HashMap;

import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlDeailActivity extends BaseActivity {
    private WebView web_temp0;
    /**
     * Filled from the Intent in initResounceData and used by initMainView for the cookie and the
     * first load.
     */
    private String title,webUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it steps back through the page history and closes the screen
        // only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_temp0.canGoBack()) {
                web_temp0.goBack();//返回上一页面
            } else {
                finish();//关闭当前页面
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_html_deail;
    }

    @Override
    protected void initResounceData() {
        Intent intent = HtmlDeailActivity.this.getIntent();
        title = intent.getStringExtra("title");
        webUrl = intent.getStringExtra("webUrl");
        web_temp0 = (WebView)findViewById(R.id.web_temp0);
        setActivityTitle(title);
    }

    @Override
    protected void initMainView() {
        web_temp0.getSettings().setJavaScriptEnabled(true);
        web_temp0.getSettings().setUseWideViewPort(true);
        web_temp0.getSettings().setLoadWithOverviewMode(true);
        web_temp0.getSettings().setAllowFileAccess(true);
        web_temp0.getSettings().setSupportZoom(true);
        web_temp0.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The setting is looked up by reflection, and only on API 16 or later. Any
                // exception from the lookup or the call is only logged, and setup continues.
                Method m = web_temp0.getSettings().getClass().getMethod(  "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(web_temp0.getSettings(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        web_temp0.getSettings().setPluginState(WebSettings.PluginState.ON);                  // 支持插件
        web_temp0.getSettings().setDomStorageEnabled(true); // 开启local storage
        web_temp0.setWebChromeClient(new MyWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {    // 5.0以上不加载https页面里的http内容
            web_temp0.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie value "android" is stored for webUrl before the page is requested, so the
        // first request can carry it.
        cookieManager.setCookie(webUrl, new StringBuffer().append("android").toString());
        cookieManager.setAcceptCookie(true);

        //发出远程请求
        web_temp0.loadUrl(webUrl);
        // The client is attached just after loadUrl is issued, and it handles all navigations made
        // from the page.
        web_temp0.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                if(url.equals("xxtx://sucess_idcard")){
                    view.stopLoading();
                    showAlertView("实名认证提交成功",1);
                }else if(url.equals("xxtx://payidcard")){
                    view.stopLoading();
                    WXPayForIdCardMoney();
                }else if(url.equals("xxtx://exit_idcard")){
                    view.stopLoading();
                    finish();
                }else if(url.equals("xxtx://share_app")){
                    view.stopLoading();
                    // The share is started, and then this screen closes.
                    shareContext(getString(R.string.app_name),"一款好玩又赚钱的APP",HttpServer.APP_WEB);
                    finish();
                }else if(url.equals("xxtx://play_game")){
                    view.stopLoading();
                    comeToPlayGame();
                    finish();
                }else if(url.equals("xxtx://goto_shopping")){
                    view.stopLoading();
                    // A broadcast with meanuNum 1 asks the main screen to switch menus, and then
                    // this screen closes.
                    baseContext.sendBroadcast(new Intent().setAction("little.elephant.MainActivity").putExtra("meanuNum",1));
                    finish();
                }else{
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                System.out.println(error);
                // Any SSL error cancels the load, so the page is not shown.
                handler.cancel();
            }
        });
    }


    /*检测玩游戏行为******************************************************************************************************************************************/
    private void comeToPlayGame() {
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                // The result is not inspected: any response opens the game center and broadcasts
                // giftType 30.
                Leto.getInstance().startGameCenter(baseContext);
                sendBroadcast(new Intent().setAction("elephant.Index0Activity").putExtra("giftType",30));

            }
        };
        String myString = "";
        try {
            JSONObject myJsonObject = new JSONObject();
            // The behavior code "60" tags the event as entering the game center.
            myJsonObject.put("behavior", "60");
            myJsonObject.put("remark", "进入游戏");
            myJsonObject.put("container", "startGameCenter");
            myJsonObject.put("link", "startGameCenter");
            myString = myJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.insertBehavior, myString, false,myCallback);
    }

    /*实名认证******************************************************************************************************************************************/
    private void WXPayForIdCardMoney(){
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "param" holds a JSON object that is parsed a second time. All seven keys
                    // must be present, or a JSONException shows the webError toast and no payment
                    // request is sent.
                    JSONObject paramValue=new JSONObject(jsonObject.get("param").toString());

                    PayReq req = new PayReq();
                    req.appId=paramValue.get("appid").toString();
                    req.partnerId = paramValue.get("partnerid").toString();
                    req.prepayId = paramValue.get("prepayid").toString();
                    req.packageValue = paramValue.get("package").toString();
                    req.nonceStr = paramValue.get("noncestr").toString();
                    req.timeStamp = paramValue.get("timestamp").toString();
                    req.sign = paramValue.get("sign").toString();
                    MainApplication.getAppContext().getWXApi().sendReq(req);
                    // The alert appears as soon as the request is handed off, before any payment
                    // result arrives.
                    showAlertView("实名认证费用支付中",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(baseContext, HttpServer.webError, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The ICCID comes from stored preferences and is posted with payType "70" as form fields
        // rather than JSON.
        String iccid=SharedPClass.getSimCardVale(baseContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("iccid", iccid);
        params.put("payType","70");
        params.put("source","WX_APP_ID_PLACEHOLDER");
        sendPostMapToServier(HttpServer.appPayIdCard, params, true,myCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(web_temp0!=null){
            // Destroying the WebView releases it when the screen goes away.
            web_temp0.destroy();
        }
    }

    /**
     * Stores the callback from onShowCustomView in mCallback and otherwise uses the
     * WebChromeClient defaults.
     */
    private class MyWebChromeClient extends WebChromeClient {
        CustomViewCallback mCallback;
        public void onShowCustomView(View view, CustomViewCallback callback) {
            System.out.println("onShowCustomView");
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        public void onHideCustomView() {
            super.onHideCustomView();
        }
    }

}
