/*
 * Shows a short, centred toast from the application context, cancelling the one shown before so
 * that repeated calls replace messages rather than queue them.
 */
package little.elephant.DakaShop.DakaUi.utils;

import android.view.Gravity;
import android.widget.Toast;

import little.elephant.PublicActivity.MainApplication;

public class MyToast {
    private static Toast toast = null;

    public static void Toast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(MainApplication.context(), msg,Toast.LENGTH_SHORT); //以中间的形式显示提示
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
