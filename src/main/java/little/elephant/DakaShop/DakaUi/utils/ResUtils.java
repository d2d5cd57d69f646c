package little.elephant.DakaShop.DakaUi.utils;

import android.content.res.Resources;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.File;

import little.elephant.PublicActivity.MainApplication;

public class ResUtils {

    /**
     * int转资源标准地址
     */
    public static String toString(int resId) {

        Resources res = MainApplication.context().getResources();
        return res.getResourceTypeName(resId) + "://" + res.getResourceName(resId);
    }

    public static boolean isResUrl(String imageUri) {
        return imageUri != null && imageUri.length() != 0 &&
                (imageUri.startsWith("mipmap://") || imageUri.startsWith("drawable://"));
    }

    public static boolean isNetworkUrl(String imageUri) {
        return URLUtil.isNetworkUrl(imageUri);
    }

    /**
     * Splits at :// and looks up the part after it, with the part before as the resource type.
     * Returns 0 if nothing matches, and throws when the string holds no ://.
     */
    public static int valueRes(String imageUri) {

        String[] temps = imageUri.split("://");
        return MainApplication.context().getResources().getIdentifier(temps[1],
                temps[0], MainApplication.context().getPackageName());
    }

    /**
     * Checks the disk and returns true only for an existing regular file. Directories, missing
     * paths and any exception give false.
     */
    public static boolean isFileUrl(String path) {

        if (path == null) return false;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile())
                return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFileUri(String path) {

        return URLUtil.isFileUrl(path);
    }

    public static Uri formatFileToUri(File file) {
        return Uri.fromFile(file);
    }

    public static String formatFileToUriPath(File file) {

        return "file://" + file.getPath();
    }
}
