/*
 * Base activity that gives each subclass screen a shared header bar and a set of helpers for
 * titles, header buttons, Bundle packing, link sharing, image loading and HTTP requests. onCreate
 * loads the header layout, inflates the subclass layout from getContentView into base_contentview,
 * then calls initResounceData and then initMainView, so header views and contentView are ready
 * before either hook runs. The three request helpers enqueue OkHttp calls, read the body on the
 * OkHttp thread, then switch to the UI thread to unwrap the reply and call a
 * NetWorkCallbackInterface; the two post helpers add device and login fields read from
 * SharedPClass. The two image helpers share one static client with a disk cache, and the static
 * screen size is shared by all instances and rewritten by every onCreate.
 */
package little.elephant.PublicActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SerializableMap;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    private Button head_btn_left;
    private Button head_btn_right;
    /**
     * Static, so one value is shared by every activity; it stays 0 until the first onCreate and is
     * then overwritten with the pixel size of each newly created screen.
     */
    public static int screemWith=0;
    public static int screemHeight=0;
    /**
     * Set to this in onCreate and used as the Context for dialogs and SharedPClass reads; it is
     * null until onCreate runs.
     */
    public BaseActivity baseContext;
    public TextView head_textview;
    public ViewGroup contentView;
    public View.OnClickListener myOnClickListener;
    private RelativeLayout relative_temp99;
    /**
     * Holds the Bundle given to onCreate, which is null on a fresh start and non-null when the
     * activity is recreated.
     */
    public Bundle baseSavedInstanceState;
    private ImageView head_image_left,head_image_right;
    // The image requests share one client, so the cache directory has one open Cache.
    private static OkHttpClient imageClient;

    /**
     * Layout resource id that onCreate inflates into contentView; it is called before
     * initResounceData, which in turn runs before initMainView.
     */
    protected abstract int getContentView();
    protected abstract void initResounceData();
    protected abstract void initMainView();
    /**
     * Filled when the object is constructed, before onCreate, from the application object's shared
     * IWXAPI; shareContext sends through it.
     */
    public IWXAPI baseApi = MainApplication.getAppContext().getWXApi();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSavedInstanceState=savedInstanceState;
        // widthPixels and heightPixels follow the current orientation, so width and height swap
        // when a screen is created in landscape.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screemWith=dm.widthPixels;
        screemHeight=dm.heightPixels;
        // The header layout must be set before initHeadViewData and the base_contentview lookup,
        // because both call findViewById on it.
        setContentView(R.layout.head_layout_public);
        baseContext=this;
        initHeadViewData();
        contentView=(ViewGroup)findViewById(R.id.base_contentview);
        // Inflating with a null root means no parent is known during inflation, so the layout_
        // attributes on the subclass layout's root are not turned into layout params; addView then
        // gives the view default params.
        contentView.addView(View.inflate(this, getContentView(), null));
        initResounceData();
        initMainView();
    }

    private void initHeadViewData() {
        relative_temp99=(RelativeLayout)findViewById(R.id.relative_temp99);
        head_textview=(TextView)findViewById(R.id.head_textview);
        head_btn_left=(Button)findViewById(R.id.head_btn_left);
        head_btn_right=(Button)findViewById(R.id.head_btn_right);
        head_image_left=(ImageView) findViewById(R.id.head_image_left);
        head_image_right=(ImageView) findViewById(R.id.head_image_right);
        // The default left action finishes the screen. setLeftImgVisible and setLeftBtnVisible
        // replace this listener with one that calls onClickLeftButton, so overriding that hook has
        // no effect until one of them has been called.
        head_btn_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**设置界面标题
     * @param title 设置标题
     * @return void
     * */
    public void setActivityTitle(Object title) {
        // title must be a String or an Integer string resource id; null or any other boxed type
        // reaches the int cast and throws.
        if(title instanceof String){
            head_textview.setText((String)title );
        }else{
            head_textview.setText((int)title);
        }
    }

    /**
     * 设置content背景
     * @param resId 背景图
     */
    public void setBackImage(int resId){
        // Zero or a negative id leaves the current background as it is.
        if(resId>0)
        contentView.setBackgroundResource(resId);
    }

    /**
     * Both hooks do nothing by default and are only wired to the header buttons by the setLeft and
     * setRight methods below.
     */
    protected void onClickLeftButton() {
    }

    protected void onClickRightButton() {
    }

    /**
     * 设置导航栏左按钮显示（图片）
     * @param resId 导航栏左按钮(图片) 如果为0就不显示
     */
    public void setLeftImgVisible(int resId) {
        // A positive id shows the image and routes the left button to onClickLeftButton. Zero or
        // less hides both the image and the left button, so the default finish action can no
        // longer be tapped either.
        if(resId>0){
            head_image_left.setVisibility(View.VISIBLE);
            head_image_left.setImageDrawable( getResources().getDrawable(resId));
            head_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftButton();
                }
            });
        }else{
            head_image_left.setVisibility(View.GONE);
            head_btn_left.setVisibility(View.GONE);
        }
    }

    /**
     * 设置导航栏右按钮显示（图片）
     * @param resId 导航栏右按钮(图片) 如果为0就不显示
     */
    public void setRightImgVisible(int resId) {
        if(resId>0){
            head_image_right.setVisibility(View.VISIBLE);
            // Unlike the left side, the drawable is set as the background, so it is stretched to
            // the ImageView's bounds instead of being scaled as image content.
            head_image_right.setBackground(getResources().getDrawable(resId));
            head_btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRightButton();
                }
            });
        }else{
            // Only the image is hidden here; the right button keeps its current visibility, unlike
            // the left branch, which hides both.
            head_image_right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置导航栏左按钮显示（文字）
     * @param resId 导航栏左按钮（文字） 如果为0就不显示
     */
    public void setLeftBtnVisible(int resId) {
        // Only 0 hides the button; any other value, including a negative one, is passed to setText
        // as a string resource id.
        if(resId==0){
            head_btn_left.setVisibility(View.GONE);
        }else{
            head_btn_left.setText(resId);
            head_btn_left.setVisibility(View.VISIBLE);
            head_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftButton();
                }
            });
            // Showing a text button hides the image on the same side, so only one of the two is
            // visible at a time.
            head_image_left.setVisibility(View.GONE);
        }
    }

    /**
     * 设置导航栏右按钮显示（文字）
     * @param resId 导航栏右按钮（文字） 如果为0就不显示
     */
    public void setRightBtnVisible(int resId) {
        if(resId==0){
            head_btn_right.setVisibility(View.GONE);
        }else{
            head_btn_right.setText(resId);
            head_btn_right.setVisibility(View.VISIBLE);
            head_btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRightButton();
                }
            });
            head_image_right.setVisibility(View.GONE);
        }
    }

    /**清除浏览器顶部
     * @param btnType 0为清除 其他显示
     * **/
    public void clearTopView(int btnType)
    {
        // Any non-zero value shows the header, so 1 and -1 both give VISIBLE.
        if(btnType==0)
            relative_temp99.setVisibility(View.GONE);
        else
            relative_temp99.setVisibility(View.VISIBLE);
    }


    /**设置浏览器顶部背景颜色
     * @param colorVal 颜色值
     * **/
    public void setHeadBackColor(int colorVal)
    {
        // colorVal is a packed ARGB color int, not a color resource id; passing an R.color id
        // would be read as a raw color value.
        relative_temp99.setBackgroundColor(colorVal);
    }

    /**初始化传参hashMap
     * @param key 传参key值
     * @param hashMap 传参数据 key1:value1&key2:val2
     * @return Bundle Intent
     */
    public Bundle creaMapBundle(String key, HashMap hashMap)
    {
        // The three crea methods differ only in which SerializableMap setter is filled. The
        // receiver reads the wrapper back with getSerializable under the same key.
        Bundle bundle=new Bundle();
        SerializableMap serializableMap=new SerializableMap();
        serializableMap.setHashMap(hashMap);
        bundle.putSerializable(key,serializableMap);
        return bundle;
    }

    /**初始化传参ArrayList<String>
     * @param key 传参key值
     * @param hashMap 传参数据 ArrayList<String>
     * @return Bundle Intent
     */
    public Bundle creaArrayBundle(String key, ArrayList<String> hashMap)
    {
        Bundle bundle=new Bundle();
        SerializableMap serializableMap=new SerializableMap();
        serializableMap.setArraryString(hashMap);
        bundle.putSerializable(key,serializableMap);
        return bundle;
    }

    /**初始化传参ArrayList<Map>
     * @param key 传参key值
     * @param arrayMap 传参数据 ArrayList<Map>
     * @return Bundle Intent
     */
    public Bundle creaArrayMapBundle(String key, ArrayList<HashMap> arrayMap)
    {
        Bundle bundle=new Bundle();
        SerializableMap serializableMap=new SerializableMap();
        serializableMap.setArraryMap(arrayMap);
        bundle.putSerializable(key,serializableMap);
        return bundle;
    }



    /**分享
     * @param title 标题
     * @param descrString 正文
     * @param url 链接
     * **/
    public void shareContext(String title,String descrString,String url)
    {
        //初始化一个WXWebpageObject对象，填写url
        WXWebpageObject webpage=new WXWebpageObject();
        // The shared item is a web page link, so the url is what opens when the message is tapped.
        webpage.webpageUrl = url;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg=new WXMediaMessage(webpage);
        msg.title=title;
        msg.description=descrString;
        //缩略图使用应用图标
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        // The logo is scaled to a fixed 120 by 120 thumbnail with filtering on, and the full-size
        // source is recycled since only the scaled copy is used afterwards.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        thumb.recycle();
        // The scaled bitmap is converted to bytes because the message carries its thumbnail as a
        // byte array.
        msg.thumbData= HttpServer.bmpToByteArray(thumbBmp, true);
        //构造一个Req
        SendMessageToWX.Req req=new SendMessageToWX.Req();
        // With type "webpage" and a current time of 1234 ms, the transaction is "webpage1234".
        req.transaction=buildTransaction("webpage");  //transaction字段用于唯一标识一个请求
        req.message=msg;
        req.scene=SendMessageToWX.Req.WXSceneSession;  //发送到会话
        //调用api接口，发送数据到微信
        baseApi.sendReq(req);
    }

    /**
     *获取当前应用版本号
     */
    private String getVersionInfo() {

        StringBuffer versionName= new StringBuffer("");
        String verName="0";
        try {
             verName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        verName=versionName.append(verName).toString();
        return verName;
    }

    /**组合传参
     * @param jsonString json串
     * @return String 组合出一个设备参数jsonString
     */
    private String joinDeviceData(String jsonString)
    {
        // A null or empty input starts from an empty object; otherwise the input is parsed and the
        // device fields are put into it, replacing any keys of the same name. Input that is not
        // valid JSON makes the method return "", so that becomes the request body.
        String printString="";
        try
        {
            JSONObject jsonParam;
            if(OperateString.isNullString(jsonString))
            {
                jsonParam = new JSONObject();
            }else{
                jsonParam = new JSONObject(jsonString);
            }
            jsonParam.put("imei", SharedPClass.getParam("deviceId",baseContext));
            jsonParam.put("appVersion", SharedPClass.getParam("appVersion", baseContext));
            jsonParam.put("systemType", "1");
            jsonParam.put("modelType",Build.BRAND+Build.MODEL);
            jsonParam.put("source", SharedPClass.getParam("appChannel", baseContext));
            // The phone and userId fields are only added when the stored accountlogn flag is
            // exactly "1".
            if( SharedPClass.getParam("accountlogn",baseContext).equals("1"))
            {
                jsonParam.put("phone",SharedPClass.getParam("userPhone",baseContext));
                jsonParam.put("userId",SharedPClass.getParam("id",baseContext));
            }

            printString=jsonParam.toString();

        } catch (Exception e) {
            printString="";
            e.printStackTrace();
        }
        return printString;
    }


    /**
     * Receives the decoded image on the UI thread, or null when there is no image.
     */
    public interface NetWorkCallbackInterfaceImage {
        void showImageCallback(Bitmap bitmap);
    }

    public void showWebImage(String urlWebString,final NetWorkCallbackInterfaceImage netWorkCallbackInter)
    {
        // The url must be non-null, because equals is called before the empty check. "0" or an
        // empty url gives a null callback at once, on the calling thread and without any request.
        if(urlWebString.equals("0")||OperateString.isNullString(urlWebString))
            netWorkCallbackInter.showImageCallback(null);
        else
        {
            OkHttpClient client = imageClient();
            Request request = new Request.Builder().url(urlWebString).build();

            client.newCall(request).enqueue(new okhttp3.Callback(){
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Like the success path below, the callback runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netWorkCallbackInter.showImageCallback(null);
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final Response response)  throws IOException {

                    // Reading the body is blocking network I/O, so it is done here before
                    // switching threads. A connection lost while reading it fails the request.
                    final byte[] pictureBytes;
                    try {
                        pictureBytes = response.body().bytes();
                    } catch (IOException e) {
                        // This reuses the failure path, so a broken read reaches the caller as a
                        // null image, just like a request that failed.
                        onFailure(call, e);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap;
                            try{
                                // decodeByteArray returns null for bytes that are not a decodable
                                // image, so the callback can also get null on this branch.
                                if(pictureBytes!=null)
                                {
                                    bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
                                    netWorkCallbackInter.showImageCallback(bitmap);
                                }else
                                {
                                    netWorkCallbackInter.showImageCallback(null);
                                }
                            }catch(Exception e)
                            {
                                netWorkCallbackInter.showImageCallback(null);
                                e.printStackTrace();
                            }
                        }

                    });
                }
            });
        }
    }
    /**
     * @param url 图片链接
     * @param view 显示图片控件
     */
    public void showImageUrl(String url,final ImageView view)
    {
        // "0" or an empty url shows the default_box placeholder. A failed request leaves the view
        // with whatever it showed before.
        if(url.equals("0")||OperateString.isNullString(url))
        {
            view.setImageDrawable(getResources().getDrawable(R.mipmap.default_box));
        }else
        {
            OkHttpClient client = imageClient();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new okhttp3.Callback(){
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {

                }
                @Override
                public void onResponse(okhttp3.Call call, final Response response)  throws IOException {
                    final byte[] pictureBytes = response.body().bytes();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap;
                            try{
                                if(pictureBytes!=null)
                                {
                                    bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
                                    // If the bytes cannot be decoded, bitmap is null and
                                    // setImageBitmap clears the view.
                                    view.setImageBitmap(bitmap);
                                }
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    });

                }
            });
        }
    }

    /**
     * The client the image requests share. The first call builds it over the "cache" directory in
     * external cache, capped at 100 * 1024 * 1024 = 104857600 bytes.
     */
    private OkHttpClient imageClient() {
        // The client is stored in a static field, so the first activity to call this picks the
        // cache directory, and every later activity reuses that client and its Cache.
        if(imageClient==null) {
            File httpCacheDirectory = new File(getExternalCacheDir().toString(), "cache");
            imageClient = new OkHttpClient.Builder().cache(new Cache(httpCacheDirectory, 100 * 1024 * 1024)).build();
        }
        return imageClient;
    }

    /**
     * Reads the reply body on the OkHttp thread. A connection lost while reading it is handed to
     * the callback's onFailure, like a request that got no reply, and null is returned.
     */
    private static String readBody(Callback callback, Call call, Response response) {
        try {
            return response.body().string();
        } catch (IOException e) {
            // Callers return as soon as they see null, so the UI-thread success path never runs
            // after onFailure has been called.
            callback.onFailure(call, e);
            return null;
        }
    }

    /**
     * 提交post
     * @param httpeUrl 目标地址
     * @param hashMap 参数 key: val
     */
    public void sendPostMapToServier(final String httpeUrl,
                                     HashMap<String, String> hashMap,final Boolean needShowDialog,
                                     final NetWorkCallbackInterface netWorkCallbackInter)

    {
        // needShowDialog is a boxed Boolean, so a null value throws here. The progress dialog is
        // opened before the request and closed in onFailure or in the finally block of the UI
        // runnable.
        if(needShowDialog) HttpServer.buildProgressDialog(baseContext);
        FormBody.Builder builder = new FormBody.Builder();
        // Each caller value must be non-null, because FormBody.Builder.add rejects a null value.
        Iterator iter = hashMap.keySet().iterator();
        while (iter.hasNext())
        {
            // 调用Map.keySet()返回一个Set,然后调用Set.iterator()获取迭代器
            // 使用iterator.hasNext()/iterator.next()遍历Set
            // next()方法不接受参数，返回下一个元素
            String key = String.valueOf(iter.next()); // 获取Key
            String value = hashMap.get(key); // 根据Key获取Value
            builder.add(key, value);
        }
            // The device fields are added after the caller's fields. FormBody keeps duplicate
            // names, so a caller key such as "imei" is sent twice instead of being replaced.
            builder.add("imei",SharedPClass.getParam("deviceId", baseContext));
            builder.add("appVersion",SharedPClass.getParam("appVersion", baseContext));
            builder.add("systemType", "1");
            builder.add("modelType",Build.BRAND+Build.MODEL);
            builder.add("source", SharedPClass.getParam("appChannel", baseContext));
            if( SharedPClass.getParam("accountlogn",baseContext).equals("1"))
            {
                builder.add("phone",SharedPClass.getParam("userPhone",baseContext));
                builder.add("userId",SharedPClass.getParam("id",baseContext));
            }

        FormBody body = builder.build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().post(body).url(httpeUrl).addHeader("appid", "YOUR_WX_APPID").addHeader("app_id", "YOUR_WX_APP_ID").build();

        // This builds a readable query line for logs and error broadcasts only; it is not sent.
        // For example, fields a=1 and imei=x give "url?a=1&imei=x&…". The five device fields are
        // always present, so the body is never empty and removing the trailing "&" is always
        // valid.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            query.append(body.encodedName(i)+"="+body.encodedValue(i)+"&");
        }
        query.delete(query.length()-1,query.length());
        final String printString=httpeUrl+"?"+query.toString();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the caller's callback is never invoked. When needShowDialog is false,
                // nothing at all is shown, so the caller gets no signal.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(needShowDialog)
                        {
                            HttpServer.cancelProgressDialog();
                            Toast.makeText(BaseActivity.this, HttpServer.webFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Passing this callback as the handler means a failed body read goes through
                // onFailure above, dialog handling included.
                final String result = readBody(this, call, response);
                if(result==null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("网络返回:"+printString+":"+result);
                            // Only addresses that contain HttpServer.url are treated as an
                            // envelope of code, data and message. For a reply of
                            // {"code":200,"data":{"x":1}}, the callback receives {"x":1}. Any
                            // other code shows the message in a toast and does not call the
                            // callback. Other addresses get the raw body.
                            if (httpeUrl.contains(HttpServer.url)) {
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.getInt("code")==200) {
                                    String value = jsonObject.get("data")
                                            .toString();
                                    netWorkCallbackInter.showCallback(value);
                                }else{
                                    Toast.makeText(BaseActivity.this,jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }else
                            {
                                netWorkCallbackInter.showCallback(result);
                                // Every raw reply from a non-envelope address is broadcast to the
                                // in-package Bug action with the logged request and the reply,
                                // except requests whose log line contains
                                // HttpServer.insertErrorTask.
                                if(!printString.contains(HttpServer.insertErrorTask))
                                    sendBroadcast(new Intent().setAction("elephant.Index0Activity.Bug").setPackage(getPackageName()).putExtra("parameter",printString).putExtra("val", result));
                            }
                        } catch (Exception e) {
                            // This catch also handles exceptions thrown by showCallback itself, as
                            // well as a missing code, data or message key, not only malformed
                            // JSON.
                            if(needShowDialog) Toast.makeText(BaseActivity.this,HttpServer.webError, Toast.LENGTH_SHORT).show();
                            if(!printString.contains(HttpServer.insertErrorTask))
                                sendBroadcast(new Intent().setAction("elephant.Index0Activity.Bug").setPackage(getPackageName()).putExtra("parameter",printString).putExtra("val", e.toString()));
                            e.printStackTrace();
                        }finally {
                             // The dialog is closed on success, on a non-200 code and on an
                             // exception alike, because all three leave through this finally
                             // block.
                             if(needShowDialog)
                                 HttpServer.cancelProgressDialog();
                        }
                    }
                });
            }
        });

    }

    /**
     * 提交json提交到服务端
     * @param httpeUrl 服务地址
     * @param jsonString 一个json数据
     * @param needShowDialog 是否用提示框
     * @param netWorkCallbackInter 服务端返回data
     */
    public void sendJsonPostServer(final String httpeUrl,
                                   String jsonString,final Boolean needShowDialog,
                                   final NetWorkCallbackInterface netWorkCallbackInter)

    {
        if(needShowDialog)
        {
            HttpServer.buildProgressDialog(baseContext);
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The body is the caller's JSON with the device fields merged in. joinDeviceData runs
        // again below for the log line, so the stored values are read a second time.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), joinDeviceData(jsonString));
        final Request request = new Request.Builder().post(requestBody).url(httpeUrl).addHeader("appid", "YOUR_WX_APPID").addHeader("app_id", "YOUR_WX_APP_ID").build();
        final String printString=httpeUrl+":"+joinDeviceData(jsonString);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(needShowDialog)
                        {
                            HttpServer.cancelProgressDialog();
                            Toast.makeText(BaseActivity.this, HttpServer.webFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String result = readBody(this, call, response);
                if(result==null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("网络返回:"+printString+":"+result);
                            // Unlike the form post and the GET, this parses the envelope for every
                            // address. A non-200 code both broadcasts the reply and shows the
                            // message in a toast.
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("code")==200)
                            {
                                String value=jsonObject.get("data").toString();
                                netWorkCallbackInter.showCallback(value);
                            }
                            else
                            {
                                if(!printString.contains(HttpServer.insertErrorTask))
                                    sendBroadcast(new Intent().setAction("elephant.Index0Activity.Bug").setPackage(getPackageName()).putExtra("parameter",printString).putExtra("val", result));

                                Toast.makeText(BaseActivity.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if(needShowDialog) Toast.makeText(BaseActivity.this,HttpServer.webError, Toast.LENGTH_SHORT).show();
                            if(!printString.contains(HttpServer.insertErrorTask))
                                sendBroadcast(new Intent().setAction("elephant.Index0Activity.Bug").setPackage(getPackageName()).putExtra("parameter",printString).putExtra("val", e.toString()));

                            e.printStackTrace();
                        }finally {
                            if(needShowDialog)
                                HttpServer.cancelProgressDialog();
                        }
                    }
                });
            }
        });

    }

    /**发送数据到服务端
     * @param httpeUrl 目标地址
     * @param needShowDialog 是否用提示框
     * @param netWorkCallbackInter 服务端返回数据
     * **/
    public void sendDataGetServier(final String httpeUrl,final Boolean needShowDialog,final NetWorkCallbackInterface netWorkCallbackInter)
    {
        if(needShowDialog)
        {
            HttpServer.buildProgressDialog(baseContext);
        }
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // No device fields are added to a GET; any parameters must already be in httpeUrl.
        final Request request = new Request.Builder().get().url(httpeUrl).addHeader("appid", "YOUR_WX_APPID").addHeader("app_id", "YOUR_WX_APP_ID").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(needShowDialog)
                        {
                            HttpServer.cancelProgressDialog();
                            Toast.makeText(BaseActivity.this, HttpServer.webFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String result=readBody(this, call, response);
                if(result==null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("网络返回:"+httpeUrl+":"+result);
                            // Same envelope rule as the form post: only HttpServer.url addresses
                            // are parsed and unwrapped.
                            if(httpeUrl.contains(HttpServer.url)){
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.getInt("code")==200)
                                {
                                    String value=jsonObject.get("data").toString();
                                    netWorkCallbackInter.showCallback(value);
                                }
                                else
                                {
                                    Toast.makeText(BaseActivity.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                netWorkCallbackInter.showCallback(result);
                            }
                        }catch (Exception e) {
                            // Unlike the two post helpers, failures here are only toasted and
                            // printed, not broadcast.
                            if(needShowDialog) Toast.makeText(BaseActivity.this,HttpServer.webError, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }finally {
                            if(needShowDialog)
                                HttpServer.cancelProgressDialog();
                        }
                    }
                });

            }
        });

    }

    public interface NetWorkCallbackInterface {
        void showCallback(String result);
    }

    /**
     * @param title title
     * @param finishInt finishInt 1需要结束当前activity
     */
    public void showAlertView(Object title, final int finishInt) {
        // The dialog is a one-item list built from sure_title. Tapping the item closes the dialog,
        // and when finishInt is 1 it also finishes the activity. The title follows the same String
        // or Integer rule as setActivityTitle.
        final CharSequence[] items = {getString(R.string.sure_title)};
        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(baseContext);
        builder.setIcon(R.drawable.icon_logo);
        if(title instanceof String){
            builder.setTitle((String)title);
        }else{
            builder.setTitle((int)title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0,int arg1) {
                if(finishInt==1)
                    finish();
            }
        });
        android.app.AlertDialog dialog=builder.create();
        dialog.show();
    }
    /**清键盘
     */
    public void clearBaseKey()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor view exists, and in that case the
        // method does nothing.
        View localView = getWindow().peekDecorView();
        if (localView != null) {
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }

    }
    private String buildTransaction(final String type) {
        // A null type gives just the milliseconds, for example "1234". Two calls in the same
        // millisecond with the same type produce the same transaction id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
