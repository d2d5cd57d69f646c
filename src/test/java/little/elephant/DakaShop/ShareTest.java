/*
 * Robolectric test of the share flow for goods 600001, opened from its detail screen by a
 * logged-in user. It checks the cached poster and the share link, then rewrites the share text
 * through its toggles. It also checks copying, saving to storage, and sharing the selected images
 * through a chooser. It ends by reopening the share screen with no image list and with a single
 * unreachable image.
 */
package little.elephant.DakaShop;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.ShareActivity;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a goods: the poster for the share link, the share text and its toggles, copy, save and share. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        // Every test starts with the backend's seed data restored.
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void close() {
        // Runs after every test, whether it passed or failed.
        AppRun.close();
    }

    @Test
    public void shareShowsThePosterAndTextThenCopiesSavesAndShares() throws Exception {
        ShopRun.login();
        // Saving the poster writes to external storage, which needs this permission to be granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity detail = DetailBuyTest.detail("600001");
        AppRun.click(detail.findViewById(R.id.shareBtn));
        ShareActivity share = (ShareActivity) AppRun.follow(detail);

        // The poster is cached under a name built from the goods id and is 1080 pixels wide.
        Bitmap poster = MainApplication.mCache.get("share_qrcode_600001.png");
        assertEquals(1080, poster.getWidth());
        // The link joins the goods id 600001 with the user's invite code XX10001.
        assertEquals("https://shop.example/s/600001/XX10001", share.getIntent().getStringExtra("share_link"));

        EditText text = share.findViewById(R.id.shareContent);
        assertTrue(text.getText().toString().startsWith("纯棉短袖T恤\n-----------------\n【原价】89.00元\n【券后】59.00元"));
        assertTrue(text.getText().toString().endsWith("￥600001XX10001￥，打开手机淘宝领券下单"));
        // These three toggles remove the trailing token line and append the APP lines and the
        // recommendation. The expected 5.90 is a tenth of the 59.00 price after the coupon.
        ShopRun.tap(share, "推荐理由");
        ShopRun.tap(share, "APP下载");
        ShopRun.tap(share, "淘口令");
        assertTrue(text.getText().toString().endsWith("【券后】59.00元\n【APP下单再省】5.90元\n【APP下载地址】https://shop.example/invite/XX10001\n【推荐理由】纯棉面料，透气舒适"));
        ShopRun.tap(share, "复制分享文案");
        // The clipboard must hold the edited text exactly as it is shown, toggles applied.
        assertEquals(text.getText().toString(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        ShopRun.tap(share, "保存图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving must report success and also leave the poster file in Utils.filePath().
        assertTrue(new File(Utils.filePath(), "share_qrcode_600001.png").exists());

        RecyclerView images = share.findViewById(R.id.recycler_view);
        // Selecting the second image makes the share carry two streams.
        AppRun.click(images.getChildAt(1));
        ShopRun.tap(share, "分享图片");
        // The chooser intent wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Starting the share must not close the screen.
        assertFalse(share.isFinishing());

        Intent plain = new Intent(share.getIntent());
        plain.removeExtra("small_images");
        // The screen must still open when the small_images extra is absent.
        assertFalse(AppRun.open(ShareActivity.class, plain).isFinishing());
        // The image list holds one address under a path the backend does not serve.
        ShareActivity gone = AppRun.open(ShareActivity.class, plain.putExtra("small_images", "[\"https://shop.example/gone/600001_3.png\"]"));
        AppRun.click(((RecyclerView) gone.findViewById(R.id.recycler_view)).getChildAt(1));
        // The toast is cleared first, so the check below sees only this save's toast.
        ShadowToast.reset();
        ShopRun.tap(gone, "保存图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
