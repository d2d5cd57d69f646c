package little.elephant.DakaShop.DakaUi.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap to file as PNG, replacing what was there. Returns false if the file
     * cannot be written or compress fails.
     */
    public static boolean toFile2(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ret = bitmap.compress(CompressFormat.PNG, 100, out); //PNG为无损格式，质量参数被忽略
            out.flush();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
