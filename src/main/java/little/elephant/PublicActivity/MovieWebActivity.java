/*
 * Activity that shows a web page in a WebView, either HttpServer.MOVIE_WEB or the URL in the
 * webUrl intent extra, and plays full-screen video in a separate container. initResounceData picks
 * the URL and finds the views, and initMainView then configures the WebView and loads the page, so
 * it depends on that lookup having run first. Each link the WebView follows is posted to the
 * server as a behaviour record, and leaving through Back, or reaching the start page again, asks
 * for confirmation in a dialog. Entering or leaving full-screen video changes the orientation, and
 * onConfigurationChanged then adjusts the top bar and the window's full-screen flags.
 */
package little.elephant.PublicActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.R;

import org.json.JSONObject;

//dianShi 电视剧
public class MovieWebActivity extends BaseActivity {
    private String webUrl;
    /**
     * Handles full-screen HTML5 video. onShowCustomView hides the page and puts the video view
     * into flVideoContainer, and onHideCustomView reverses that. Both call fullScreen, which picks
     * the new orientation from the current one.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private WebChromeClient.CustomViewCallback mCallback;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            System.out.println("onShowCustomView");

            fullScreen();
            web_temp0.setVisibility(View.GONE);

            flVideoContainer.setVisibility(View.VISIBLE);

            // The view supplied by WebView holds the playing video; onHideCustomView takes it out
            // again with removeAllViews.
            flVideoContainer.addView(view);

            mCallback = callback;

            super.onShowCustomView(view, callback);

        }

        @Override

        public void onHideCustomView() {

            System.out.println("onHideCustomView");

            fullScreen();

            web_temp0.setVisibility(View.VISIBLE);

            flVideoContainer.setVisibility(View.GONE);

            flVideoContainer.removeAllViews();

            super.onHideCustomView();

        }
    }
    private FrameLayout flVideoContainer;
    private WebView web_temp0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_temp0.canGoBack()) {
                web_temp0.goBack();

            } else {
                finishWebAlertDialog();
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
        this.setActivityTitle("影视");
        Intent intent = getIntent();
        // Falls back to HttpServer.MOVIE_WEB when the intent carries no webUrl extra.
        if (intent.getStringExtra("webUrl") == null) {
            this.webUrl = HttpServer.MOVIE_WEB;
        } else {
            this.webUrl = intent.getStringExtra("webUrl");
        }
        // initMainView, onKeyDown and onDestroy all use the views found here.
        this.web_temp0 = (WebView) findViewById(R.id.web_temp0);
        this.flVideoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
    }

    @Override
    protected void initMainView() {
        WebSettings webSetting = web_temp0.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportMultipleWindows(true); // 多窗口
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);    //支持缩放
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Finds the setter by reflection on JELLY_BEAN and above and turns off universal access
        // from file URLs. Any reflection failure is printed and ignored, which leaves the WebView
        // default in place.
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                Class<?> clazz=webSetting.getClass();
                Method method=clazz.getMethod("setAllowUniversalAccessFromFileURLs",boolean.class);
                if(method!=null)
                {
                    method.invoke(webSetting, false);
                }
            }
        }catch (Exception e){e.printStackTrace();}
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setDomStorageEnabled(true);
        web_temp0.setWebChromeClient(new MyWebChromeClient());
        // On Lollipop and above, pages loaded over HTTPS may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The cookie string is stored for webUrl before loadUrl, so the first request can already
        // carry it.
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setCookie(webUrl, "android");
        mCookieManager.setAcceptCookie(true);
        this.web_temp0.loadUrl(webUrl);
        web_temp0.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                // A second consecutive request for the movie start page is treated as going back
                // to the start, so the exit dialog is shown and the request is not recorded.
                // Example: lastWebUrl starts empty, so the first navigation to MOVIE_WEB is
                // recorded, and an immediate repeat of it reaches this branch.
                if (url.equals(lastWebUrl) && lastWebUrl.equals(HttpServer.MOVIE_WEB)) {
                    finishWebAlertDialog();
                    return false;
                }
                // Updated before the record is built, so its link field holds the URL being
                // navigated to.
                lastWebUrl = url;
                loadurlLocalMethod(view,url);
                NetWorkCallbackInterface netWorkCallbackInterface = new NetWorkCallbackInterface() {
                    @Override
                    public void showCallback(String json) {

                    }
                };
                // Builds the behaviour record (code "50", remark, container and link) and posts it
                // with a callback that does nothing, so the server's reply is ignored. If building
                // the JSON fails, the empty string is posted.
                String postJson = "";
                try {
                JSONObject object = new JSONObject();
                object.put("behavior", "50");
                object.put("remark", "影视页面跳转");
                object.put("container", "MovieWebActivity");
                object.put("link", lastWebUrl);
                postJson=object.toString();
                }catch (Exception e){e.printStackTrace();}
                sendJsonPostServer(HttpServer.insertBehavior, postJson,false, netWorkCallbackInterface);
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                System.out.println(error);
                handler.cancel();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                clearTopView(0);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                clearTopView(1);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    /**
     * Last URL passed to shouldOverrideUrlLoading; it starts empty, so the first navigation never
     * matches it.
     */
    private String lastWebUrl = "";

    private void loadurlLocalMethod(final WebView view, final String url) {
        new Thread(new Runnable() {
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void fullScreen() {
        int screenOrientation = this.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            System.out.println("横屏");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            System.out.println("竖屏");
        }
    }

    /**
     * Shows a two-item list. Only the first item finishes the activity; choosing the second item
     * or dismissing the dialog just closes it.
     */
    private void finishWebAlertDialog() {
        final String[] items = {"确定", "取消"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setIcon(R.drawable.icon_logo);
        listDialog.setTitle("是否确定退出影视");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    MovieWebActivity.this.finish();
                }

            }
        });
        listDialog.create().show();
    }

    @Override
    protected void onDestroy() {
        if (web_temp0 != null) {
            web_temp0.destroy();
        }
        super.onDestroy();
    }
}
