package little.elephant;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import little.elephant.stub.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the start and the tests share: running the app's screens the way the host would. */
public final class AppRun {

    /** The screens opened since the last close. */
    private static final List<Activity> opened = new ArrayList<>();

    private AppRun() {
    }

    /** Creates, starts and resumes the screen the intent names, then lets it settle. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        StubServer.start();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        settle();
        return activity;
    }

    /**
     * Cancels the timers that the screens opened since the last call, and their fragments, keep
     * running (banner turns, code countdowns), as the end of the process would. Their ticks post
     * to the main looper, and a tick that lands while Robolectric sets up the next test runs
     * before that test has an application. Tests whose screens start timers call it after each
     * test, and ShopRun before a fling.
     */
    public static void close() {
        for (Activity activity : opened) {
            cancelTimers(activity, activity.getFragmentManager().getFragments());
        }
        opened.clear();
    }

    private static void cancelTimers(Object owner, List<Fragment> fragments) {
        for (Class<?> type = owner.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    try {
                        Timer timer = (Timer) field.get(owner);
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        for (Fragment fragment : fragments) {
            cancelTimers(fragment, fragment.getChildFragmentManager().getFragments());
        }
    }

    /** Opens the screen the activity asked the host to start last; null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, 100 ms of its clock a step, until no request is on its way and the
     * stub backend has had no new request for 25 steps (replies come back on other threads
     * meanwhile), at most 10 s.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        int seen = StubServer.requests.size();
        for (int quiet = 0; quiet < 25 && System.currentTimeMillis() - start < 10000; quiet++) {
            if (!busy()) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (StubServer.requests.size() != seen || busy()) {
                seen = StubServer.requests.size();
                quiet = 0;
            }
        }
    }

    /** Whether another thread is running the app's or its network libraries' code, as a request does. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE
                    || thread.getKey().getName().startsWith("pool-")) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("little.elephant.") || name.startsWith("okhttp3.") || name.startsWith("com.android.volley.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the view and lets the app settle. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The first shown text view below root that shows the text (spaces around it aside), or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown text views below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The texts of the screen, and of its newest dialog while that shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
