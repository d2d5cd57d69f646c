/*
 * Sends signed form-encoded POST requests to one fixed API base, parses the JSON replies, and
 * keeps session and config data in SharedPreferences. doPost adds app, time, device and version
 * fields to the caller's parameters, then signs them with generateSignature before writing the
 * body; every failure reaches the caller as a ToastException. The access token lives in a static
 * field: accesstoken() fills it lazily from the "user" preferences, storeUserInfo overwrites it,
 * and accesstoken2null clears it along with those preferences. The remaining helpers work on
 * images: building a QR code bitmap, drawing a view into a bitmap, and saving a bitmap as a JPEG
 * registered with the media store.
 */
package little.elephant.DakaShop.DakaUi.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import little.elephant.PublicActivity.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

    /**
     * Every endpoint constant below is this base plus a path, so changing it moves all endpoints
     * at once.
     */
    private static final String basicUrl = "https://tk.shop.example/api/";
    public static final String API_LOGIN = basicUrl + "user/login";
    public static final String API_REG = basicUrl + "user/register";
    public static final String API_WXLOGIN = basicUrl + "user/wxlogin2";
    public static final String API_RESET_PWD = basicUrl + "user/resetpwd";
    public static final String API_SEND_CODE = basicUrl + "user/sendauthcode";
    public static final String API_BIND_MOBILE = basicUrl + "user/bindmobile";
    public static final String API_BIND_ALIPAY = basicUrl + "user/bindalipay";
    public static final String API_CONFIG = basicUrl + "index/config";
    public static final String API_HOME = basicUrl + "index/home";
    public static final String API_HOME_LIST = basicUrl + "index/homelist";
    public static final String API_LIST = basicUrl + "index/list";
    public static final String API_LIST2 = basicUrl + "index/list2";
    public static final String API_SHARE = basicUrl + "index/share";
    public static final String API_GOODS_INFO = basicUrl + "index/goodsinfo";
    public static final String API_SUBJECT = basicUrl + "index/subjectlink";
    public static final String API_INFO = basicUrl + "user/info";
    public static final String API_ORDERLIST = basicUrl + "user/orderlist";
    public static final String API_INCOME_LIST = basicUrl + "user/incomelist";
    public static final String API_SETTLEMENT_LIST = basicUrl + "user/settlementlist";
    public static final String API_PROFIT = basicUrl + "user/profit";
    public static final String API_WITHDRAW = basicUrl + "user/withdraw";
    public static final String API_SHOP_LINK = basicUrl + "index/shoplink";
    public static final String API_LOCAL_SEARCH_LIST = basicUrl + "index/localsearch";
    /**
     * Each of these platform groups follows the same list, detail and share pattern of paths.
     */
    public static final String API_JD_LIST = basicUrl + "jd/list";
    public static final String API_JD_INFO = basicUrl + "jd/detail";
    public static final String API_JD_SHARE = basicUrl + "jd/share";
    public static final String API_SN_LIST = basicUrl + "sn/list";
    public static final String API_SN_INFO = basicUrl + "sn/detail";
    public static final String API_SN_SHARE = basicUrl + "sn/share";
    public static final String API_PDD_LIST = basicUrl + "pdd/list";
    public static final String API_PDD_INFO = basicUrl + "pdd/detail";
    public static final String API_PDD_SHARE = basicUrl + "pdd/share";
    public static final String API_WPH_LIST = basicUrl + "wph/list";
    public static final String API_WPH_INFO = basicUrl + "wph/detail";
    public static final String API_WPH_SHARE = basicUrl + "wph/share";

    /**
     * The key is sent as the app_key field. The secret is never sent and is only used as the HMAC
     * key in generateSignature, so both must match what the server expects.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Milliseconds, used by doPost for both the connect timeout and the read timeout, so one
     * request can wait up to about 8 seconds at each stage.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 8000;

    /**
     * Starts null, so the first accesstoken() call reads the token stored in preferences.
     */
    private static String accesstoken;

    /**
     * Returns the cached token, reading it from the "user" preferences only while the field is
     * null. An empty stored value leaves the field null, so this returns null and reads the
     * preferences again on the next call.
     */
    public static String accesstoken(){
        if(accesstoken == null){
            SharedPreferences pref = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
            String a = pref.getString("accesstoken","");
            if(!TextUtils.isEmpty(a)){
                accesstoken = a;
            }
        }
        return accesstoken;
    }

    /**
     * Clears every key in the "user" preferences, not only the token. It also drops the cached
     * field, so accesstoken() returns null until storeUserInfo runs again.
     */
    public static void accesstoken2null(){
        SharedPreferences pref = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        pref.edit().clear().apply();
        accesstoken = null;
    }

    /**
     * The auth and device fields are written into the caller's own ContentValues instance. Returns
     * the parsed top-level JSON object. Network, HTTP, timeout and parse problems are all turned
     * into a ToastException carrying a short message.
     */
    public static JSONObject doPost(String targetUrl, ContentValues requestParams) throws ToastException {
        // Checks connectivity before any work, so an offline device fails at once and no
        // connection is opened.
        if(false == isNetworkAvailable()){
            throw new ToastException("网络不可用");
        }
        // A null argument is allowed: it becomes an empty set, which still gets all the auth
        // fields below.
        if (null == requestParams) {
            requestParams = new ContentValues();
        }
        StringBuilder requestResult = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;

        requestParams.put("app_key", APP_KEY);
        requestParams.put("auth_nonce", UUID.randomUUID().toString());
        // Unix time in whole seconds, e.g. 1234567 ms becomes "1234". The nonce is a fresh random
        // UUID on every call.
        requestParams.put("auth_timestamp", (System.currentTimeMillis() / 1000) + "");
        // Used as the fallback app_version when the package lookup below throws.
        String versionName = "0.0.1";
        try {
            versionName = MainApplication.context().getPackageManager().getPackageInfo(MainApplication.context().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        requestParams.put("app_version", versionName);
        requestParams.put("bundle_id", MainApplication.CHANNEL);
        requestParams.put("os_version", Build.VERSION.RELEASE);
        requestParams.put("BRAND", Build.BRAND);
        requestParams.put("MANUFACTURER", Build.MANUFACTURER);
        requestParams.put("platform", "2");
        requestParams.put("device_id", deviceId());
        // The signature has to be computed last, after every other field is in place, because only
        // the fields present at this point are covered by it.
        requestParams.put("auth_signature", generateSignature(requestParams));

        try {
            //创建连接
            URL url = new URL(targetUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(DEFAULT_SOCKET_TIMEOUT);
            httpURLConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpURLConnection.connect();
            dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            //构建请求参数
            StringBuilder temp = new StringBuilder();
            // Builds key=value pairs URL-encoded as UTF-8 and joined by '&'. Entries with a null
            // value are left out of the body.
            Set<Map.Entry<String,Object>> set = requestParams.valueSet();
            for (Map.Entry<String,Object> entry : set) {
                if(entry.getValue() != null) {
                    temp.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    temp.append("=");
                    temp.append(URLEncoder.encode(""+entry.getValue(), "UTF-8"));
                    temp.append("&");
                }
            }
            // Removes the trailing '&'. There is always at least one pair, because app_key and
            // auth_nonce are never null.
            temp.deleteCharAt(temp.length()-1);
            System.out.println("网络发送请求:"+targetUrl);
            //添加参数
            dataOutputStream.writeBytes(temp.toString());
            //提交请求
            dataOutputStream.flush();
            //关闭
            dataOutputStream.close();
            dataOutputStream = null;

            // Any status other than 200 becomes a ToastException that includes the code, e.g. 500.
            // The catch below rethrows it unchanged.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new ToastException("HTTP错误码："+responseCode);
            }

            //读取
            inputStream = httpURLConnection.getInputStream();
            // Uses the platform default charset, which is UTF-8 on Android.
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String readLine;
            // readLine drops line terminators, so a multi-line body is joined without newlines.
            // JSON still parses this way, because newlines between tokens are only whitespace.
            while ((readLine = bufferedReader.readLine()) != null) {
                requestResult.append(readLine);
            }
            // Releases the resources before returning. Each close is in its own try so that one
            // failure does not skip the rest. The finally block repeats the same closes.
            try {
                dataOutputStream.close();
            }catch (Exception e){}
            try {
                bufferedReader.close();
            }catch (Exception e){}
            try {
                inputStreamReader.close();
            }catch (Exception e){}
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            }catch (Exception e){}
            try {
                if (null != httpURLConnection) {
                    httpURLConnection.disconnect();
                    httpURLConnection = null;
                }
            }catch (Exception e){}
            try {
                // The reply must be a JSON object at the top level. An array or non-JSON text
                // becomes the format-error ToastException.
                return new JSONObject(requestResult.toString());
            }catch (JSONException e){
                throw new ToastException("返回值格式错误");
            }
        }catch (ToastException e){
            throw e;
        }catch (SocketTimeoutException e1){
            throw new ToastException("HTTP请求超时");
        }catch (Exception e) {
            e.printStackTrace();
            throw new ToastException("HTTP请求错误");
        }finally {
            try {
                dataOutputStream.close();
            }catch (Exception e){}
            try {
                bufferedReader.close();
            }catch (Exception e){}
            try {
                inputStreamReader.close();
            }catch (Exception e){}
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            }catch (Exception e){}
            if(httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                }catch (Exception e){}
            }
        }
    }

    /**
     * True as soon as any reported network is in the CONNECTED state. A missing manager or network
     * list counts as offline.
     */
    private static boolean isNetworkAvailable() {
        Context context = MainApplication.context();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Below API 29 and with READ_PHONE_STATE granted, it tries the IMEI, then the SIM serial.
     * Otherwise, or if both are empty, it uses the Android ID. The prefix tells the server which
     * source was used; e.g. on API 30 the result is "ANDROID_ID-" plus the id.
     */
    private static String deviceId(){
        Context context = MainApplication.context();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(Build.VERSION.SDK_INT < 29 && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            String imei = null;
            String sim_id = null;
            if(tm != null) {
                imei = tm.getDeviceId();
                if(!TextUtils.isEmpty(imei)){
                    return "IMEI-"+imei;
                }
                sim_id = tm.getSimSerialNumber();
                if(!TextUtils.isEmpty(sim_id)){
                    return "SIM_ID-"+sim_id;
                }
            }
        }

        String androidId = Settings.System.getString(MainApplication.context().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(!TextUtils.isEmpty(androidId)){
            return "ANDROID_ID-"+androidId;
        }

        // Every device with no usable identifier sends this same constant.
        return "IMEI-SIM_ID-ANDROID_ID-NONE";
    }

    /**
     * HMAC-SHA1 over "&k1=v1&k2=v2&" with the keys sorted, returned as lowercase hex. E.g. {b=2,
     * a=1} is signed as "&a=1&b=2&". Keys starting with "unsign" are sent but left out of the
     * signature. Values are rendered with ""+value, so a null becomes "null".
     */
    private static String generateSignature(ContentValues requestParams) {
        Map<String, String> sortData = new HashMap<>();
        for(Map.Entry<String,Object> entry : requestParams.valueSet()) {
            sortData.put(entry.getKey(), "" + entry.getValue());
        }
        Object[] keys = sortData.keySet().toArray();
        // The keys are Strings, so they sort by UTF-16 code unit; uppercase keys such as BRAND and
        // MANUFACTURER therefore come before lowercase ones.
        Arrays.sort(keys);
        //key排序+value拼接
        StringBuilder data_string = new StringBuilder();
        // The string has a leading '&' as well as a trailing one after the last pair, and the
        // server has to build exactly the same string.
        data_string.append("&");
        for(Object key : keys) {
            String value = sortData.get(key);
            if(!key.toString().startsWith("unsign")) {
                data_string.append(key).append("=").append(value).append("&");
            }
        }
        //HmacSHA1签名
        byte[] data;
        SecretKey secretKey;
        secretKey = new SecretKeySpec(APP_SECRET.getBytes(), "HmacSHA1");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            data = mac.doFinal(data_string.toString().getBytes());
            String hex;
            for (byte b1 : data) {
                // b1 & 0xFF turns the signed byte into 0–255, e.g. -1 becomes 255 and then "ff". A
                // single digit such as "a" is padded to "0a", so the 20-byte SHA-1 result gives 40
                // characters.
                hex = Integer.toHexString(b1 & 0xFF);
                if (hex.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(hex);
            }
        }catch (GeneralSecurityException e){
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Replaces the whole "user" preferences set with the fields of this response. Missing keys are
     * stored as "" or 0 through the opt* getters. The cached token is updated at once, so the next
     * doPost caller sees it; a response without a token leaves "" rather than null.
     */
    public static void storeUserInfo(JSONObject json){
        SharedPreferences pref = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.putString("uid", json.optString("uid"));
        edit.putString("nickname", json.optString("nickname"));
        edit.putString("mobile", json.optString("mobile"));
        edit.putString("wx_bind", json.optString("wx_bind"));
        edit.putInt("balance", json.optInt("balance"));
        edit.putInt("total", json.optInt("total"));
        edit.putInt("sons_num", json.optInt("sons_num"));
        edit.putInt("level", json.optInt("level"));
        edit.putString("alipay", json.optString("alipay"));
        edit.putString("realname", json.optString("realname"));
        edit.putString("avatar", json.optString("avatar"));
        accesstoken = json.optString("accesstoken");
        edit.putString("accesstoken", accesstoken);
        edit.putInt("current_month_estimate", json.optInt("current_month_estimate"));
        edit.putInt("last_month_estimate", json.optInt("last_month_estimate"));
        edit.putInt("today_estimate", json.optInt("today_estimate"));
        edit.putString("invitecode", json.optString("invitecode"));
        edit.putString("invite_url", json.optString("invite_url"));
        edit.putString("invite_title", json.optString("invite_title"));
        edit.putString("invite_desc", json.optString("invite_desc"));


        // Stored as JSON text for later parsing. Because the editor was cleared, an absent array
        // leaves no key at all.
        JSONArray pics = json.optJSONArray("invite_pics");
        if (null != pics) {
            edit.putString("invite_pics", pics.toString());
        }


        edit.apply();
    }


    /**
     * Replaces the whole "config" preferences set, with missing scalar fields stored as "" or 0.
     */
    public static void storeConfig(JSONObject json){
        SharedPreferences pref = MainApplication.context().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.putInt("review_status", json.optInt("review_status"));
        edit.putInt("withdraw_min", json.optInt("withdraw_min"));
        edit.putString("share_title", json.optString("share_title"));
        edit.putString("share_desc", json.optString("share_desc"));
        edit.putString("service_wx_num", json.optString("service_wx_num"));
        edit.putString("service_wx_mp", json.optString("service_wx_mp"));
        edit.putString("supervip_url", json.optString("supervip_url"));
        edit.putString("explain_url", json.optString("explain_url"));
        edit.putString("faq_url", json.optString("faq_url"));
        // Each category array is kept as JSON text and only written when present.
        JSONArray classifies = json.optJSONArray("classifies");
        if(null != classifies){
            edit.putString("classifies", classifies.toString());
        }
        JSONArray pdd_classifies = json.optJSONArray("pdd_classifies");
        if(null != pdd_classifies){
            edit.putString("pdd_classifies", pdd_classifies.toString());
        }
        JSONArray jd_classifies = json.optJSONArray("jd_classifies");
        if(null != jd_classifies){
            edit.putString("jd_classifies", jd_classifies.toString());
        }
        edit.putString("notice", json.optString("notice"));
        edit.putString("notice2", json.optString("notice2"));
        // This "level" belongs to the update entry in the "config" preferences and is separate
        // from the user level kept under "user".
        JSONObject update = json.optJSONObject("update");
        if(null != update){
            edit.putString("version", update.optString("version"));
            edit.putInt("level", update.optInt("level"));
            edit.putString("link", update.optString("link"));
            edit.putString("desc", update.optString("desc"));
        }else{
            edit.remove("version");
            edit.remove("level");
            edit.remove("link");
            edit.remove("desc");
        }
        edit.apply();
    }




    /**
     * Writes a JPEG at quality 60 into Utils.filePath(), named by the current time in
     * milliseconds. It then inserts a copy into the MediaStore and broadcasts a scan request.
     * Returns what compress reported; an IOException gives false.
     */
    public static boolean saveImageToDCIM(Bitmap bitmap) {

        File fileDCIM = new File(Utils.filePath(), System.currentTimeMillis() + ".jpg");
        // Only a save within the same millisecond can reuse a name, and in that case the older
        // file is replaced.
        if (fileDCIM.exists()) {
            fileDCIM.delete();
        }

        Log.e("saveImageToDCIM", "saveImageToDCIM:" + fileDCIM.getName());
        try {
            FileOutputStream outStream = new FileOutputStream(fileDCIM);
            /** 压缩文件 **/
            boolean isSaveSuc = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
            outStream.flush();
            outStream.close();

            MediaStore.Images.Media.insertImage(MainApplication.context().getContentResolver(),
                    fileDCIM.getAbsolutePath(), fileDCIM.getName(), null);
            Uri uri = Uri.fromFile(fileDCIM);
            MainApplication.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return isSaveSuc;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes the text as UTF-8 into a width×height matrix. Set modules become black, because
     * RGB_565 ignores alpha, and the rest become white. Returns null if ZXing throws
     * WriterException.
     */
    public static Bitmap generateQRBitmap(String url, int width, int height){
        Bitmap bitmap = null;
        QRCodeWriter writer = new QRCodeWriter();

        Map<EncodeHintType, String> hashtable = new HashMap<>();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height,hashtable);
            // Row-major layout, e.g. with width 200 the pixel at x=3, y=2 is index 2*200+3 = 403.
            int pixels[] = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0x00000000;
                    } else{
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }





    /**
     * Needs a view that has already been laid out: a width or height of 0 makes createBitmap throw
     * IllegalArgumentException. The call to layout(0, 0, w, h) also moves the view's own bounds to
     * the origin.
     */
    public static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }

}
