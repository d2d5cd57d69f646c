/*
 * Static helpers for the shop screens. They open product links in installed shopping apps through
 * their SDKs, falling back to WebActivity, and choose and clean a storage directory whose path is
 * kept in the common SharedPreferences. They also render a product share card off screen into a
 * Bitmap, and provide bitmap, unit, price and JSONArray utilities. Because filePath and
 * newFilePath share the stored path, a newFilePath call redirects every later filePath call.
 * Prices arrive as cents, and the convert methods turn them into decimal text for sharePicView's
 * labels.
 */
package little.elephant.DakaShop.DakaUi.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import little.elephant.DakaShop.DakaUi.activity.WebActivity;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    public static final String HTML_URL_PRE = "https://tk.shop.example/flhtml/";

    /**
     * Does nothing for a destroyed or finishing activity. The callback's url parameter shadows the
     * argument, so the fallback page opens the address the Kepler service reports.
     */
    public static void openJd(final Activity context, final String url) {

        if (context == null || context.isDestroyed() || context.isFinishing())
            return;

        KeplerApiManager.getWebViewService().openAppWebViewPage(context, url, new KeplerAttachParameter(), new OpenAppAction() {

            @Override
            public void onStatus(int status, String url) {

                // 状态3时改用内置网页打开
                if (status == 3) {

                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("title", "京东商城");
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void openTaobaoAuth(final Activity context, String url) {

        if (context == null) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
//只是覆盖
        if (cm != null)
            cm.setPrimaryClip(ClipData.newPlainText("text", ""));

        if (isAppInstalled(context, "com.taobao.taobao")) {

            if (url.startsWith("http://")) {
                url = "taobao://" + url.substring(7);
            } else if (url.startsWith("https://")) {
                url = "taobao://" + url.substring(8);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "淘宝网");
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same clipboard and install checks as openTaobaoAuth, but the installed case goes
     * through AlibcTrade.openByUrl in native mode with a back link. Both callbacks only log, so
     * callers learn nothing of the outcome.
     */
    public static void openTaobao(final Activity context, final String url) {

        if (context == null) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
//只是覆盖
        if (cm != null)
            cm.setPrimaryClip(ClipData.newPlainText("text", ""));

        if (isAppInstalled(context, "com.taobao.taobao")) {
            AlibcShowParams showParams = new AlibcShowParams();
            showParams.setOpenType(OpenType.Native);
            showParams.setClientType("taobao");
            showParams.setBackUrl("alisdk://");
            AlibcTrade.openByUrl(context, "", url, null, new WebViewClient(),
                    new WebChromeClient(), showParams, null, null, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            Log.e("alibcTradeResult", "alibcTradeResult:" + alibcTradeResult.toString());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("AlibcTrade", "AlibcTrade:" + msg);
                        }
                    });
        } else {

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", "淘宝网");
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Presence is judged by whether getPackageInfo throws NameNotFoundException. On newer Android
     * versions, package visibility rules can hide an installed app and give false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns the saved directory, or the storage root plus /tbk when none is saved, and creates
     * the folders when missing. The default is not stored, so it is recomputed on each call.
     */
    public static String filePath() {

        SharedPreferences sp = MainApplication.context().getSharedPreferences("common", Activity.MODE_PRIVATE);
        String path = sp.getString("path", "");
        if (TextUtils.isEmpty(path)) {
            path = getExternalStorageDirectory() + "/tbk";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Creates a fresh directory named /tbk followed by the current millisecond count and saves it
     * as the new path. apply writes to disk in the background but updates the in-memory
     * preferences at once, so a following filePath sees the new value.
     */
    public static String newFilePath() {

        SharedPreferences sp = MainApplication.context().getSharedPreferences("common", Activity.MODE_PRIVATE);
        String path = getExternalStorageDirectory() + "/tbk" + System.currentTimeMillis();
        sp.edit().putString("path", path).apply();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 区分版本代码
     */
    public static String getExternalStorageDirectory() {

        // From API 29 this is the app's own external documents folder, which needs no storage
        // permission; earlier versions use the shared external storage root.
        if (Build.VERSION.SDK_INT >= 29) {
            return MainApplication.context().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * 删除文件夹中超过一天的文件
     */
    public static void deleteDir(String path) {

        File dir = new File(path);
        deleteDirAndFile(dir);
    }

    /**
     * Walks the tree recursively and deletes only regular files last modified more than 86,400,000
     * ms (24 hours) ago; a file exactly that old stays. Directories are never removed, even when
     * emptied. A null, missing or non-directory argument does nothing.
     */
    public static void deleteDirAndFile(File path) {

        if (path != null && path.exists()) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                // listFiles returns null when the directory cannot be read.
                if (files == null) return;
                for (File f : files) {
                    if (f.isFile()) {
                        long age = System.currentTimeMillis() - f.lastModified();
                        if (age > 24 * 60 * 60 * 1000) {
                            f.delete();
                        }
                    } else if (f.isDirectory()) {
                        deleteDirAndFile(f);
                    }
                }
            }
        }
    }

    /**
     * Builds a share card on a view that is never attached to a window. The card holds the product
     * photo (path when non-empty, else data's picture), a badged title, price labels and a QR code
     * of code. imageListener receives the rendered card only after a non-null bitmap arrives, and
     * on a load error it is never called.
     */
    public static void sharePicView(JSONObject data, String path, String code, final ImageListener imageListener) {

        String picUrl = data.optString("picture");
        if (!TextUtils.isEmpty(path)) picUrl = path;

        final View picture_share = LayoutInflater.from(MainApplication.context()).inflate(R.layout.picture_share, null);
        layoutView(picture_share, 1080, 1400);
        final ImageView pictureView = (ImageView) picture_share.findViewById(R.id.pictureView);
        ImageView qrView = (ImageView) picture_share.findViewById(R.id.qr_code);
        TextView titleView = (TextView) picture_share.findViewById(R.id.titleTv);
        TextView priceView = (TextView) picture_share.findViewById(R.id.priceTv);
        TextView couponView = (TextView) picture_share.findViewById(R.id.coupon);
        TextView endPriceView = (TextView) picture_share.findViewById(R.id.endpriceTv);

        // The leading space is the placeholder that the badge image replaces through the span over
        // index 0 to 1.
        SpannableString sStr = new SpannableString(" " + data.optString("title"));
        // Later assignments win, so is_tmall 1 overrides any is_pdd value: is_pdd 2 with is_tmall
        // 1 shows tmail2. An is_pdd outside 1 to 4 keeps taobao2.
        int imageId = data.optInt("is_pdd") == 4 ? R.mipmap.sn2 : R.mipmap.taobao2;
        imageId = data.optInt("is_pdd") == 3 ? R.mipmap.wph2 : imageId;
        imageId = data.optInt("is_pdd") == 2 ? R.mipmap.jd2 : imageId;
        imageId = data.optInt("is_pdd") == 1 ? R.mipmap.pdd2 : imageId;
        imageId = data.optInt("is_tmall") == 1 ? R.mipmap.tmail2 : imageId;
        Drawable drawable = MainApplication.context().getResources().getDrawable(imageId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        sStr.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.setText(sStr); //设置标题头
        String price = convertMax2Point(data.optString("price")); //商品价格
        // Only is_pdd 2 and 1 get their own label; 3, 4 and every other value fall into the last
        // branch.
        if (data.optInt("is_pdd") == 2) {
            priceView.setText("京东在售价 ¥ " + price);
        } else if (data.optInt("is_pdd") == 1) {
            priceView.setText("拼多多在售价 ¥ " + price);
        } else {
            priceView.setText("淘宝在售价 ¥ " + price);
        }

        String endprice = convertMax2Point(data.optString("endprice")); //卷后价
        endPriceView.setText("¥ " + endprice);

        String couponStr = data.optString("coupon_value"); //优惠价
        couponView.setText(convertMax2Point(couponStr) + "元");

        Bitmap qrBitmap = NetUtils.generateQRBitmap(code, 280, 280); //生成二维码Bitmap
        qrView.setImageBitmap(qrBitmap);

        MainApplication._mImageLoader().get(picUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (imageListener != null) {
                    Bitmap bitmap = response.getBitmap(); //请求成功获取结果Bitmap
                    // Volley's ImageLoader can first answer with a null bitmap when the image is
                    // not cached, then again once it loads; this check skips that first call.
                    if (bitmap != null) {
                        pictureView.setImageBitmap(bitmap);
                        // The snapshot is taken only after the photo is set, so the captured
                        // Bitmap includes it.
                        Bitmap shareBitmap = NetUtils.loadBitmapFromView(picture_share);
                        imageListener.onBitmapReceive(shareBitmap);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Receives the finished share card from sharePicView.
     */
    public interface ImageListener {
        void onBitmapReceive(Bitmap bitmap);
    }

    /**
     * A detached view gets no layout pass, so this lays it out by hand: it measures at the exact
     * width with the height capped at 10000, then lays out at the measured size. For example,
     * width 1080 with content 1350 tall ends at 1080 by 1350; the height argument only serves the
     * first layout.
     */
    private static void layoutView(View v, int width, int height) {
        v.layout(0, 0, width, height);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * 把图片变成圆角
     *
     * @param bitmap 需要修改的图片
     * @return 圆角图片
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        // Crops the centred square and draws it as a circle on a transparent canvas the size of
        // the input. For 300 by 200, left = 50, right = 250 and the radius is 100, so the side
        // strips stay transparent.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = 0, top = 0, right = width, bottom = height;
        // Integer division happens before the float conversion, so an odd side of 201 gives a
        // radius of 100.
        float roundPx = height / 2;
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundPx = width / 2;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, the bitmap drawn next is kept only where the rounded rectangle was painted;
        // only the mask's coverage matters, not its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static int dp2px(float dp) {
        float scale = MainApplication.context().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to nearest: 11 dp at density 1.5 is
        // 16.5 + 0.5 = 17 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @param str 需要转的字符串 精确到分
     */
    public static String convert2Point(String str) {
        // Treats the text as cents and always prints two decimals without grouping: "1999" gives
        // 19.99 and "5" gives 0.05. Unparsable text, null included, yields an empty string. The
        // decimal separator follows the default locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setMinimumFractionDigits(2); //设置最小小数位数，都是为了保证精度
        df.setGroupingUsed(false); //不使用分组
        String result = "";
        try {
            result = df.format(Double.parseDouble(str) / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param num 需要转的数 精确到分
     */
    public static String convert2Point(int num) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setMinimumFractionDigits(2); //设置最小小数位数，都是为了保证精度
        df.setGroupingUsed(false); //不使用分组
        // Same as the String form, with no failure case: 150 gives 1.50.
        return df.format((double) num / (double) 100);
    }

    /**
     * @return 精确到分
     */
    public static String convert2Point(double price) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setMinimumFractionDigits(2); //设置最小小数位数，都是为了保证精度
        df.setGroupingUsed(false); //不使用分组
        // Same rule for a double of cents: 199.0 gives 1.99.
        return df.format(price / 100);
    }

    public static String convert3Point(double price) {
        // Three fixed decimals from cents: 1234.0 gives 12.340.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(3); //设置最大小数位数
        df.setMinimumFractionDigits(3); //设置最小小数位数，都是为了保证精度
        df.setGroupingUsed(false); //不使用分组
        return df.format(price / 100);
    }

    /**
     * @param str 需要转的字符串 精确到分
     */
    public static String convertMax2Point(String str) {
        // Unlike convert2Point, trailing zeros are dropped: "1990" gives 19.9 and "2000" gives 20.
        // Unparsable text gives an empty string.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setGroupingUsed(false); //不使用分组
        String result = "";
        try {
            result = df.format(Double.parseDouble(str) / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param num 需要转的数 精确到分
     */
    public static String convertMax2Point(int num) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setGroupingUsed(false); //不使用分组
        // 1005 gives 10.05 and 300 gives 3.
        return df.format((double) num / (double) 100);
    }

    /**
     * @return 精确到分
     */
    public static String convertMax2Point(double amount) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(2); //设置最大小数位数
        df.setGroupingUsed(false); //不使用分组
        // 250.0 gives 2.5.
        return df.format(amount / 100);
    }

    public static void clearJSONArray(JSONArray a) {

        // The length is read once because each remove(0) shifts the rest left, so the loop empties
        // the array in place. JSONArray.remove needs API 19 or later.
        int len = a.length();
        for (int i = 0; i < len; i++) {
            a.remove(0); //从索引0一直删到 len
        }
    }

    public static void appendJSONArray(JSONArray a, JSONArray b) {
        // Appends every element of a to the end of b in order. b is modified, a is not, and
        // duplicates are kept.
        for (int i = 0; i < a.length(); i++) {
            b.put(a.opt(i));
        }
    }

    /**
     * 把a中按字段key在b里不存在的元素追加到b
     */
    public static void appendJSONArray(JSONArray a, JSONArray b, String key) {
        // Every element of both arrays must be a JSONObject. optString reads a missing key as an
        // empty string, so two objects both lacking it count as equal. Because b grows during the
        // loop, an element of a that repeats an earlier one's value is skipped: a =
        // [{id:1},{id:1}] into an empty b adds one object.
        for (int i = 0; i < a.length(); i++) {
            JSONObject it = a.optJSONObject(i); //a
            boolean isContain = false;
            for (int j = 0; j < b.length(); j++) {
                JSONObject jt = b.optJSONObject(j); //b
                String newValue = it.optString(key);
                String oldValue = jt.optString(key);
                if (newValue != null && oldValue != null && newValue.equals(oldValue)) {
                    isContain = true;
                }
            }
            if (!isContain) b.put(it);
        }
    }

    /**
     * Encodes as JPEG at quality 100, so any transparency is lost, and Base64.DEFAULT breaks the
     * text into lines. A null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
