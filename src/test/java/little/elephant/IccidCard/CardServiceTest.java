/*
 * Robolectric tests of the card screens, all starting with the seed user logged in with CARD1 as
 * the only card. Binding CARD2 on the add-card screen must add it to the managed list. A destroyed
 * list must ignore the reload broadcast. A change-card application is filled through its dialogs,
 * stored, and shown again when the screen reopens. The real-name screen uploads the edited name
 * and three gallery photos, whose bytes must come back unchanged from the backend state.
 * pickFromGallery answers the photo picker the way a gallery app does, with mediaRow as its path
 * cursor. The last test covers a missing gallery file, a camera result that carries only a bitmap,
 * and a failing server.
 */
package little.elephant.IccidCard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import little.elephant.AppRun;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.IccidCard.CardUser.CARD1;
import static little.elephant.IccidCard.CardUser.CARD2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card management, the change-card application and the real-name upload. */
@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {

    @Before
    public void seed() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Only CARD1 is bound, so CARD2 can be added as a new card.
        CardUser.login(CARD1);
    }

    @Test
    public void boundCardJoinsThePhonesList() throws Exception {
        CardManageActivity manage = AppRun.open(CardManageActivity.class, new Intent());
        assertTrue(AppRun.texts(manage).contains(CARD1));
        // Before binding, the list must not hold CARD2.
        assertFalse(AppRun.texts(manage).contains(CARD2));

        AppRun.click(CardUser.button(manage, "添加绑卡"));
        CardPhoneActivity phone = (CardPhoneActivity) AppRun.follow(manage);
        ((EditText) phone.findViewById(R.id.edit_temp1)).setText(CARD2);
        // Submitting on the add-card screen binds CARD2 and makes the list reload.
        AppRun.click(phone.findViewById(R.id.bt_temp0));

        // the list's reload dialog came after the success alert, so the alert is looked for among all shown dialogs
        List<String> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown and later closed are skipped, so only alerts still open
            // count.
            alerts.addAll(dialog.isShowing() ? AppRun.texts(dialog.getWindow().getDecorView()) : new ArrayList<String>());
        }
        assertTrue(alerts.contains("新增成功"));
        assertTrue(AppRun.texts(manage).containsAll(Arrays.asList(CARD1, CARD2)));
    }

    @Test
    public void leftCardListNoLongerReloads() {
        // The activity is built through a controller so that the test can drive pause, stop and
        // destroy itself.
        ActivityController<CardManageActivity> manage = Robolectric.buildActivity(CardManageActivity.class, new Intent()).setup();
        AppRun.settle();
        manage.pause().stop().destroy();
        // The request count is taken after destroy, so any later request can only come from the
        // broadcast.
        int requests = StubServer.requests.size();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CardManageActivity.ACTION));
        AppRun.settle();

        // No new request means the destroyed screen no longer reacts to ACTION.
        assertEquals(requests, StubServer.requests.size());
    }

    @Test
    public void changeCardApplicationIsStoredAndShownAgain() throws Exception {
        ChangeCardActivity change = AppRun.open(ChangeCardActivity.class, new Intent());
        ((EditText) change.findViewById(R.id.edit_temp0)).setText("李四");
        ((EditText) change.findViewById(R.id.edit_temp1)).setText("13900139000");
        AppRun.click(change.findViewById(R.id.edit_temp2));
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        // pickers collects depth-first in child order, so index 2 is the third picker of the area
        // dialog.
        NumberPicker county = pickers(area.getWindow().getDecorView(), new ArrayList<NumberPicker>()).get(2);
        // The picker is moved to the position whose displayed label is "南山".
        county.setValue(Arrays.asList(county.getDisplayedValues()).indexOf("南山"));
        area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) change.findViewById(R.id.edit_temp3)).setText("科技园1号");
        AppRun.click(change.findViewById(R.id.edit_temp4));
        // Item 1 of the type dialog is the one shown later as "联通卡".
        CardUser.chooseItem(1);
        AppRun.click(change.findViewById(R.id.bt_temp0));
        assertTrue(AppRun.texts(change).contains("换卡申请提交成功"));

        ChangeCardActivity again = AppRun.open(ChangeCardActivity.class, new Intent());
        // The reopened screen reads the stored application back, with its status and the three
        // area labels joined by hyphens.
        assertTrue(AppRun.texts(again).containsAll(Arrays.asList(CARD1, "待审核", "李四", "13900139000", "广东-深圳-南山", "科技园1号", "联通卡")));
    }

    @Test
    public void realNamePhotosAndFieldsAreUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IdentityCardActivity identity = AppRun.open(IdentityCardActivity.class, new Intent());
        assertTrue(AppRun.texts(identity).containsAll(Arrays.asList(CARD1, "张三", "13800138000", "110101199001011234")));
        ((EditText) identity.findViewById(R.id.edit_temp1)).setText("张小三");

        // Three photo slots are filled, each with its own file numbered 0 to 2.
        int[] photos = {R.id.im_temp0, R.id.im_temp1, R.id.im_temp3};
        List<File> files = new ArrayList<>();
        for (int i = 0; i < photos.length; i++) {
            // Each pick is mapped, so the screen can resolve the picture's file path.
            files.add(pickFromGallery(identity, photos[i], i, true));
        }
        AppRun.click(identity.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(identity).contains("实名资料上传成功"));
        JSONObject real = StubServer.state.getJSONObject("card").getJSONArray("cards").getJSONObject(0).getJSONObject("realName");
        assertEquals("张小三", real.getString("nickname"));
        // The ID number was not edited, so the seeded value must reach the server unchanged.
        assertEquals("110101199001011234", real.getString("cardCode"));
        String[] names = {"frontUrl", "backUrl", "handUrl"};
        for (int i = 0; i < names.length; i++) {
            // Each uploaded photo, once Base64-decoded, must equal its file byte for byte.
            assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), Base64.getDecoder().decode(real.getString(names[i])));
        }
    }

    @Test
    public void changeCardApplicationGoesOutWhenTheEarlierReplyIsBare() throws Exception {
        // An earlier application whose reply has only an empty id must not block a new submission.
        StubServer.state.getJSONObject("card").getJSONArray("cards").getJSONObject(0).put("changeApply", new JSONObject().put("id", ""));
        ChangeCardActivity change = AppRun.open(ChangeCardActivity.class, new Intent());
        // The text is set directly, including in the area and type fields, which normally fill
        // from dialogs.
        int[] fields = {R.id.edit_temp0, R.id.edit_temp1, R.id.edit_temp2, R.id.edit_temp3, R.id.edit_temp4};
        String[] values = {"李四", "13900139000", "广东-深圳-南山", "科技园1号", "联通卡"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) change.findViewById(fields[i])).setText(values[i]);
        }
        AppRun.click(change.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(change).contains("换卡申请提交成功"));
        // The name typed into the form must be sent as takeNickname.
        assertEquals("李四", StubServer.lastRequest("/getapplyChangeSimAdd").get("takeNickname"));
    }

    @Test
    public void photoTroubleAndABadReplyAreToldAndCameraShotsUpload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera path also needs mounted external storage, so it is set here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IdentityCardActivity identity = AppRun.open(IdentityCardActivity.class, new Intent());

        // a picture the gallery gives no file for: the slot stays empty
        pickFromGallery(identity, R.id.im_temp0, 0, false);
        pickFromGallery(identity, R.id.im_temp1, 1, true);
        pickFromGallery(identity, R.id.im_temp3, 2, true);
        AppRun.click(identity.findViewById(R.id.bt_temp0));
        // With the first slot still empty, submitting must send no upload at all.
        assertNull(StubServer.lastRequest("/setWxAuthInfo"));

        // a camera without an output location answers with its picture only
        AppRun.click(identity.findViewById(R.id.im_temp0));
        // Item 0 of the photo dialog is the camera; item 1 is the gallery.
        CardUser.chooseItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(identity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The result carries only a bitmap in "data" and no output Uri, so the screen must build
        // the photo from that bitmap.
        shadowOf(identity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppRun.settle();

        // the server fails without a JSON reply
        StubServer.state.getJSONObject("card").remove("cards");
        AppRun.click(identity.findViewById(R.id.bt_temp0));
        // The camera shot fills the front slot, so the failed upload still carries a non-empty
        // frontUrl file.
        assertTrue(StubServer.lastRequest("/setWxAuthInfo").files.get("frontUrl").length > 0);
        assertEquals(HttpServer.webError, ShadowToast.getTextOfLatestToast());
        // After the failure the loading text must be gone.
        assertFalse(AppRun.texts(identity).contains("加载中..."));
    }

    /** Taps the photo, chooses the gallery, and answers as a gallery app does: a content Uri whose _data is the picture's file (with no _data row unless mapped). */
    private static File pickFromGallery(Activity activity, int photo, int n, boolean mapped) throws Exception {
        // Files are named by n, so each slot gets its own file in the cache directory.
        File file = new File(activity.getCacheDir(), "photo" + n + ".png");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // One red pixel at (n, n) makes each file's bytes differ, so a photo sent to the wrong
        // slot fails the byte comparison.
        image.setRGB(n, n, 0xff0000);
        ImageIO.write(image, "png", file);
        // Item ids 100 + n give each pick its own content Uri.
        Uri uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/" + (100 + n));
        if (mapped) {
            // Only a mapped pick gets a cursor, so an unmapped pick has no _data row to resolve.
            shadowOf(activity.getContentResolver()).setCursor(uri, mediaRow(file));
        }
        // The stream is registered for every pick, mapped or not, so the picture itself can always
        // be read.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        AppRun.click(activity.findViewById(photo));
        // Item 1 of the photo dialog is the gallery, and it must start ACTION_PICK.
        CardUser.chooseItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries only the Uri, as a gallery app's answer does.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.settle();
        return file;
    }

    /** The gallery's row for one picture: its _data column is the file's path. */
    private static BaseCursor mediaRow(final File file) {
        // The cursor claims a first row and answers every column name with index 0 and every
        // string read with the file's path.
        return new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            // deactivate and close do nothing, so the screen may close the cursor without error.
            @Override
            public void deactivate() {
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Walks the view tree depth-first and appends each NumberPicker it finds to the shared list in
     * child order.
     */
    private static List<NumberPicker> pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        }
        // The instanceof check in the loop condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pickers(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
