/*
 * Collects three identity-card photos, each taken with the camera or picked from the gallery, plus
 * a nickname, phone and card code, and posts them all as one multipart form. On start the text
 * fields are filled from the server using the stored ICCID, and three empty slot maps are created
 * in photoPath. Tapping a photo view opens a source dialog, whose choice starts an activity for
 * result. onActivityResult gets the picture, and setImageViewFromBitmap records its file path and
 * form field name in the matching slot and shows it. The submit button uploads only once all three
 * slots carry a tag.
 */
package little.elephant.IccidCard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityCardActivity extends BaseActivity {
    private EditText edit_temp0, edit_temp1, edit_temp2, edit_temp3;
    private Button bt_temp0;
    /**
     * im_temp0, im_temp1 and im_temp3 show the front, back and hand photos, held in photoPath
     * slots 0, 1 and 2 and sent under the form names frontUrl, backUrl and handUrl.
     */
    private ImageView im_temp0, im_temp1, im_temp3;

    /**
     * 图片文件
     */
    private ArrayList<HashMap> photoPath = new ArrayList<>();

    /**
     * Every uploaded photo part gets this one content type, whatever its real format, including
     * PNG for a saved camera picture.
     */
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    @Override
    protected void initResounceData() {
        setActivityTitle(R.string.icon_cell_menu_18);
        edit_temp0 = findViewById(R.id.edit_temp0);
        edit_temp1 = findViewById(R.id.edit_temp1);
        edit_temp2 = findViewById(R.id.edit_temp2);
        edit_temp3 = findViewById(R.id.edit_temp3);
        bt_temp0 = findViewById(R.id.bt_temp0);
        im_temp0 = findViewById(R.id.im_temp0);
        im_temp1 = findViewById(R.id.im_temp1);
        im_temp3 = findViewById(R.id.im_temp3);
    }

    @Override
    protected void initMainView() {
        checkWxAuthFromServer();
        initMainUIListener();
        // The ICCID field shows the same stored value that checkWxAuthFromServer sends, and
        // uploadImageFile later sends this field's text as iccid.
        String iccid = SharedPClass.getSimCardVale(baseContext);
        edit_temp0.setText(iccid);
        // Three empty maps, one per photo, must exist before any click or result arrives, because
        // the submit check, the gallery error path and setImageViewFromBitmap all index slots 0 to
        // 2 directly.
        for (int i = 0; i < 3; i++) {
            HashMap hashMap = new HashMap();
            photoPath.add(hashMap);
        }
    }

    /**
     * 从服务端查询认证信息
     */
    private void checkWxAuthFromServer() {
        NetWorkCallbackInterface myNetWorkCallbackInterface = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String resultCallback) {
                try {
                    // Fields are set in order, so a missing key such as phone throws after
                    // nickname is set and leaves phone and card code as they were.
                    JSONObject jsonObject = new JSONObject(resultCallback);
                    edit_temp1.setText(jsonObject.get("nickname").toString());
                    edit_temp2.setText(jsonObject.get("phone").toString());
                    edit_temp3.setText(jsonObject.get("cardCode").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // If building the JSON fails, the parameter stays empty and the request is still sent;
        // otherwise the body is a single iccid key.
        String strParam = "";
        String iccid  = SharedPClass.getSimCardVale(baseContext);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccid);
            strParam = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.setWxAuthList, strParam, true, myNetWorkCallbackInterface);
    }

    /**
     * 设置监听器
     */
    private void initMainUIListener() {
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_temp0:
                        // pos keeps the index of the first slot without a usable tag; -1 after the
                        // loop means all three slots hold a photo.
                        int pos = -1;
                        for (int i = 0; i < photoPath.size(); i++) {
                            HashMap hashMap = photoPath.get(i);
                            Object tag = hashMap.get("tag");
                            if (tag == null || OperateString.isNullString(tag.toString())) {
                                pos = i;
                                break;
                            }
                        }
                        // With any slot empty the press does nothing and shows no message;
                        // otherwise a progress dialog opens, which both upload callbacks close.
                        if (pos == -1) {
                            HttpServer.buildProgressDialog(baseContext);
                            uploadImageFile();
                        }
                        break;
                    case R.id.im_temp0:
                        // Each photo view's tag is parsed as an integer and becomes the camera
                        // request code; a tag that is not an integer throws NumberFormatException
                        // here.
                        showAlertWithData(Integer.valueOf(im_temp0.getTag().toString()));
                        break;
                    case R.id.im_temp1:
                        showAlertWithData(Integer.valueOf(im_temp1.getTag().toString()));
                        break;
                    case R.id.im_temp3:
                        showAlertWithData(Integer.valueOf(im_temp3.getTag().toString()));
                        break;
                }
            }
        };
        if (bt_temp0 != null) {
            bt_temp0.setOnClickListener(myOnClickListener);
        }
        if (im_temp0 != null) {
            im_temp0.setOnClickListener(myOnClickListener);
        }
        if (im_temp1 != null) {
            im_temp1.setOnClickListener(myOnClickListener);
        }
        if (im_temp3 != null) {
            im_temp3.setOnClickListener(myOnClickListener);
        }
    }

    /**
     * 弹出泡泡框选择数据来源
     */
    private void showAlertWithData(final int requestCode) {
        CharSequence[] items = {"拍照", "相册", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
        builder.setIcon(R.drawable.icon_logo);
        builder.setTitle("请选择你的操作");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera with the plain code and item 1 the gallery with the code
                // plus 10, so a tag of 2 gives 2 or 12; item 2 only closes the dialog.
                if (which == 0) {
                    toCameraView(requestCode);
                } else if (which == 1) {
                    toImageList(requestCode + 10);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 跳转到相机
     */
    private void toCameraView(int requestCode) {
        // No output location is given, so the camera hands back only a small bitmap in the result
        // extras, which onActivityResult saves itself.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到图库
     */
    private void toImageList(int requestCode) {
        // Only the gallery path checks this permission, and it is not requested here: when it is
        // missing, the dialog's single item opens this app's settings page so the user can grant
        // it and tap again.
        int permission = ContextCompat.checkSelfPermission(baseContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            CharSequence[] items = {getString(R.string.open_phone_setting)};
            AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
            builder.setIcon(R.drawable.icon_logo);
            builder.setTitle("您需要打开相册和文件读写权限");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // From API 9 the app-details settings action takes a package Uri; the older
                    // branch targets the settings app's own component and passes the package name
                    // as an extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", baseContext.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", baseContext.getPackageName());
                    }
                    startActivity(intent);
                }
            });
            builder.create().show();
        } else {
            // ACTION_PICK over external images returns the chosen content Uri in the result's
            // data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_identity_card;
    }

    /**
     * myBitmap carries the decoded picture from onActivityResult to setImageViewFromBitmap, so it
     * must be set before that call; each new result overwrites it.
     */
    private Bitmap myBitmap;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final ContentResolver cr = getContentResolver();

        // Without result data there is nothing to show, so the slot stays as it was.
        if (data == null) {
            return;
        }

        // Codes above 10 come from the gallery and codes below 10 from the camera, so a code of
        // exactly 10 matches neither branch. Example: gallery code 13 reads the stream, decodes it
        // and fills slot 2 through setImageViewFromBitmap.
        if (requestCode > 10) {
            //图片库选择
            Uri originalUri = data.getData(); // 获得图片的uri
            if (originalUri == null)
                return;
            try {
                InputStream input = cr.openInputStream(originalUri);
                // readStream closes the input stream; mContent keeps the raw bytes only for
                // decoding.
                mContent = readStream(input);
                myBitmap = getPicFromBytes(mContent, null);
                setImageViewFromBitmap(requestCode, originalUri);
            } catch (Exception e) {
                e.printStackTrace();
                // A slot marked before its file path failed is emptied again, and the user is told
                // to pick another picture.
                if (photoPath.get(requestCode - 11).get("imagePanth") == null) {
                    photoPath.get(requestCode - 11).remove("tag");
                }
                Toast.makeText(baseContext, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode < 10) {
            //相机到调用类别
            Uri cameraUri = data.getData(); //图片的路径信息
            // The camera result is used only while external storage is mounted; otherwise the
            // method returns and the slot keeps its earlier state.
            boolean isSdCard = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);//判断内存存在，并且有读写权限的标志
            if (!isSdCard) return;
            myBitmap = (Bitmap) data.getExtras().get("data");
            // Without an output location the camera returns no Uri, only that bitmap; it is saved
            // to a cache file, which the upload sends.
            if (cameraUri == null) {
                // There is one file per camera code, so code 1 writes camera1.png and a retake for
                // the same slot overwrites it.
                File file = new File(getCacheDir(), "camera" + requestCode + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(baseContext, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                cameraUri = Uri.fromFile(file);
            }
            setImageViewFromBitmap(requestCode, cameraUri);
        }

    }

    /**
     * 映射临时文件
     *
     * @param uri 文件路径
     * @return 文件路径
     */
    protected String getAbsoluteImagePath(Uri uri) {
        // For a content Uri, only the DATA column of the first row is read, giving the stored file
        // system path.
        String[] proj = {MediaStore.Images.Media.DATA};
        // A file Uri (a saved camera picture) is its own path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //上传图片
    private void uploadImageFile() {
        // Each of the three slots must hold imagePanth and imageName, which setImageViewFromBitmap
        // writes together with tag; a missing entry throws NullPointerException here.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        HashMap hashMap0 = photoPath.get(0);
        HashMap hashMap1 = photoPath.get(1);
        HashMap hashMap2 = photoPath.get(2);
        //创建file对象
        File file0 = new File(hashMap0.get("imagePanth").toString());
        File file1 = new File(hashMap1.get("imagePanth").toString());
        File file2 = new File(hashMap2.get("imagePanth").toString());

        // Each photo part uses the slot's form name and the file's own name. Example: a camera
        // picture for the third slot is sent as field handUrl with filename camera3.png.
        multipartBody.addFormDataPart((hashMap0.get("imageName")).toString(), file0.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file0))
                .addFormDataPart((hashMap1.get("imageName")).toString(), file1.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file1))
                .addFormDataPart((hashMap2.get("imageName")).toString(), file2.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file2))
                .addFormDataPart("iccid", edit_temp0.getText().toString())
                .addFormDataPart("nickname", edit_temp1.getText().toString())
                .addFormDataPart("phone", edit_temp2.getText().toString())
                .addFormDataPart("cardCode", edit_temp3.getText().toString())
                .build();
        MultipartBody build = multipartBody.build();
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个Request
        Request request = new Request.Builder()
                .url(HttpServer.setWxAuthInfo)
                .post(build)
                .addHeader("appid", "YOUR_WX_APP_ID")
                .build();
        //新建一个call对象
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                baseContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpServer.cancelProgressDialog();
                        Toast.makeText(baseContext, HttpServer.webFail, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, off the UI thread, before the string is handed
                // over.
                final String result = response.body().string();
                baseContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("code");
                            // Only code 200 counts as success. Either way the progress dialog closes;
                            // any other code shows the server's message.
                            if (status == 200) {
                                HttpServer.cancelProgressDialog();
                                showAlertView(R.string.upload_IdCard_sucess, 1);
                            } else {
                                HttpServer.cancelProgressDialog();
                                Toast.makeText(baseContext, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or has no "code" or "message", closes the
                            // progress dialog and shows the bad-reply toast.
                            e.printStackTrace();
                            HttpServer.cancelProgressDialog();
                            Toast.makeText(baseContext, HttpServer.webError, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Gallery codes lose their offset of 10 first, so 11, 12 and 13 map like camera codes 1, 2 and
     * 3 to slots 0, 1 and 2. tag is stored before the path lookup, so if getAbsoluteImagePath
     * throws, the slot keeps a tag without a path, and the gallery error handler then removes it.
     */
    private void setImageViewFromBitmap(int requestCode, Uri originalUri) {
        if (requestCode > 10) {
            requestCode = requestCode - 10;
        }
        if (requestCode == 1) {
            HashMap hashMap = photoPath.get(0);
            hashMap.put("tag", requestCode + "");
            hashMap.put("imagePanth", getAbsoluteImagePath(originalUri));
            hashMap.put("imageName", "frontUrl");
            im_temp0.setImageBitmap(myBitmap);
        } else if (requestCode == 2) {
            HashMap hashMap = photoPath.get(1);
            hashMap.put("tag", requestCode + "");
            hashMap.put("imagePanth", getAbsoluteImagePath(originalUri));
            hashMap.put("imageName", "backUrl");
            im_temp1.setImageBitmap(myBitmap);
        } else if (requestCode == 3) {
            HashMap hashMap = photoPath.get(2);
            hashMap.put("tag", requestCode + "");
            hashMap.put("imagePanth", getAbsoluteImagePath(originalUri));
            hashMap.put("imageName", "handUrl");
            im_temp3.setImageBitmap(myBitmap);
        }
    }

    /**
     * 将字节数组转换为ImageView可调用的Bitmap对象
     *
     * @param bytes
     * @param opts
     * @return Bitmap
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // A null byte array gives null, and null options decode with the defaults.
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

        }
        return null;
    }

    /**
     * mContent holds the bytes of the last gallery picture read.
     */
    private byte[] mContent;

    /**
     * 将输入流转换为字节数组
     *
     * @param inputStream
     * @return byte[]
     * @throws Exception
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        // Copies the stream in chunks of up to 1024 bytes until read returns -1. It then closes
        // both the buffer and the given input stream, so callers must not reuse that stream.
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        bos.close();
        inputStream.close();
        return data;
    }
}
