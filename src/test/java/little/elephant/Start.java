package little.elephant;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric against the stub backends, as the README says:
 * {@code mvn test -Dtest=Start [-Dactivity=<class> [-Dextras=key=value,...]]}. Without an
 * activity it starts the manifest's launcher and follows the screens it opens. It prints the
 * screen in front and its texts; when that is a tab host, which Robolectric does not fill, it also
 * opens the selected tab's screen and prints its texts. It writes the last screen it printed to
 * target/start.png, drawn with Robolectric's native graphics where its native runtime has a
 * library for this machine (the pinned one has none for Linux on Arm: there the picture stays
 * blank).
 */
public class Start {

    @Test
    public void start() {
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        boolean drawn = !System.getProperty("os.name").startsWith("Linux")
                || ClassLoader.getSystemResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
        Result result = JUnitCore.runClasses(drawn ? Drawn.class : Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Drawn extends Screen {
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void start() throws Exception {
            android.content.Context app = RuntimeEnvironment.getApplication();
            String name = System.getProperty("activity", "");
            Intent intent;
            if (name.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
                name = launcher.activityInfo.name;
            } else {
                intent = new Intent();
                for (String extra : System.getProperty("extras", "").split(",")) {
                    if (extra.contains("=")) {
                        intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                    }
                }
            }
            intent.setClassName(app, name);
            Activity front = AppRun.open(Class.forName(name).asSubclass(Activity.class), intent);
            for (Activity next = AppRun.follow(front); next != null; next = AppRun.follow(front)) {
                front = next;
            }
            show("foreground", front);
            if (front instanceof TabActivity) {
                Intent tab = shadowOf(shadowOf(((TabActivity) front).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
                front = AppRun.open(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
                show("its selected tab", front);
            }
            View decor = front.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: target/start.png");
        }

        private static void show(String what, Activity screen) {
            System.out.println("== " + what + ": " + screen.getClass().getName());
            for (String text : AppRun.texts(screen)) {
                System.out.println("   " + text);
            }
        }
    }
}
