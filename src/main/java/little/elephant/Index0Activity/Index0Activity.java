/*
 * Builds the app's home screen: it asks the server for index data and fills a banner, two icon
 * grids, a horizontal movie list and a commodity grid from the reply. Taps on movie and game
 * entries first post a behavior record to insertBehavior, and the actual navigation (browser, game
 * center, mini game) sits in the callback handed to that request. The game callbacks also
 * broadcast ACTION, which this activity's own receiver turns into an insertGiftTask post; a second
 * receiver forwards error reports to insertErrorTask. Both receivers are registered in
 * initResounceData and unregistered in onDestroy. initMainView uses the views looked up in
 * initResounceData, so that method has to run first.
 */
package little.elephant.Index0Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ledong.lib.leto.Leto;
import com.ledong.lib.leto.LetoScene;
import com.leto.game.base.listener.IJumpListener;
import com.leto.game.base.listener.JumpError;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.IccidCard.InputIccidCardActivity;
import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicActivity.HtmlDeailActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.PublicUIFuction.GridViewAdapter1;
import little.elephant.PublicUIFuction.GridViewAdapter2;
import little.elephant.PublicUIFuction.HorizontalListView;
import little.elephant.PublicUIFuction.HorizontalListViewAdapter;
import little.elephant.PublicUIFuction.banner.CustomBanner;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page activity; layout, title bar and the shared network helper sendJsonPostServer come from
 * BaseActivity.
 */
public class Index0Activity extends BaseActivity{
    private WebView web_temp0;
    private RelativeLayout relative_temp0,relative_temp1,relative_temp2;
    private GridView mGridView,mGridview1,shopGridview;
    private GridViewAdapter1 gridViewAdapter0,gridViewAdapter1;
    private GridViewAdapter2 gridViewAdapter2;
    /**
     * Lottery page URL opened by goToGiftView; it starts null, and while it is null no page is
     * opened.
     */
    private String goLottery=null;
    private LinearLayout line_temp0;
    private HorizontalListView hListView;
    private HorizontalListViewAdapter hListViewAdapter;
    private CustomBanner<String> mBanner;  // 轮播图
    @Override
    protected int getContentView() {
        return  R.layout.activity_base_index0;
    }
    /************************************************
     退出应用时
     ***********************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled, so the matching ACTION_UP does not open
        // a second dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Item order matters: index 0 is the confirm entry checked in onClick, and index 1
            // falls through and only closes the list dialog.
            final CharSequence[] items = {"确定", "取消"};
            // 创建构建器
            AlertDialog.Builder builder=new AlertDialog.Builder(baseContext);
            builder.setIcon(R.drawable.icon_logo);
            builder.setTitle("是否确定退出APP");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        finish();
                        // finish alone would only close this screen; System.exit(0) then ends the
                        // whole process.
                        System.exit(0);
                    }
                }
            });
            builder.create().show();
            // Returning true consumes the key, so the default back handling does not close the
            // activity behind the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Action for gift-task broadcasts; the game click handlers send it with giftType 30, and
     * Index0ActivityReceiver listens for it.
     */
    public static final String ACTION="elephant.Index0Activity";
    @Override
    protected void initResounceData() {
        //获取控件
        setActivityTitle(R.string.app_index0);
        setLeftImgVisible(0);
        setRightImgVisible(R.drawable.crop_image_menu_rotate_right);
        line_temp0=(LinearLayout)findViewById(R.id.line_temp0);
        web_temp0=(WebView)findViewById(R.id.web_temp0);
        relative_temp0=(RelativeLayout)findViewById(R.id.relative_temp0);
        relative_temp1=(RelativeLayout)findViewById(R.id.relative_temp1);
        relative_temp2=(RelativeLayout)findViewById(R.id.relative_temp2);
        mGridView=(GridView)findViewById(R.id.mGridview);
        mGridview1=(GridView)findViewById(R.id.mGridview1);
        shopGridview=(GridView)findViewById(R.id.shopGridview);
        hListView= (HorizontalListView) findViewById(R.id.horizon_listview);
        mBanner = (CustomBanner) findViewById(R.id.banner);
        //注册广播接收器(Android 13起只收本应用发出的广播)
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION);
        IntentFilter intentFilter1=new IntentFilter();
        intentFilter1.addAction(ACTION1);
        // On API 33 and above, dynamic receivers must declare an export flag, so both are
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(Index0ActivityReceiver,intentFilter,RECEIVER_NOT_EXPORTED);
            registerReceiver(Index0ActivityBugReceiver,intentFilter1,RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions have no flag parameter, so the plain registerReceiver overload is
            // used.
            registerReceiver(Index0ActivityReceiver,intentFilter);
            registerReceiver(Index0ActivityBugReceiver,intentFilter1);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are released here to balance the two registrations in initResounceData;
        // leaving one registered would leak it past the activity's life.
        unregisterReceiver(Index0ActivityReceiver);
        unregisterReceiver(Index0ActivityBugReceiver);
    }
    /**
     * Action for error reports, handled by Index0ActivityBugReceiver.
     */
    public static final String ACTION1="elephant.Index0Activity.Bug";
    /**
     * Turns an error broadcast into a server record: the "parameter" and "val" string extras are
     * packed into a JSON object and posted to insertErrorTask, with a callback that does nothing
     * with the reply.
     */
    private BroadcastReceiver Index0ActivityBugReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String parameter="",val="";
            NetWorkCallbackInterface insertErrorTaskBack=new NetWorkCallbackInterface() {
                @Override
                public void showCallback(String result) {
                }
            };
            String object="";
            try {
                parameter=intent.getStringExtra("parameter");
                val=intent.getStringExtra("val");
                // With Android's JSONObject, putting a null value removes the key, so a missing
                // extra simply leaves that field out of the JSON.
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("parameter",parameter);
                jsonObject.put("val",val);
                object=jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The post runs even if building the JSON failed, in which case object is still the
            // empty string.
            sendJsonPostServer(HttpServer.insertErrorTask,object,false,insertErrorTaskBack);
        }
    };
    /**
     * Turns a gift broadcast into an insertGiftTask post for the stored user; the reply is
     * ignored.
     */
    private BroadcastReceiver Index0ActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetWorkCallbackInterface insertGiftTaskCallBack =new NetWorkCallbackInterface() {
                @Override
                public void showCallback(String result) {

                }
            };
            // When the stored accountlogn flag is "0", nothing is sent.
            if(SharedPClass.getParam("accountlogn",context).equals("0")){
                return;
            }
            // 0 is both the default for a missing extra and the value that stops the handler, so
            // only a non-zero giftType is posted.
            int giftTypeCode =intent.getIntExtra("giftType",0);
            String param ="";
            try {
                // Example: a game tap broadcasts giftType 30, which becomes {"id":<stored
                // id>,"phone":<stored userPhone>,"code":"30"}; the code is sent as a string
                // through the +"" concatenation.
                if(giftTypeCode!=0){
                    JSONObject jsonObject = new JSONObject();
                    String id = SharedPClass.getParam("id",baseContext);
                    String phone =  SharedPClass.getParam("userPhone",baseContext);
                    jsonObject.put("id",id);
                    jsonObject.put("phone",phone);
                    jsonObject.put("code",giftTypeCode+"");
                    param = jsonObject.toString();
                }else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendJsonPostServer(HttpServer.insertGiftTask, param, false, insertGiftTaskCallBack);
        }
    };
    @Override
    protected void onClickRightButton() {
        // The right title-bar button reloads all home data by running the same request as the
        // first load.
        getMainAppList();
    }
    @Override
    protected void initMainView() {
        // The first grid holds the "function" menu; clicks are dispatched on the item's text0
        // label, which getMainAppList copies from the server's "name" field.
        gridViewAdapter0 =new GridViewAdapter1(baseContext);
        mGridView.setAdapter(gridViewAdapter0);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item map is read from the adapter's arraryMap at the clicked position, so it
                // matches the list passed to setmMatchInfoData.
                HashMap<String,Object> data = (HashMap<String, Object>) gridViewAdapter0.arraryMap.get(i);
                if(data.get("text0").equals("流量")){
                    // The ICCID input screen opens only when hasLognOut returns false.
                    if(!SharedPClass.hasLognOut(baseContext)){
                        baseContext.startActivity(new Intent(baseContext, InputIccidCardActivity.class));
                    }
                }else if(data.get("text0").equals("商城")){
                    if(!SharedPClass.hasLognOut(baseContext)){
                        // Instead of starting an activity, this broadcasts action
                        // little.elephant.MainActivity with meanuNum 1 and leaves the screen
                        // change to whoever receives it.
                        baseContext.sendBroadcast(new Intent().setAction("little.elephant.MainActivity").putExtra("meanuNum",1));
                    }
                }else if(data.get("text0").equals("影视")){
                    // Movies: behavior 50 is logged first, and the movie site is opened in an
                    // external viewer only from this callback.
                    NetWorkCallbackInterface getBehaviorTaskBack =new NetWorkCallbackInterface() {
                        @Override
                        public void showCallback(String result) {
                            Uri uri = Uri.parse(HttpServer.MOVIE_WEB);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    };
                    String param ="";
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("behavior","50");
                        jsonObject.put("remark","进入影视");
                        jsonObject.put("container","MovieWebActivity");
                        jsonObject.put("link",HttpServer.MOVIE_WEB);
                        param = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendJsonPostServer(HttpServer.insertBehavior, param, false, getBehaviorTaskBack);
                }else if(data.get("text0").equals("游戏")){
                    // Games: behavior 60 is logged; the callback opens the Leto game center and
                    // sends the giftType 30 broadcast that becomes an insertGiftTask post.
                    NetWorkCallbackInterface getBehaviorTaskBack =new NetWorkCallbackInterface() {
                        @Override
                        public void showCallback(String result) {
                            Leto.getInstance().startGameCenter(baseContext);
                            sendBroadcast(new Intent().setAction(ACTION).putExtra("giftType",30));
                        }
                    };
                    String param ="";
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("behavior","60");
                        jsonObject.put("remark","进入游戏");
                        jsonObject.put("container","startGameCenter");
                        jsonObject.put("link","startGameCenter");
                        param = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendJsonPostServer(HttpServer.insertBehavior, param, false, getBehaviorTaskBack);
                }else if(data.get("text0").equals("常见问题")){
                    Intent intent = new Intent(baseContext, HtmlDeailActivity.class);
                    intent.putExtra("title", "常见问题");
                    intent.putExtra("webUrl", HttpServer.APP_WEB2);
                    startActivity(intent);
                }
            }
        });
        // The second grid holds the "game" menu, where each item's gameId is the server's linkSrc.
        gridViewAdapter1=new GridViewAdapter1(baseContext);
        mGridview1.setAdapter(gridViewAdapter1);
        mGridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Declared final so the callback below can still read the clicked item after
                // onItemClick has returned.
                final HashMap<String,Object> hashMap = (HashMap<String, Object>) gridViewAdapter1.arraryMap.get(i);
                NetWorkCallbackInterface getBehaviorTaskBack =new NetWorkCallbackInterface() {
                    @Override
                    public void showCallback(String result) {
                        // Launches that specific mini game rather than the game center, then sends
                        // the same giftType 30 broadcast as the game-center entry.
                        intoGameFromId(hashMap.get("gameId").toString());
                        sendBroadcast(new Intent().setAction(ACTION).putExtra("giftType",30));
                    }
                };
                String param ="";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("behavior","60");
                    // The remark is the game's display name, so logged records tell the games
                    // apart.
                    jsonObject.put("remark",hashMap.get("text0").toString());
                    jsonObject.put("container","startGameCenter");
                    jsonObject.put("link","startGameCenter");
                    param = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendJsonPostServer(HttpServer.insertBehavior, param, false, getBehaviorTaskBack);
            }
        });
        //影视
        hListViewAdapter=new HorizontalListViewAdapter(baseContext);
        hListView.setAdapter(hListViewAdapter);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's src is used twice: as the logged link and as the URL opened in the
                // callback.
                final HashMap<String,Object> hashMap = (HashMap<String, Object>) hListViewAdapter.arraryMap.get(position);
                NetWorkCallbackInterface getBehaviorTaskBack =new NetWorkCallbackInterface() {
                    @Override
                    public void showCallback(String result) {
                        Uri uri = Uri.parse(hashMap.get("src").toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                };
                String param ="";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("behavior","50");
                    jsonObject.put("remark","影视跳转");
                    jsonObject.put("container","MovieWebActivity");
                    jsonObject.put("link",hashMap.get("src").toString());
                    param = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendJsonPostServer(HttpServer.insertBehavior, param, false, getBehaviorTaskBack);
            }
        });
        //gridViewAdapter
        gridViewAdapter2=new GridViewAdapter2(baseContext);
        shopGridview.setAdapter(gridViewAdapter2);
        shopGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Commodity details open only when hasLognOut returns false.
                if(SharedPClass.hasLognOut(baseContext)){
                    return;
                }
                HashMap<String,Object> data = (HashMap<String, Object>) gridViewAdapter2.arraryMap.get(i);
                Intent intent = new Intent(baseContext, DetailActivity.class);
                // DetailActivity receives the whole commodity JSON as a string, stored under
                // "data" by getMainAppList.
                intent.putExtra("data", data.get("data").toString());
                baseContext.startActivity(intent);
            }
        });
        // Adapters and click listeners are already in place when the first request is sent, so the
        // reply has adapters to fill.
        getMainAppList();
        // 初始化控件点击事件
        initMainUIListener();
    }
    private void intoGameFromId(String appId){
        // Opens one mini game by its app id in the default scene; the listener methods have empty
        // bodies, so download, error and launch events trigger nothing here.
        Leto.getInstance().jumpMiniGameWithAppId(baseContext,appId, LetoScene.DEFAULT, new IJumpListener() {
            @Override
            public void onDownloaded(String s) {

            }

            @Override
            public void onError(JumpError jumpError, String s) {

            }

            @Override
            public void onLaunched() {

            }
        });
    }
    /**
     * Rebuilds the banner from a list of image URLs; each page is an ImageView created on demand
     * and filled by Glide in updateUI.
     */
    private void setBean(ArrayList<String> imgList){
        mBanner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object imgUrl) {
                if(SharedPClass.hasLognOut(baseContext)){
                    return;
                }
            }
        });
        mBanner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                // FIT_XY stretches each image to the page's full size and ignores its aspect
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }
            @Override
            public void updateUI(Context context, View view, int i, String s) {
                Glide.with(context).load(s).into((ImageView) view);
            }
        },imgList).startTurning(4000);
    }

    /**
     * Requests the home data and maps the reply, which is expected to have a "switches" URL array,
     * "appMenu" with "function" and "game" arrays, and top-level "movie" and "commodity" arrays.
     * Sections are parsed in order, and a JSONException skips everything after it; for example, a
     * missing "game" key leaves the game grid, movie list and shop grid unchanged.
     */
    private void getMainAppList(){
        NetWorkCallbackInterface getIndexDataCallBack =new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("switches");
                    // An empty switches array skips setBean, so the banner keeps whatever pages it
                    // had.
                    if(jsonArray.length()>0){
                        ArrayList<String> imgList = new ArrayList<>();//图片地址列表
                        for (int i=0;i<jsonArray.length();i++){
                            imgList.add(jsonArray.get(i).toString());
                        }
                        setBean(imgList);
                    }

                    JSONObject appMenu = jsonObject.getJSONObject("appMenu");
                    JSONArray function = appMenu.getJSONArray("function");
                    ArrayList<HashMap> data = new ArrayList<>();
                    // An empty list leaves the adapter's earlier data in place rather than
                    // clearing it, which matters on a reload from the right button.
                    if(function.length()>0){
                        for(int i =0;i<function.length();i++){
                            JSONObject jsonObject1 = function.getJSONObject(i);
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("image0",jsonObject1.get("imgSrc").toString());
                            hashMap.put("text0",jsonObject1.get("name").toString());
                            // Function items get an empty gameId because their clicks are
                            // dispatched on the label, not on an id.
                            hashMap.put("gameId","");
                            data.add(hashMap);
                        }
                        gridViewAdapter0.setmMatchInfoData(data);
                    }
                    JSONArray game = appMenu.getJSONArray("game");
                    ArrayList<HashMap> data1 = new ArrayList<>();
                    if(game.length()>0){
                        for(int i =0;i<game.length();i++){
                            JSONObject jsonObject1 = game.getJSONObject(i);
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("image0",jsonObject1.get("imgSrc").toString());
                            hashMap.put("text0",jsonObject1.get("name").toString());
                            // linkSrc is stored as gameId and later passed to
                            // jumpMiniGameWithAppId as the app id.
                            hashMap.put("gameId",jsonObject1.get("linkSrc").toString());
                            data1.add(hashMap);
                        }
                        gridViewAdapter1.setmMatchInfoData(data1);
                    }
                    //影视
                    JSONArray movie = (JSONArray) jsonObject.get("movie");
                    // With no movies, both the list and its relative_temp0 entrance are hidden.
                    if(movie.length()>0){
                        ArrayList<HashMap> data2 = new ArrayList<>();
                        for(int i =0;i<movie.length();i++){
                            JSONObject jsonObject1 = movie.getJSONObject(i);
                            HashMap<String,Object> hashMap = new HashMap<>();
                            // The original fields are kept, and image0, text0 and text1 repeat
                            // them under the generic keys that the other item maps in this method
                            // also use.
                            hashMap.put("data",jsonObject1.toString());
                            hashMap.put("img",jsonObject1.get("img"));
                            hashMap.put("src",jsonObject1.get("src"));
                            hashMap.put("miniTitle",jsonObject1.get("miniTitle"));
                            hashMap.put("title",jsonObject1.get("title"));
                            //数据赋值
                            hashMap.put("image0",jsonObject1.get("img"));
                            hashMap.put("text0",jsonObject1.get("title"));
                            hashMap.put("text1",jsonObject1.get("miniTitle"));
                            data2.add(hashMap);
                        }
                        hListViewAdapter.setmMatchInfoData(data2);
                    }else {
                        hListView.setVisibility(View.GONE);
                        relative_temp0.setVisibility(View.GONE);
                    }
                    //gridViewAdapter
                    JSONArray commodity = (JSONArray) jsonObject.get("commodity");
                    if(commodity.length()>0){
                        ArrayList<HashMap> data2 = new ArrayList<>();
                        for(int i =0;i<commodity.length();i++){
                            JSONObject jsonObject1 = commodity.getJSONObject(i);
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("data",jsonObject1.toString());
                            hashMap.put("picture",jsonObject1.get("picture"));
                            hashMap.put("title",jsonObject1.get("title"));
                            hashMap.put("show_endprice",jsonObject1.get("show_endprice"));
                            hashMap.put("show_couponvalue",jsonObject1.get("show_couponvalue"));
                            hashMap.put("show_expect",jsonObject1.get("show_expect"));
                            //数据赋值
                            hashMap.put("image0",jsonObject1.get("picture"));
                            hashMap.put("text0",jsonObject1.get("title"));
                            // Display strings are built here; for example show_couponvalue 5,
                            // show_endprice 19.9 and show_expect 1.2 give "5元", "¥19.9" and "预估佣金:
                            // ¥1.2".
                            hashMap.put("text1",jsonObject1.get("show_couponvalue")+"元");
                            hashMap.put("text2","¥"+jsonObject1.get("show_endprice"));
                            hashMap.put("text3","预估佣金: ¥"+jsonObject1.get("show_expect"));
                            data2.add(hashMap);
                        }
                        gridViewAdapter2.setmMatchInfoData(data2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String param ="";
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is an empty object, so param is "{}".
            param = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the only sendJsonPostServer call in this activity that passes true as the third
        // argument; every other call passes false.
        sendJsonPostServer(HttpServer.getIndexData, param, true, getIndexDataCallBack);
    }
    // 跳转到领奖页面
    private void goToGiftView() {
        // The lottery page opens only when goLottery holds a URL; otherwise the method still hides
        // the entry views.
        if(goLottery!=null){
            Intent intent = new Intent(baseContext, HtmlDeailActivity.class);
            intent.putExtra("title", "抽奖");
            intent.putExtra("webUrl", goLottery);
            startActivity(intent);
        }
        // Both relative_temp2 and web_temp0 are hidden whether or not a page was opened.
        relative_temp2.setVisibility(View.GONE);
        web_temp0.setVisibility(View.GONE);
    }

    /****************************************************
     View控件事件监听
     ***************************************************/
    // 触发界面事件
    private void initMainUIListener() {
        // One shared listener, assigned to the myOnClickListener field from BaseActivity, serves
        // all four clickable areas and branches on the view id.
        myOnClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.line_temp0:
                        if(SharedPClass.hasLognOut(baseContext)){
                            return;
                        }
                        String phone = SharedPClass.getParam("userPhone",baseContext);
                        String id = SharedPClass.getParam("id",baseContext);
                        Intent intent = new Intent(baseContext, HtmlDeailActivity.class);
                        intent.putExtra("title", "签到");
                        // The sign-in URL carries the stored phone and id as query parameters; for
                        // example, phone 123 and id 7 give APP_WEB6 followed by "?phone=123&id=7".
                        // The values are appended without URL encoding.
                        intent.putExtra("webUrl", HttpServer.APP_WEB6+"?phone="+phone+"&id="+id);  //点击签到
                        startActivity(intent);
                        break;
                    // This repeats the movie-grid entry: behavior 50 is logged, then the callback
                    // opens MOVIE_WEB.
                    case R.id.relative_temp0:
                        NetWorkCallbackInterface getBehaviorTaskBack =new NetWorkCallbackInterface() {
                            @Override
                            public void showCallback(String result) {
                                Uri uri = Uri.parse(HttpServer.MOVIE_WEB);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        };
                        String param ="";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("behavior","50");
                            jsonObject.put("remark","进入影视");
                            jsonObject.put("container","MovieWebActivity");
                            jsonObject.put("link",HttpServer.MOVIE_WEB);
                            param = jsonObject.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendJsonPostServer(HttpServer.insertBehavior, param, false, getBehaviorTaskBack);
                        break;
                    case R.id.relative_temp1:
                        if(SharedPClass.hasLognOut(baseContext)){
                            return;
                        }
                        break;
                    case R.id.relative_temp2:
                        if(SharedPClass.hasLognOut(baseContext)){
                            return;
                        }
                        // There is no break after this call, so control falls into default, which
                        // only breaks.
                        goToGiftView();
                    default:
                        break;
                }
            }
        };
        // Each view is checked for null before its listener is set, so a layout without one of
        // these ids does not crash here.
        if(line_temp0!=null){
            line_temp0.setOnClickListener(myOnClickListener);//点击签到
        }
        if(relative_temp0!=null){
            relative_temp0.setOnClickListener(myOnClickListener);
        }
        if(relative_temp1!=null){
            relative_temp1.setOnClickListener(myOnClickListener);
        }
        if(relative_temp2!=null){
            relative_temp2.setOnClickListener(myOnClickListener);
        }
    }
}
