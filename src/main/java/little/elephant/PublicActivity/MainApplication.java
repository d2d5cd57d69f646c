/*
 * Application subclass that sets up process-wide state once, in onCreate. It keeps itself in
 * static fields, reads the install channel from manifest meta-data, records screen metrics, and
 * starts the payment, analytics, push and trade SDKs, whose asynchronous results are only logged.
 * It counts started activities other than LoadingActivity to tell when the app moves between
 * background and foreground, and on each return to the foreground it asks a BaseActivity to run
 * autoSearch. Static helpers give other classes a Context, a lazily built Volley queue and image
 * loader backed by a shared bitmap cache, a logout broadcast, and a set of window_ strings.
 */
package little.elephant.PublicActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.ledong.lib.leto.Leto;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.ref.WeakReference;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import little.elephant.DakaShop.DakaUi.activity.LoadingActivity;
import little.elephant.PublicDataFuction.SimulatorUtil;

/**
 * 最大的 APplication 集合
 */
public class MainApplication extends Application {

    /**
     * Assigned at the start of onCreate and null before that, so getAppContext returns null to any
     * code that runs before the Application is created.
     */
    private static MainApplication context;

    /**
     * Reads the review flag from the private "common" preferences and returns 1 when it was never
     * stored; it goes through context(), so it works only after onCreate has assigned weakApp.
     */
    public static int review_status() {
        SharedPreferences preferences=context().getSharedPreferences("common", Context.MODE_PRIVATE);
        return preferences.getInt("review_status",1);
    }

    public static MainApplication getAppContext(){
        return context;
    }

    /**
     * Returns the IWXAPI instance created and registered in onCreate; setIwxapi replaces it for
     * every later caller.
     */
    public IWXAPI getWXApi() {
        return iwxapi;
    }

    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    private IWXAPI iwxapi;

    /**
     * This class assigns the screen metrics only once, in onCreate, from the application's display
     * metrics at startup.
     */
    public static int width,height,statusBarHeight;
    public static float density;
    /**
     * Action of the local broadcast sent by Exit; receivers must register for this exact string to
     * hear about logout.
     */
    public static String LOGOUT="little.elephant.DakaShop.DakaUi.logout";
    /**
     * Install channel that UMENG_CHANNEL reads during onCreate; it is "default" when the meta-data
     * entry is absent or empty.
     */
    public static String CHANNEL;
//   分享
    static {
        //设置微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Leto.init(this);
        context=this;
        //第二个参数填应用在微信开放平台上的AppID
        //微信支付
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        MultiDex.install(this);
        // The channel is read before UMConfigure.init because that call takes it as its channel
        // argument.
        CHANNEL= UMENG_CHANNEL();
        // 解决android 7.0 以上版本  FileProvider 引发的问题
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", CHANNEL,
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // context() and review_status dereference weakApp, so they work only after this
        // assignment.
        weakApp = new WeakReference<>(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The 55 px fallback stays when the platform exposes no status_bar_height dimension
        // (identifier 0); otherwise the system's pixel size replaces it.
        statusBarHeight = 55;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Sets up push registration, the notification channel on Android O and above, and the
        // vendor push channels.
        initCloudChannel(this);
        /**
         * 注意：
         * 1.以下代码请在完成开普勒平台的广告位创建、应用创建、应用与广告位关联后方可调用，不然会报错。
         * 2.请确保您传入的参数（应用Key、应用秘钥）与您在开普勒后台创建的应用信息一致，不然会导致初始化失败。
         */
        KeplerApiManager.asyncInitSdk(MainApplication.this, "YOUR_KEPLER_APP_KEY",
                "YOUR_KEPLER_APP_SECRET", new AsyncInitListener() {
                    // This SDK initialises asynchronously; both outcomes are only logged, so
                    // nothing here waits for it or retries it.
                    @Override
                    public void onSuccess() {
                        Log.e("Kepler", "Kepler asyncInitSdk onSuccess");
                    }

                    @Override
                    public void onFailure() {
                        Log.e("Kepler", "Kepler asyncInitSdk onFailure");
                    }
                });
        //阿里 百川 SDK 初始化
        if (SimulatorUtil.isApkInDebug(getBaseContext())) {
            /**
             * 开发调试阶段请打开，会在控制台输出相关日志；release版本请务必去掉此行代码。
             */
            AlibcTradeCommon.turnOnDebug();
        }
        // SDK初始化，运行配置保持默认值需为如下代码
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                Log.e("AlibcTradeSDK", "onSuccess");
            }
            @Override
            public void onFailure(int code, String msg) {
                Log.e("AlibcTradeSDK", "onFailure:code="+code+",msg=" + msg);
            }
        });
        // The Handler is created on the main thread during onCreate, so the delayed autoSearch
        // posted through it runs on the main looper. It is also assigned before the lifecycle
        // callbacks are registered, so it is set whenever they fire.
        handler = new Handler();
        // 后台或前台的监听函数
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (isRunInBackground) {
                    Log.e("onActivityResumed", "onActivityResumed:isRunInBackground:" + activity.getClass().toString());
                } else {
                    Log.e("onActivityResumed", "onActivityResumed:notRunInBackground:" + activity.getClass().toString());
                }
                // LoadingActivity is left out of the count, so starting or stopping it never flips
                // the foreground state. Example: the app is in the background (flag true, count
                // 0); a BaseActivity starts, the count becomes 1, and whileActivityResumed clears
                // the flag and triggers autoSearch. A second activity starting then only raises
                // the count to 2.
                if (!(activity instanceof LoadingActivity)) {
                    activityCount++;
                    if (isRunInBackground) {
                        whileActivityResumed(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (isRunInBackground) {
                    Log.e("onActivityStopped", "onActivityStopped:isRunInBackground:" + activity.getClass().toString());
                } else {
                    Log.e("onActivityStopped", "onActivityStopped:notRunInBackground:" + activity.getClass().toString());
                }
                if (!(activity instanceof LoadingActivity)) {
                    // The app is marked as in the background only when the count reaches 0, that
                    // is, when every counted activity has stopped. Android starts the next
                    // activity before it stops the previous one, so moving between screens keeps
                    // the count at 1 or more.
                    activityCount--;
                    if (activityCount == 0) {
                        whileActivityStopped(activity);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }
    Handler handler;
    /**
     * Runs on the first counted activity start after the app was in the background, including the
     * first start of the process. It clears the flag and, only for BaseActivity screens, calls
     * autoSearch.
     */
    private void whileActivityResumed(@NonNull Activity activity) {
        isRunInBackground = false;
        Log.e("whileActivityStarted", "whileActivityStarted:" + activity.getClass().toString());
        if (activity instanceof little.elephant.DakaShop.DakaUi.activity.BaseActivity) {
            // Below Android 10, autoSearch runs at once. On 10 and above it is posted 150 ms
            // later, because the platform only lets an app read the clipboard once it has input
            // focus, which the activity may not have yet at onStart.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ((little.elephant.DakaShop.DakaUi.activity.BaseActivity) activity).autoSearch();
            } else {
                // Android 10.0 及以上通过短暂延时再读取粘贴板
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((little.elephant.DakaShop.DakaUi.activity.BaseActivity) activity).autoSearch();
                    }
                }, 150);
            }
        }
    }
    /**
     * Only sets the flag; the next counted activity start then runs whileActivityResumed.
     */
    private void whileActivityStopped(@NonNull Activity activity) {
        isRunInBackground = true;
        Log.e("whileActivityStopped", "whileActivityStopped:" + activity.getClass().toString());
    }
    /**
     * Starts true so that the first activity start of the process counts as a return to the
     * foreground.
     */
    boolean isRunInBackground = true;
    /**
     * Number of activities, other than LoadingActivity, that have started and not yet stopped.
     */
    int activityCount = 0;
    /**
     * 需要放置在欲获取的meta_data对应标签的name中
     * <p>
     * 通过自定义key获取的一个渠道信息
     */
    private String UMENG_CHANNEL() {
        // Looks up this package's manifest meta-data; a failed package lookup, or a missing or
        // empty UMENG_CHANNEL value, yields "default".
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return "default";
        }
        String msg = appInfo.metaData.getString("UMENG_CHANNEL");
        if (TextUtils.isEmpty(msg)) {
            return "default";
        }
        return msg;
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // The push factory must be initialised before getCloudPushService returns the service that
        // is used below.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();

        Log.d("AppMonitor", "CloudPushService:" + pushService.getDeviceId());

        // Registration is asynchronous, and its success or failure is only logged.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("AppMonitor", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("AppMonitor", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 创建notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id and name are the same string. On API 26 and above, notifications
            // posted to this id use high importance, the default notification sound, a red light,
            // vibration, Do Not Disturb bypass and hidden content on the lock screen.
            String defaultChannelId = "小象";
            String defaultChannelName = "小象";
            NotificationChannel channel = new NotificationChannel(defaultChannelId,
                    defaultChannelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            channel.setBypassDnd(true);
            channel.setDescription("自购省钱，分享赚钱");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // Sets the vibration pattern for notifications sent to this channel
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // The vibration pattern set above alternates wait and vibrate times in milliseconds:
            // 100 ms of wait, then 200 ms of vibration, and so on. Creating a channel whose id
            // already exists does not add a second channel.
            mNotificationManager.createNotificationChannel(channel);
        }
        // 小米通道
        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //oppo通道
        OppoRegister.register(applicationContext, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        //华为通道
        HuaWeiRegister.register(this);
        //vivo通道
        VivoRegister.register(applicationContext);
    }

    /**
     * Goes through weakApp, which is null until onCreate runs; most static helpers in this class
     * depend on it.
     */
    public static Context context() {
        return weakApp.get().getApplicationContext();
    }

    private static WeakReference<MainApplication> weakApp;

    /**
     * Local logout: removes all WebView cookies, then sends LOGOUT through LocalBroadcastManager,
     * so only receivers in this process that are registered for that action get it. createInstance
     * must come first because CookieSyncManager.getInstance throws until an instance exists.
     */
    public static void Exit() {
        CookieSyncManager.createInstance(context());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
        Intent intent = new Intent(LOGOUT);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Built on first use by _mQueue and shared by every caller after that.
     */
    private static RequestQueue mQueue = null;
    /**
     * Bitmap cache sized in bytes: its capacity is one eighth of the VM's maximum heap, and sizeOf
     * charges each entry rowBytes × height. Example: a 1080×1920 ARGB_8888 bitmap has 4320 row
     * bytes and costs 4320 × 1920 = 8,294,400; with a 256 MB heap the limit is 33,554,432, so
     * about four such bitmaps fit before the least recently used ones are evicted.
     */
    public static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * Creates the queue from the application context on the first call and returns the same
     * instance afterwards.
     */
    public static RequestQueue _mQueue() {
        if (mQueue==null) {
            mQueue = Volley.newRequestQueue(MainApplication.context());
        }
        return mQueue;
    }

    private static ImageLoader mImageLoader = null;

    /**
     * Built on the first call on top of _mQueue, with mCache as its memory cache, so image
     * requests share the queue and the cache with the rest of the app.
     */
    public static ImageLoader _mImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(_mQueue(), new ImageLoader.ImageCache() {

             public Bitmap getBitmap(String url) {
                 return mCache.get(url);
             }

             public void putBitmap(String url, Bitmap bitmap) {
                 mCache.put(url, bitmap);
             }
         });
        }
        return mImageLoader;
    }
    /**
     * This class never assigns or reads the window_ fields, so they stay null unless other code
     * sets them.
     */
    public static String window_Lbutton;
    public static String window_Rbutton;
    public static String window_Lopen;
    public static String window_Ropen;
    public static String window_Title;
    public static String window_SubTitle;
    public static String window_Message;
    public static String window_Llink;
    public static String window_Rlink;
    public static String window_LNlink;
    public static String window_RNlink;
}
