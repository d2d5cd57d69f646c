/*
 * Shows the page from the "url" extra in a WebView with JavaScript and DOM storage enabled. The
 * header uses the "title" extra, or the page's own title when the extra is empty. Link clicks are
 * sorted by scheme in the WebViewClient. The hardware back key walks the WebView history before
 * leaving, while the on-screen back button closes at once.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.R;

//网页
public class WebActivity extends BaseActivity implements View.OnClickListener {

    protected TextView titleTv;
    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleTv = findViewById(R.id.titleTv);
        webView = findViewById(R.id.webView);

        // final because the WebChromeClient below reads it to decide whether page titles may
        // overwrite the header.
        final String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(title)) titleTv.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) stays in this page; tbk:// goes through JumpUtils, other schemes to an app
                // that can open them.
                if (url.startsWith("http://") || url.startsWith("https://")) return false;
                if (url.startsWith("tbk://")) {
                    JumpUtils.jump(WebActivity.this, url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Without the resolveActivity check, startActivity would throw
                    // ActivityNotFoundException for a scheme no app handles. Here such a link is
                    // simply ignored.
                    if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
                }
                // Returning true stops the WebView from trying to load a non-http URL itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Without a title extra the page title is shown.
                if (TextUtils.isEmpty(title)) titleTv.setText(pageTitle);
            }
        });
        // An empty url leaves the page blank.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Goes back within the page history first, and only closes the screen when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) finish();
    }
}
