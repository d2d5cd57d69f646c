package little.elephant.DakaShop.DakaUi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import little.elephant.PublicActivity.MainApplication;

/**
 * NetworkImageView that can show the loaded picture cut to a circle, e.g. the avatar.
 */
public class CustomNetworkImageView extends NetworkImageView {
    private boolean circle = false;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url through the app's ImageLoader. The loaded bitmap is shown round; the default and
     * error images, which are set by resource id, are shown as they are.
     */
    public void setImageUrlCircle(String url) {
        circle = true;
        setImageUrl(url, MainApplication._mImageLoader());
    }

    /**
     * NetworkImageView hands every loaded bitmap to this method. The cached bitmap is left
     * untouched, since makeRoundCorner draws into a new one.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (circle && bm != null) {
            bm = Utils.makeRoundCorner(bm); //裁成圆形
        }
        super.setImageBitmap(bm);
    }
}
