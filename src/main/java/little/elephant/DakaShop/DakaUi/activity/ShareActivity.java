/*
 * Builds a share screen for one product passed in as JSON. onCreate reads the intent extras,
 * orders the image URLs with the main picture first and fills a horizontal picker. refreshInfo
 * then composes the share text from the product fields and three toggles. The image buttons run
 * saveBitmap2, which counts down the selected images as each one becomes a local file and Uri. It
 * then calls shareAction, which either opens a share chooser or just reports the save. The
 * tempFiles and downloadFiles lists are shared across these steps, so onActivityResult and
 * onDestroy delete only the files that were not saved on purpose.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import little.elephant.DakaShop.DakaUi.adapter.ShareImageAdaper;
import little.elephant.DakaShop.DakaUi.utils.BitmapUtils;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.ResUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a storage permission granted after a request
 * resumes the pending save or share.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Formatted commission text, or "xx" when the commission is not below the final price;
     * refreshInfo reuses it in the app-savings line.
     */
    protected String expect;

    protected JSONObject item;
    ShareImageAdaper adapter;
    /**
     * Countdown of selected images still unresolved in the current saveBitmap2 run; whichever step
     * brings it to zero calls shareAction.
     */
    public int total;

    protected String tb_id;

    /**
     * Parsed from the extra, then replaced in onCreate by the ordered list whose positions match
     * the adapter's selection indexes.
     */
    protected JSONArray small_images;

    protected String shibboleth;
    protected String share_link;
    protected String invite_url;
    protected String share_content;
    public static String SHARE_PIC_PATH = "share_bitmap.png";
    protected String sharePicPath;
    /**
     * Source kind from the extra, 0 by default. Values 1 to 4 each switch the order-link line in
     * the comment and the share text, and only 0 with no share_content shows the code toggle.
     */
    protected int isPdd;

    protected TextView tkl_selector, ua_selector, desc_selector;

    protected String desc;

    protected TextView zhuanTv;

    protected EditText shareContent, commentView;

    public RecyclerView recyclerView;

    /**
     * True when the current run only saves files (copy_tkl) and false when it ends in a share
     * chooser; shareAction reads it.
     */
    boolean isDownload = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        if (intent != null) {
            shibboleth = intent.getStringExtra("shibboleth");
            share_link = intent.getStringExtra("share_link");
            share_content = intent.getStringExtra("share_content");
            invite_url = intent.getStringExtra("invite_url");
            isPdd = intent.getIntExtra("isPdd", 0);
            String images = intent.getStringExtra("small_images");
            if (images != null) {
                try {
                    small_images = new JSONArray(images);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String itemInfo = intent.getStringExtra("item");
            // An empty or missing item extra closes the screen at once; the return stops the rest
            // of onCreate, since finish() alone does not.
            if (TextUtils.isEmpty(itemInfo)) {
                finish();
                return;
            } else {
                try {
                    item = new JSONObject(itemInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Item is null here when there was no intent or the item JSON failed to parse; all setup
        // sits in the else branch because every later step reads item.
        if (item == null) {
            finish();
        } else {
            tb_id = item.optString("tb_id", "");

            JSONArray images = new JSONArray();

            // The main picture comes first, followed by the other images without repeating it
            String picture = item.optString("picture");
            if (!TextUtils.isEmpty(picture)) {
                images.put(picture);
            }

            // Only copies equal to the main picture are dropped; other repeats stay. For example,
            // picture "a" with small ["b","a","b"] gives ["a","b","b"]. A missing extra or a failed
            // parse above leaves small_images null, which this loop tolerates.
            for (int i = 0; small_images != null && i < small_images.length(); i++) {
                String img = small_images.optString(i);
                if (TextUtils.isEmpty(picture) || (!picture.equals(img))) {
                    images.put(img);
                }
            }

            // Index 0 holds the main picture only when "picture" is non-empty. saveBitmap2 and the
            // copy_tkl branch still treat index 0 as the sharePicPath file rather than a URL to
            // load.
            small_images = images;

            // SHARE_PIC_PATH is static, so the most recently created instance sets the name that
            // the adapter reads. Saving, sharing and onDestroy use this instance's own name,
            // sharePicPath.
            SHARE_PIC_PATH = sharePicPath = "share_qrcode_" + tb_id + ".png";
            // Clears any application cache entry stored under this file name before the adapter
            // that reads SHARE_PIC_PATH is created.
            MainApplication.mCache.remove(SHARE_PIC_PATH);
            findViewById(R.id.help_btn).setOnClickListener(this);
            findViewById(R.id.back_btn).setOnClickListener(this);
            findViewById(R.id.copy_tkl).setOnClickListener(this);
            ua_selector = findViewById(R.id.ua_selector);
            ua_selector.setOnClickListener(this);
            // The app-savings toggle is shown only with an invite_url; refreshInfo checks
            // invite_url as well, so a hidden toggle never adds lines.
            if (TextUtils.isEmpty(invite_url)) {
                ua_selector.setVisibility(View.GONE);
            } else {
                ua_selector.setVisibility(View.VISIBLE);
            }

            tkl_selector = findViewById(R.id.tkl_selector);
            // Starts selected, so the code line is included by default whenever refreshInfo
            // reaches that branch.
            tkl_selector.setSelected(true);
            tkl_selector.setOnClickListener(this);

            // Shown only for isPdd 0 with no ready-made share_content; values 1 to 4 close with an
            // order link instead, and share_content replaces the composed text entirely.
            if (isPdd == 0 && TextUtils.isEmpty(share_content)) {
                tkl_selector.setVisibility(View.VISIBLE);
            } else {
                tkl_selector.setVisibility(View.GONE);
            }

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ShareActivity.this, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            adapter = new ShareImageAdaper(small_images, item, share_link);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);

            findViewById(R.id.share_pic).setOnClickListener(this);

            shareContent = findViewById(R.id.shareContent);
            zhuanTv = findViewById(R.id.zhuanTv);

            expect = Utils.convert2Point(item.optInt("expect"));
            // The ratio is scaled by 10000 before formatting; for example, expect 150 and endprice
            // 3000 give 500.0. Double division never throws: endprice 0 yields Infinity or NaN,
            // but then the next check holds for any non-negative expect and both texts become xx.
            String zhuanRate = Utils.convert3Point(((double) item.optInt("expect") * 10000 / item.optInt("endprice")));
            if (item.optInt("expect") >= item.optInt("endprice")) {
                expect = "xx";
                zhuanRate = "xx";
            }

            zhuanTv.setText("该商品佣金比例为" + zhuanRate + "%（预估为" + expect + "元）");
            findViewById(R.id.zhuan_box).setOnClickListener(this);

            desc_selector = findViewById(R.id.desc_selector);
            desc_selector.setOnClickListener(this);
            desc = item.optString("guide_article");

            // optString returns the text "null" for an explicit JSON null, so that string also
            // counts as missing and desc_txt is used instead.
            if (TextUtils.isEmpty(desc) || desc.equals("null")) {
                desc = item.optString("desc_txt");
            }

            // Must come after the three selectors, shareContent and desc are set, because
            // refreshInfo reads all of them.
            refreshInfo();

            commentView = (EditText) findViewById(R.id.comment);

            String comment;
            // Mirrors the order-link line that refreshInfo appends; for any other isPdd the
            // comment is the shibboleth alone.
            if (isPdd == 4) {
                comment = "【苏宁】下单地址：" + share_link;
            } else if (isPdd == 3) {
                comment = "【唯品会】下单地址：" + share_link;
            } else if (isPdd == 2) {
                comment = "【京东】下单地址：" + share_link;
            } else if (isPdd == 1) {
                comment = "【拼多多】下单地址：" + share_link;
            } else {
                comment = "" + shibboleth;
            }

            commentView.setText(comment);


            findViewById(R.id.desc_cp).setOnClickListener(this);
            findViewById(R.id.comment_cp).setOnClickListener(this);
        }

    }

    /**
     * Rebuilds shareContent from the current state and runs again after each toggle. With no
     * share_content it assembles the title, prices, optional savings, optional reason and a
     * closing link or code. Otherwise it keeps share_content and may only append the savings
     * lines.
     */
    public void refreshInfo() {
        if (TextUtils.isEmpty(share_content)) {
            String info;
            String origin_price = Utils.convert2Point(item.optString("price"));
            String quanhou_price = Utils.convert2Point(item.optString("endprice"));
            String title = item.optString("shorttitle");
            // shorttitle wins when present; an empty one falls back to the full title.
            if (TextUtils.isEmpty(title)) {
                title = item.optString("title");
            }

            info = title + "\n" +
                    "-----------------" + "\n" +
                    "【原价】" + origin_price + "元" + "\n" +
                    "【券后】" + quanhou_price + "元" + "\n";
            // Needs both an invite_url and a selected ua_selector; the toggle starts unselected,
            // so these lines stay out until it is tapped.
            if (!TextUtils.isEmpty(invite_url) && ua_selector.isSelected()) {
                info = info + "【APP下单再省】" + expect + "元" + "\n" +
                        "【APP下载地址】" + invite_url + "\n";
            }
            // The desc toggle is shown whenever there is reason text, but the text is added only
            // while the toggle is selected, and it starts unselected.
            if (!TextUtils.isEmpty(desc) && !desc.equals("null")) {
                desc_selector.setVisibility(View.VISIBLE);
                if (desc_selector.isSelected()) {
                    info = info + "【推荐理由】" + desc + "\n";
                }
            } else {
                desc_selector.setVisibility(View.GONE);
            }
            if (isPdd == 4) {
                info = info + "-----------------" + "\n" +
                        "【苏宁】下单地址：" + share_link;
            } else if (isPdd == 3) {
                info = info + "-----------------" + "\n" +
                        "【唯品会】下单地址：" + share_link;
            } else if (isPdd == 2) {
                info = info + "-----------------" + "\n" +
                        "【京东】下单地址：" + share_link;
            } else if (isPdd == 1) {
                info = info + "-----------------" + "\n" +
                        "【拼多多】下单地址：" + share_link;
            } else if (tkl_selector.isSelected()) {
                info = info + "-----------------" + "\n" + shibboleth;
            }
            // Trim drops the trailing newline left when no closing line was appended.
            info = info.trim();
            shareContent.setText(info);
        } else {
            // Ready-made share_content gets no reason line, so the desc toggle is hidden in this
            // branch.
            desc_selector.setVisibility(View.GONE);
            String info = share_content.trim();
            if (!TextUtils.isEmpty(invite_url) && ua_selector.isSelected()) {
                info = info + "\n" +
                        "-----------------" + "\n" +
                        "【APP下单再省】" + expect + "元" + "\n" +
                        "【APP下载地址】" + invite_url;
            }
            shareContent.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ua_selector:
            case R.id.tkl_selector:
            case R.id.desc_selector:
                // The selected flag is the only state these three views keep; refreshInfo reads it
                // back through isSelected.
                v.setSelected(!v.isSelected());
                refreshInfo();
                break;
            case R.id.zhuan_box:
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                builder.setTitle("说明")
                        .setMessage("此处仅为预估，实际佣金以实际结算为准，可能会有变化");
                builder.setPositiveButton("确认",
                        null);
                builder.create().show();
                break;
            case R.id.comment_cp:
                // getSystemService can return null, so a failed copy is reported instead of
                // throwing.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("评论文案", "" + commentView.getText().toString()));
                    MyToast.Toast("评论文案已复制");
                } else {
                    MyToast.Toast("文案复制失败");
                }
                break;
            case R.id.desc_cp:
                ClipboardManager clipboard1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard1 != null) {
                    clipboard1.setPrimaryClip(ClipData.newPlainText("分享文案", "" + shareContent.getText().toString()));
                    MyToast.Toast("分享文案已复制");
                } else {
                    MyToast.Toast("文案复制失败");
                }
                break;
            case R.id.share_pic:
                v.setClickable(false);
                // Marks a share run, so shareAction will open the chooser.
                isDownload = false;
                saveBitmap2();
                v.setClickable(true);
                break;
            case R.id.copy_tkl:
                v.setClickable(false);

                // Remember the selected files so they are kept instead of deleted later
                ArraySet<Integer> selected = adapter.getSelected();
                for (int i = 0; i < small_images.length(); i++) {
                    if (selected.contains(i)) {
                        // Index 0 stands for the sharePicPath file. Other indexes use the same
                        // hash-based name that saveBitmap2 gives a downloaded file, so
                        // onActivityResult and onDestroy keep them. The names are recorded before
                        // the permission check in saveBitmap2.
                        if (i == 0) {
                            if (!downloadFiles.contains(sharePicPath)) {
                                downloadFiles.add(sharePicPath);
                            }
                        } else {
                            String pname = "sharePic" + small_images.optString(i).hashCode() + ".png";
                            if (!downloadFiles.contains(pname)) {
                                downloadFiles.add(pname);
                            }
                        }
                    }
                }

                // Set after the names are recorded; shareAction then only reports success and
                // opens no chooser.
                isDownload = true;
                saveBitmap2();

                v.setClickable(true);
                break;
            case R.id.help_btn:
                Intent intent = new Intent(ShareActivity.this, WebActivity.class);
                intent.putExtra("title", "帮助说明");
                intent.putExtra("url", "https://shop.example/flhtml/share_desc.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Requires storage write permission. Without it, the method requests it with code 155, and
     * onPermissionsGranted calls it again with the isDownload value set by the click. With it,
     * each selected index becomes a Uri in listLoadedShareUris, and total counts down to zero
     * before shareAction runs.
     */
    public void saveBitmap2() {
        if (EasyPermissions.hasPermissions(ShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ArraySet<Integer> selected = adapter.getSelected();
            listLoadedShareUris = new ArrayList<>();
            // Fresh list and count for each run. For example, with selected indexes {0, 2}, total
            // starts at 2; index 0 brings it to 1 at once, and the loaded image at 2 brings it to
            // 0.
            total = selected.size();

            // With nothing selected, no step would ever count down, so shareAction runs directly
            // and reports either that no picture was chosen or that saving succeeded.
            if (total == 0) {
                shareAction();
            }
            Log.e("localUri", "localUri:externalStoragePath:" + Environment.getExternalStorageDirectory().getPath());
            for (int i = 0; i < small_images.length(); i++) {
                if (selected.contains(i)) {
                    if (i == 0) {
                        // Index 0 is not loaded. It refers to the file already named
                        // sharePicPath.
                        File f = new File(Utils.filePath(), sharePicPath);
                        // The scan broadcast lets the media store pick up the file before it is
                        // shared.
                        scanMediaFile(f);
                        Uri photoUri = ResUtils.formatFileToUri(f);
                        if (!listLoadedShareUris.contains(photoUri)) {
                            listLoadedShareUris.add(photoUri);
                        }
                        total--;
                        if (total == 0) {
                            shareAction();
                        }
                    } else {
                        String pic = small_images.optString(i);
                        // Loading is asynchronous; the listener runs later, so total and
                        // listLoadedShareUris are updated from its callbacks.
                        MainApplication._mImageLoader().get(pic, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Bitmap bitmap = response.getBitmap();
                                // Volley's ImageLoader first calls onResponse with a null bitmap
                                // when the image is not yet cached, so only a call that carries a
                                // bitmap counts toward total.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    // Derived from the URL's hashCode, so the same URL always maps
                                    // to the same file name, which the copy_tkl branch computes in
                                    // advance.
                                    String pname = "sharePic" + pic.hashCode() + ".png";
                                    Log.e("pname", "pname:" + pname);
                                    // Every written file is tracked for deletion later unless
                                    // downloadFiles also lists it.
                                    if (!tempFiles.contains(pname)) {
                                        tempFiles.add(pname);
                                    }
                                    File f = new File(Utils.filePath(), pname);
                                    boolean ret = BitmapUtils.toFile2(bitmap, f);
                                    // A failed write still counts down but adds no Uri, so that
                                    // image is left out of the share.
                                    if (ret) {
                                        scanMediaFile(f);
                                        Uri photoUri = ResUtils.formatFileToUri(f);
                                        if (!listLoadedShareUris.contains(photoUri)) {
                                            listLoadedShareUris.add(photoUri);
                                        }
                                    }

                                    total--;
                                    if (total == 0) {
                                        shareAction();
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // An image that cannot be loaded is left out, as a failed write
                                // is, so sharing or saving still completes.
                                total--;
                                if (total == 0) {
                                    shareAction();
                                }
                            }
                        });
                    }
                }
            }
        } else {
            EasyPermissions.requestPermissions(ShareActivity.this, "保存图片需要访问您的存储卡", 155, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    ArrayList<Uri> listLoadedShareUris = new ArrayList<>();
    ArrayList<String> tempFiles = new ArrayList<>();
    ArrayList<String> downloadFiles = new ArrayList<>();

    /**
     * Final step of a run. Save runs only show a toast, since the files already sit in
     * Utils.filePath(). Share runs send one Uri with ACTION_SEND or several as a list with
     * ACTION_SEND_MULTIPLE, wrapped in a chooser whose request code onActivityResult matches.
     */
    public void shareAction() {
        if (isDownload) {
            MyToast.Toast("保存成功");
        } else {
            // An empty list means nothing was selected or every selected image failed to load or
            // write.
            if (listLoadedShareUris.size() == 0) {
                MyToast.Toast("未选择分享图片");
            } else {
                Intent shareIntent = new Intent();
                if (listLoadedShareUris.size() == 1) {
                    shareIntent.setType("image/*");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, listLoadedShareUris.get(0));
                } else {
                    shareIntent.setType("image/*");
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listLoadedShareUris);
                }
                shareIntent = Intent.createChooser(shareIntent, "选择分享方式");
                startActivityForResult(shareIntent, 20202020);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so the temporary files go once the chooser returns, whether or
        // not anything was shared.
        if (requestCode == 20202020) {
            Log.e("onActivityResult", "onActivityResult:" + resultCode);
            // Delete the temporary images that were only made for sharing
            for (int i = 0; i < tempFiles.size(); i++) {
                String fName = tempFiles.get(i);
                if (!downloadFiles.contains(fName)) {
                    File file = new File(Utils.filePath(), fName);
                    if (file.exists()) {
                        file.delete();
                        scanMediaFile(file);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ShareActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Repeats the save or share that was waiting on the permission.
        saveBitmap2();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onDestroy() {
        // sharePicPath stays null when onCreate finished early, so there is nothing to remove; a
        // file saved through copy_tkl is kept.
        if (sharePicPath != null && !downloadFiles.contains(sharePicPath)) {
            File file = new File(Utils.filePath(), sharePicPath);
            if (file.exists()) {
                file.delete();
                scanMediaFile(file);
            }
        }
        // Repeats the cleanup from onActivityResult for a screen closed without a finished share;
        // files already deleted are skipped by the exists check.
        for (int i = 0; i < tempFiles.size(); i++) {
            String fName = tempFiles.get(i);
            if (!downloadFiles.contains(fName)) {
                File file = new File(Utils.filePath(), fName);
                if (file.exists()) {
                    file.delete();
                    scanMediaFile(file);
                }
            }
        }
        super.onDestroy();
    }

    private void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Releases newer than N get a FileProvider content Uri under this app's authority, and
        // older ones get a plain file Uri.
        Uri localUri = Build.VERSION.SDK_INT > Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "little.elephant.DakaShop.DakaUi.fileprovider", file) : Uri.fromFile(file);
        Log.e("localUri", "localUri:" + localUri);
        mediaScanIntent.setData(localUri);
        sendBroadcast(mediaScanIntent);
    }
}
