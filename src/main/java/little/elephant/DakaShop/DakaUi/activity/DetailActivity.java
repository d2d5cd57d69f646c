/*
 * Shows a product detail screen: a header with an image carousel, prices, coupon, commission
 * estimate and seller row, a description WebView sized to its content, and a RecyclerView that
 * holds that header. The product arrives as JSON in the launching Intent and configContent draws
 * it at once; the detail API's reply then replaces it and may replace the carousel images. The
 * integer isPdd, taken from the Intent or the product JSON, picks the detail and share endpoints,
 * the description page, the price label and the buy and share routes. Buying and sharing both call
 * the share endpoint first, and sharing also needs storage permission before ShareActivity opens
 * with the link data saved in fields. Two timers post to the main thread: one advances the
 * carousel and one resizes the WebView. Both timers are cancelled in onDestroy.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.android.volley.toolbox.NetworkImageView;
import little.elephant.DakaShop.DakaUi.adapter.ImageAdaper;
import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.CustomDialog;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.PddNetUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the click listener for every view wired in initView and initHeaderView. It also receives
 * the EasyPermissions callbacks, which resume sharing once the storage permission is granted.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    /**
     * Rows for the RecyclerView under the header. It starts empty, and only the isPdd == 1
     * background request in onCreate appends to it.
     */
    protected JSONArray list = new JSONArray();

    protected View backBtn;
    protected TextView buyBtn;
    protected TextView shareBtn;
    protected String tb_id;
    protected JSONObject item;
    protected String invite_url;
    protected String share_content;
    protected String taobaoUrl;
    protected String shibboleth;
    protected String pdd_share_url;
    protected String pdd_app_url;
    protected String pdd_wx_url;
    protected String share_link;
    /**
     * Carousel image URLs. infoApi clears and refills this same instance rather than reassigning
     * it, so showBanners, tag_init and openShareActivity read the current set.
     */
    protected JSONArray small_images;
    /**
     * Source code that selects the endpoints, labels and buy and share routes. The values checked
     * anywhere are 0 to 4.
     */
    protected int isPdd = 0;

    /**
     * Detail and share endpoints, both chosen in onCreate from isPdd before any request is sent.
     */
    protected String api;
    protected String api_share;

    /**
     * Share estimate taken from the share response on the default branch, which openShareActivity
     * copies into item. configContent reads a local of the same name from item instead.
     */
    protected int expect;

    protected View headerView;
    protected ViewPager bannersViewPager;
    protected TextView zhuanTv;
    protected View[] indicatorViews;
    protected LinearLayout indicators;

    protected TextView priceTv;
    protected TextView endpriceTv;
    protected TextView volumeTv;
    protected TextView titleTv;
    protected TextView couponTv;
    protected TextView sellerTv;
    protected View seller_box;
    protected TextView desc_tv;
    protected View desc_box;

    protected View videoBtn;
    protected View couponView;
    protected View favoriteBtn;
    protected WebView contentWebView;

    /**
     * task advances the carousel and task2 resizes the WebView. Timers run them on background
     * threads, so each task only posts work to handler, which runs on the main thread.
     */
    protected TimerTask task;
    protected TimerTask task2;
    protected Handler handler;
    protected Timer timer;
    protected Timer timer2;
    protected Handler mHandler;

    /**
     * One NetworkImageView per entry of small_images, rebuilt by showBanners and served by
     * BannersAdapter in index order.
     */
    protected ArrayList<View> bannerViews = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // A measured height is never -1, so the first introRefresh always applies a size.
        measuredHeight = -1;

        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        // A malformed data extra is ignored and leaves item null; the later null checks then skip
        // the content and fall back to an empty image array.
        String data = intent.getStringExtra("data");
        isPdd = intent.getIntExtra("isPdd", 0);
        if (data != null) {
            try {
                item = new JSONObject(data);
            } catch (JSONException ignored) {
            }
        }
        // An explicit tb_id extra wins; otherwise the id comes from the product JSON.
        tb_id = intent.getStringExtra("tb_id");
        if (TextUtils.isEmpty(tb_id) && item != null) {
            tb_id = item.optString("tb_id");
        }
        updataShopInfo(tb_id);
        updataCode();
        if (item != null) {
            // A nonzero isPdd extra wins over the JSON's is_pdd.
            if (isPdd == 0) isPdd = item.optInt("is_pdd");
            small_images = item.optJSONArray("small_images");
            // Images are kept apart from item, so item.toString() sent to ShareActivity leaves
            // them out; they travel as their own small_images extra.
            item.remove("small_images");
        }
        // Guarantees a non-null array for showBanners, tag_init and openShareActivity.
        if (small_images == null) small_images = new JSONArray();

        // Any value other than 1 to 4, including 0, uses the default endpoint pair.
        if (isPdd == 4) {
            api = "https://shop.example/api/sn/detail";
            api_share = "https://shop.example/api/sn/share";
        } else if (isPdd == 3) {
            api = "https://shop.example/api/wph/detail";
            api_share = "https://shop.example/api/wph/share";
        } else if (isPdd == 2) {
            api = "https://shop.example/api/jd/detail";
            api_share = "https://shop.example/api/jd/share";
        } else if (isPdd == 1) {
            api = "https://shop.example/api/pdd/detail";
            api_share = "https://shop.example/api/pdd/share";
        } else {
            api = "https://shop.example/api/index/goodsinfo";
            api_share = "https://shop.example/api/index/share";
        }

        // Order matters. initHeaderView needs isPdd and tb_id for the description page, and it
        // creates the views and bannersAdapter that initView, configContent and showBanners use.
        // configContent draws the Intent data right away while infoApi's asynchronous reply is
        // pending.
        initHeaderView();
        initView();
        infoApi();
        configContent();
        handler = new Handler();
        // TimerTask.run executes on the Timer's thread, so both tasks hop to the main thread
        // through handler before touching views.
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        next();
                    }
                });
            }
        };
        task2 = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        introRefresh();
                    }
                });
            }
        };

        //自动滚动
        if (timer == null) {
            timer = new Timer();
            // First carousel step after 3.5 s, then one every 3.5 s.
            timer.schedule(task, 3500, 3500);
        }
        if (timer2 == null) {
            timer2 = new Timer();
            // Re-measures the WebView at once and then every second, so its height follows the
            // page while it loads.
            timer2.schedule(task2, 0, 1000);
        }


        // Builds the carousel from the Intent images; infoApi may rebuild it later.
        showBanners();

        // Code 1 gets no description page in initHeaderView. Instead, its image list is fetched on
        // a worker thread and appended to the RecyclerView data on the main thread.
        if (this.isPdd == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONArray images = PddNetUtils.requestGet(tb_id);
                    if (images != null && images.length() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.appendJSONArray(images, list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /*更新活动码信息*/
    private void updataCode(){
        // Broadcasts this action with giftType 10 to any registered receiver; nothing waits for a
        // result.
        sendBroadcast(new Intent().setAction("elephant.Index0Activity").putExtra("giftType",10));
    }

    /*上报商品浏览行为*/
    private void updataShopInfo(String tb_id) {
        // The report's response is ignored.
        NetWorkCallbackInterface anInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String response) {
            }
        };
        String body = "";
        try {
            JSONObject params = new JSONObject();
            params.put("behavior", "40");
            params.put("remark", "商品信息");
            params.put("container", "DetailActivity");
            params.put("link", "访问商品id:"+tb_id);
            body = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.sendJsonPostServer(HttpServer.insertBehavior,body,false, anInterface);
    }

    protected int measuredHeight;

    /**
     * Measures the WebView with unspecified width and height to get its full content height, then
     * sets that as its layout height, so the page grows inside the list header. The layout params
     * are reset only when the height has changed since the last tick, which avoids a relayout
     * every second.
     */
    protected void introRefresh() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentWebView.measure(w, h);
        int height = contentWebView.getMeasuredHeight();
        if (height != measuredHeight) {
            measuredHeight = height;
            // The cast requires the WebView's parent in the header layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentWebView.getLayoutParams();
            params.width = MainApplication.width;
            params.height = height;
            contentWebView.setLayoutParams(params);
        }
    }

    /**
     * Must run after initHeaderView, because the adapter takes headerView as its header. The
     * adapter wraps list directly, so later appends only need notifyDataSetChanged.
     */
    protected void initView() {
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        buyBtn = findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(this);
        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        ImageAdaper imageAdapter = new ImageAdaper(list);
        imageAdapter.setHasStableIds(true);
        imageAdapter.setHeaderView(headerView);
        adapter = imageAdapter;

        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests full details for tb_id. On status 200, an info object replaces item and redraws the
     * header, and a non-empty small_images array replaces the carousel contents in the same
     * JSONArray instance before the banners are rebuilt. Any other status only shows the message.
     */
    protected void infoApi() {
        ContentValues params = new ContentValues();
        params.put("tb_id", tb_id);
        params.put("favorite", 1);

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(api, params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String message, JSONObject response) {
                if (status == 200) {
                    JSONObject info = response.optJSONObject("info");
                    if (info != null) {
                        item = info;
                        configContent();
                    }

                    JSONArray d_small_images = response.optJSONArray("small_images");
                    if (d_small_images != null && d_small_images.length() > 0) {
                        Utils.clearJSONArray(small_images);
                        Utils.appendJSONArray(d_small_images,small_images);
                        showBanners();
                    }
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }

    /**
     * Fills the header views from item; a null item leaves them as inflated. It runs once with the
     * Intent data and again with the detail response, so most rows set their visibility in both
     * branches.
     */
    protected void configContent() {
        if (item == null) return;

        // The leading space is a placeholder that the ImageSpan below covers with the source icon,
        // spanning characters 0 to 1.
        SpannableString titleText = new SpannableString(" " + item.optString("title"));
        int drawableId = R.mipmap.taobao2;
        // The icon follows item's own is_tmall and is_pdd rather than the isPdd field, and
        // is_tmall == 1 is checked first.
        if (item.optInt("is_tmall") == 1) {
            drawableId = R.mipmap.tmail2;
        } else if (item.optInt("is_pdd") == 4) {
            drawableId = R.mipmap.sn2;
        } else if (item.optInt("is_pdd") == 3) {
            drawableId = R.mipmap.wph2;
        } else if (item.optInt("is_pdd") == 2) {
            drawableId = R.mipmap.jd2;
        } else if (item.optInt("is_pdd") == 1) {
            drawableId = R.mipmap.pdd2;
        }
        // Bounds must be set, or the ImageSpan has a zero-size drawable to draw.
        Drawable drawable = MainApplication.context().getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        titleText.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        titleTv.setText(titleText);
        // A non-empty note replaces the volume line and is drawn red.
        if (!TextUtils.isEmpty(item.optString("note"))) {
            volumeTv.setTextColor(Color.parseColor("#FF2020"));
            volumeTv.setText(item.optString("note"));
        } else {
            // For code 2 the volume number is labelled as a review count; for every other code it
            // is labelled as monthly sales.
            if (isPdd == 2) {
                volumeTv.setText("评论数 " + item.optString("volume"));
            } else {
                volumeTv.setText("月销量 " + item.optString("volume"));
            }
        }

        // Prices are integers in item, formatted by convertMax2Point. The price line is hidden
        // when it equals endprice.
        int price = item.optInt("price");
        int endprice = item.optInt("endprice");
        endpriceTv.setText("¥" + Utils.convertMax2Point(endprice));
        if (price == endprice) {
            priceTv.setVisibility(View.GONE);
        } else {
            priceTv.setVisibility(View.VISIBLE);
        }
        if (isPdd == 4) {
            priceTv.setText("苏宁售价 ¥" + Utils.convertMax2Point(price));
        } else if (isPdd == 3) {
            priceTv.setText("唯品会售价 ¥" + Utils.convertMax2Point(price));
        } else if (isPdd == 2) {
            priceTv.setText("京东售价 ¥" + Utils.convertMax2Point(price));
        } else if (isPdd == 1) {
            priceTv.setText("拼多多售价 ¥" + Utils.convertMax2Point(price));
        } else {
            priceTv.setText("淘宝售价 ¥" + Utils.convertMax2Point(price));
        }

        // The coupon box shows only for a positive coupon_value; a missing key reads as 0 and
        // hides it.
        int couponValue = item.optInt("coupon_value");
        if (couponValue > 0) {
            couponTv.setText(Utils.convertMax2Point(couponValue) + "元");
            couponView.setVisibility(View.VISIBLE);
        } else {
            couponView.setVisibility(View.GONE);
        }

        // The video URL is kept as the button's tag for onClick, and the button is hidden when
        // there is no URL.
        if (TextUtils.isEmpty(item.optString("video_url"))) {
            videoBtn.setVisibility(View.GONE);
        } else {
            videoBtn.setVisibility(View.VISIBLE);
            videoBtn.setTag(item.optString("video_url"));
        }

        // Server-sent show_fx and show_xd texts override the default labels built from expect.
        String showFx = item.optString("show_fx");
        int expect = item.optInt("expect");
        if (TextUtils.isEmpty(showFx)) {
            shareBtn.setText("分享赚¥" + Utils.convert2Point(expect));
        } else {
            shareBtn.setText(showFx);
        }

        String showXd = item.optString("show_xd");
        if (TextUtils.isEmpty(showXd)) {
            buyBtn.setText("下单返¥" + Utils.convert2Point(expect));
        } else {
            buyBtn.setText(showXd);
        }

        String expectText = Utils.convert2Point(expect);
        // The raw rate is expect * 10000 / endprice as a double, before convert3Point formats it;
        // e.g. expect 150 and endprice 3000 give 500.0. When expect is at least endprice, both
        // texts become "xx". That also covers endprice 0 with a non-negative expect, where the
        // division gives Infinity or NaN.
        String commissionRate = Utils.convert3Point(1.0 * expect * 10000 / endprice);

        if (expect >= endprice) {
            expectText = "xx";
            commissionRate = "xx";
        }

        zhuanTv.setText("该商品佣金比例为" + commissionRate + "%（预估为" + expectText + "元）");

        // Falls back to desc_txt when guide_article is empty or the literal text "null", which
        // optString returns for a JSON null.
        String guide_article = item.optString("guide_article");
        if (TextUtils.isEmpty(guide_article) || guide_article.equals("null")) {
            guide_article = item.optString("desc_txt");
        }
        if (!TextUtils.isEmpty(guide_article) && !guide_article.equals("null") && desc_box != null && desc_tv != null) {
            desc_box.setVisibility(View.VISIBLE);
            desc_tv.setText(guide_article);
        }

        // The seller row needs both shop_id and seller, because the seller_box click and
        // shoplinkAction send them.
        if (TextUtils.isEmpty(item.optString("shop_id")) || TextUtils.isEmpty(item.optString("seller"))) {
            seller_box.setVisibility(View.GONE);
        } else {
            sellerTv.setText(item.optString("seller"));
            seller_box.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the header with no parent, finds its views and wires their clicks, then configures
     * and loads the description WebView. It also sizes the banner box and attaches the banner
     * adapter and page listener.
     */
    protected void initHeaderView() {
        headerView = LayoutInflater.from(MainApplication.context()).inflate(R.layout.activity_detail_header, null);
        bannersViewPager = headerView.findViewById(R.id.banners);
        zhuanTv = headerView.findViewById(R.id.zhuanTv);
        headerView.findViewById(R.id.zhuan_box).setOnClickListener(this);
        indicators = headerView.findViewById(R.id.indicators);
        videoBtn = headerView.findViewById(R.id.video);
        videoBtn.setOnClickListener(this);
        couponView = headerView.findViewById(R.id.couponView);
        titleTv = headerView.findViewById(R.id.title);
        sellerTv = headerView.findViewById(R.id.seller);
        seller_box = headerView.findViewById(R.id.seller_box);
        seller_box.setOnClickListener(this);
        endpriceTv = headerView.findViewById(R.id.endprice);
        priceTv = headerView.findViewById(R.id.price);
        volumeTv = headerView.findViewById(R.id.volume);
        couponTv = headerView.findViewById(R.id.coupon);
        desc_box = headerView.findViewById(R.id.desc_box);
        desc_tv = headerView.findViewById(R.id.desc_tv);
        headerView.findViewById(R.id.desc_cp).setOnClickListener(this);

        contentWebView = headerView.findViewById(R.id.contentWebView);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setScrollContainer(false);
        WebSettings settings = contentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用地理定位
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(true);


        settings.setDomStorageEnabled(true);
        // 134217728 bytes is 128 × 1024 × 1024, a 128 MiB app cache kept under the application's
        // cache directory.
        settings.setAppCacheMaxSize(134217728L);
        String appCacheDir = getApplication().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);
        settings.setAppCacheEnabled(true);
        // All three file-access settings are off, so the page cannot read local files.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, mixed http content on https pages follows the compatibility
            // mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("shouldOverrideUrl", "shouldOverrideUrlLoading:" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
                // Cancelling refuses any page whose certificate check fails, so it does not load.
                handler.cancel();
            }
        });

        // Code 1, and any code above 4, loads no page here.
        if (isPdd == 0) {
            contentWebView.loadUrl("https://mdetail.tmall.com/templates/pages/desc?id=" + tb_id);
        } else if (isPdd == 2) {
            contentWebView.loadUrl("https://shop.example/index/sh/jddetail?sku=" + tb_id);
        } else if (isPdd == 3) {
            contentWebView.loadUrl("https://shop.example/index/sh/wphdetail?sku=" + tb_id);
        } else if (isPdd == 4) {
            contentWebView.loadUrl("https://shop.example/index/sh/sndetail?sku=" + tb_id);
        }

        //调整大小
        RelativeLayout bannerBox = headerView.findViewById(R.id.bannerBox);
        // Makes the banner area square, with MainApplication.width on each side; the cast requires
        // a LinearLayout parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerBox.getLayoutParams();
        params.width = MainApplication.width;
        params.height = MainApplication.width;
        bannerBox.setLayoutParams(params);

        bannersAdapter = new BannersAdapter();
        bannersViewPager.setAdapter(bannersAdapter);

        // Removing the listener first stops it from being registered twice if this method runs
        // again.
        bannersViewPager.removeOnPageChangeListener(onPageChangeListener);
        bannersViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
            }
            break;
            case R.id.buyBtn: {
                // Buy and share use the same request. The flag tells shareAction whether to open
                // the purchase link or go to the share screen.
                shareAction(true);
            }
            break;
            case R.id.shareBtn: {
                shareAction(false);
            }
            break;
            case R.id.desc_cp: {
                // Copies the shown recommendation text; if there is no clipboard service, a
                // failure toast appears instead.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("推荐理由", "" + desc_tv.getText().toString()));
                    MyToast.Toast("复制成功");
                } else {
                    MyToast.Toast("复制失败");
                }
            }
            break;
            case R.id.seller_box: {
                // Codes other than 1 and 2 need a login token first, and of those only code 0 goes
                // on to shoplinkAction. Codes 1 and 2 open List2Activity with the shop details and
                // no login check.
                if (isPdd != 1 && isPdd != 2) {
                    if (TextUtils.isEmpty(NetUtils.accesstoken())) {
                        startActivity(new Intent(DetailActivity.this, Reg2Activity.class));
                        return;
                    }
                    if (isPdd == 0) shoplinkAction();
                } else {
                    Intent intent = new Intent(this, List2Activity.class);
                    intent.putExtra("shop_id", item.optString("shop_id"));
                    intent.putExtra("seller", item.optString("seller"));
                    intent.putExtra("isPdd", isPdd);
                    startActivity(intent);
                }
            }
            break;
            case R.id.video: {
                Intent intent = new Intent(this, VideoActivity.class);
                // The tag was set by configContent, which shows this button only when a video URL
                // exists.
                intent.putExtra("video", v.getTag().toString());
                startActivity(intent);
            }
            break;
            case R.id.zhuan_box: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("说明").setMessage("此处仅为预估，实际佣金以实际结算为准，与实际付款金额有关，不要使用淘宝红包付款");
                builder.setPositiveButton("确认", null);
                builder.create().show();
            }
            break;
        }
    }

    /**
     * Asks the shoplink endpoint for the shop's page. A non-empty oauth in the reply opens a
     * dialog whose button calls Utils.openTaobaoAuth; otherwise the returned link opens in
     * Web2Activity. Status 1004 opens Reg2Activity.
     */
    private void shoplinkAction() {
        if (TextUtils.isEmpty(NetUtils.accesstoken())) {
            startActivity(new Intent(this, Reg2Activity.class));
            return;
        }
        ContentValues params = new ContentValues();
        params.put("shop_id", item.optString("shop_id"));
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://shop.example/api/index/shoplink", params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String message, JSONObject response) {
                // The reply can arrive after the screen is closing, and showing a dialog or
                // starting an activity from a finished activity is skipped here.
                if (isFinishing() || isDestroyed()) return;
                if (status == 200) {
                    final String oauth = response.optString("oauth");
                    String oauth_Title = response.optString("oauth_Title");
                    String oauth_Message = response.optString("oauth_Message");
                    String oauth_Button = response.optString("oauth_Button");
                    if (!TextUtils.isEmpty(oauth)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(DetailActivity.this);
                        builder.setTitle(oauth_Title).setMessage(oauth_Message);
                        builder.setNegativeButton(oauth_Button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked again, because the activity can finish while the dialog
                                // is still showing.
                                if (!isFinishing() && !isDestroyed()) {
                                    Utils.openTaobaoAuth(DetailActivity.this, oauth);
                                }
                                dialog.cancel();
                            }
                        });
                        // A neutral button with empty text that only closes the dialog.
                        builder.setNeutralButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(DetailActivity.this, Web2Activity.class);
                        intent.putExtra("url", response.optString("link"));
                        intent.putExtra("title", item.optString("seller"));
                        startActivity(intent);
                    }
                } else if (status == 1004) {
                    Intent intent = new Intent(DetailActivity.this, Reg2Activity.class);
                    startActivity(intent);
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }

    /**
     * Requests share data for tb_id and title, then branches on isPdd. Code 2 calls Utils.openJd
     * with app_url, and codes 1, 3 and 4 call JumpUtils.jump2 with wx_url and app_url. Every other
     * code either shows the oauth dialog or stores the url, expect, shibboleth_info and
     * share_link. When openTaoBao is true the buy route runs; when it is false, openShareActivity
     * runs and reads the fields set here.
     */
    private void shareAction(final boolean openTaoBao) {
        // Without a login token the user goes to Reg2Activity and no request is sent.
        if (TextUtils.isEmpty(NetUtils.accesstoken())) {
            startActivity(new Intent(DetailActivity.this, Reg2Activity.class));
            return;
        }

        ContentValues params = new ContentValues();
        params.put("tb_id", tb_id);
        params.put("title", item.optString("title"));
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(api_share, params, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int status, String message, JSONObject response) {
                if (isFinishing() || isDestroyed()) return;
                if (status == 200) {
                    invite_url = response.optString("invite_url");
                    share_content = response.optString("share_content");
                    if (isPdd == 2) {
                        pdd_share_url = response.optString("url");
                        pdd_app_url = response.optString("app_url");
                        if (openTaoBao) {
                            Utils.openJd(DetailActivity.this, pdd_app_url);
                        } else {
                            openShareActivity();
                        }
                    } else if (isPdd == 1 || isPdd == 3 || isPdd == 4) {
                        pdd_share_url = response.optString("url");
                        pdd_app_url = response.optString("app_url");
                        pdd_wx_url = response.optString("wx_url");
                        if (openTaoBao) {
                            JumpUtils.jump2(DetailActivity.this, pdd_wx_url, "pdd", pdd_app_url);
                        } else {
                            openShareActivity();
                        }
                    } else {
                        final String oauth = response.optString("oauth");
                        String oauth_Title = response.optString("oauth_Title");
                        String oauth_Message = response.optString("oauth_Message");
                        String oauth_Button = response.optString("oauth_Button");
                        if (!TextUtils.isEmpty(oauth)) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(DetailActivity.this);
                            builder.setTitle(oauth_Title).setMessage(oauth_Message);
                            builder.setNegativeButton(oauth_Button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isFinishing() && !isDestroyed()) {
                                        Utils.openTaobaoAuth(DetailActivity.this, oauth);
                                    }
                                    dialog.cancel();
                                }
                            });
                            builder.setNeutralButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else {
                            // openShareActivity later reads shibboleth, share_link and expect,
                            // while taobaoUrl is used right away by the buy route.
                            taobaoUrl = response.optString("url");
                            expect = response.optInt("expect");
                            shibboleth = response.optString("shibboleth_info");
                            share_link = response.optString("share_link");
                            if (openTaoBao) {
                                Utils.openTaobao(DetailActivity.this, taobaoUrl);
                            } else {
                                openShareActivity();
                            }
                        }
                    }
                } else if (status == 1004) {
                    // Status 1004 opens Reg2Activity instead of showing the message.
                    Intent intent = new Intent(DetailActivity.this, Reg2Activity.class);
                    startActivity(intent);
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 155 is the request code used by openShareActivity, so granting it retries the share,
        // which now passes the permission check.
        if (requestCode == 155) {
            openShareActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shown for every denied request code.
        MyToast.Toast("图片素材需要访问您的存储卡");
    }

    /**
     * Needs write access to external storage; without it, the permission is requested and the
     * method returns, to be re-entered from onPermissionsGranted. For codes above 0, share_link
     * carries pdd_share_url; otherwise shibboleth and share_link from the share response are sent.
     * item goes as a JSON string without small_images, which travel separately.
     */
    private void openShareActivity() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(DetailActivity.this, "图片素材需要访问您的存储卡", 155, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        Intent intent = new Intent(this, ShareActivity.class);
        if (isPdd > 0) {
            intent.putExtra("share_link", pdd_share_url);
        } else {
            intent.putExtra("shibboleth", shibboleth);
            intent.putExtra("share_link", share_link);
        }
        intent.putExtra("invite_url", invite_url);
        intent.putExtra("share_content", share_content);
        intent.putExtra("isPdd", isPdd);
        intent.putExtra("small_images", small_images.toString());
        // expect starts at 0, so unless the share response set it negative, its value is written
        // into item before serializing.
        if (isPdd == 0 && expect >= 0) {
            try {
                item.put("expect", expect);
            } catch (Exception ignored) {
            }
        }
        intent.putExtra("item", item.toString());

        startActivity(intent);
    }

    protected BannersAdapter bannersAdapter;

    /**
     * Keeps exactly one indicator selected, matching the page shown. The length check skips
     * positions that have no indicator.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            Log.e("OnPageChangeListener", "onPageScrolled:" + i);
        }

        @Override
        public void onPageSelected(int position) {
            Log.e("OnPageChangeListener", "onPageSelected:" + position);
            if (indicatorViews != null && indicatorViews.length > position) {
                indicatorViews[position].setSelected(true);
                for (int i = 0; i < indicatorViews.length; i++) {
                    if (i != position) {
                        indicatorViews[i].setSelected(false);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Serves the prebuilt views in bannerViews. Each page object is the view itself, so
     * isViewFromObject compares identity.
     */
    private class BannersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            Log.e("BannersAdapter", "isViewFromObject:" + arg0.toString() + "," + arg1.toString());
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.e("BannersAdapter", "destroyItem:" + position);
            // Guarded because showBanners can shrink bannerViews before the pager destroys its old
            // pages.
            if (bannerViews.size() > position) container.removeView(bannerViews.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            Log.e("BannersAdapter", "finishUpdate:" + container.toString());
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            Log.e("BannersAdapter", "getItemPosition");
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.e("BannersAdapter", "getPageTitle:" + position);
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("BannersAdapter", "instantiateItem:" + position);
            View view = bannerViews.get(position);
            // A view can have only one parent, so it is detached from any earlier container before
            // being added. That happens when showBanners resets the adapter.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return view;
        }
    }

    /**
     * Advances one page and wraps to 0 after the last; e.g. with 3 images, page 2 moves to 3,
     * which equals the count, so it becomes 0.
     */
    private void next() {
        int current = bannersViewPager.getCurrentItem();
        current++;
        if (current == bannersAdapter.getCount()) {
            current = 0;
        }
        bannersViewPager.setCurrentItem(current);
    }

    /**
     * Rebuilds one image view per URL, each showing default_box while loading or on error. Setting
     * the adapter again makes the pager drop its old pages and rebuild from the new list. tag_init
     * then creates the same number of indicators, so the indices match.
     */
    private void showBanners() {
        //banners
        bannerViews.clear();
        NetworkImageView nivImage;
        for (int i = 0; i < small_images.length(); i++) {
            nivImage = new NetworkImageView(this);
            nivImage.setDefaultImageResId(R.mipmap.default_box);
            nivImage.setErrorImageResId(R.mipmap.default_box);
            nivImage.setImageUrl(small_images.optString(i), MainApplication._mImageLoader());
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewPager.LayoutParams.MATCH_PARENT;
            params.height = ViewPager.LayoutParams.MATCH_PARENT;
            nivImage.setLayoutParams(params);
            nivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerViews.add(nivImage);
        }
        bannersViewPager.setAdapter(bannersAdapter);

        tag_init();
    }

    /**
     * Dots are 20×20 px with 15 px side and 5 px vertical margins, and radio_selector changes
     * their look with the selected state. The first dot starts selected, matching page 0 after the
     * adapter reset.
     */
    private void tag_init() {
        indicators.removeAllViews();

        indicatorViews = new View[small_images.length()];
        for (int i = 0; i < small_images.length(); i++) {
            indicatorViews[i] = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(15, 5, 15, 5);
            indicatorViews[i].setLayoutParams(params); 	//设置点点点view的参数
            indicatorViews[i].setBackgroundResource(R.drawable.radio_selector);//设置参数背景
            if (i == 0) {
                indicatorViews[i].setSelected(true);
            } else {
                indicatorViews[i].setSelected(false);
            }
            indicators.addView(indicatorViews[i]);
        }
    }

    @Override
    protected void onDestroy() {
        // Both timers tick on their own threads until cancelled, posting to this screen.
        timer.cancel();
        timer2.cancel();
        super.onDestroy();
    }
}
