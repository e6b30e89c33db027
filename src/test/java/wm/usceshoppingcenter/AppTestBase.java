package wm.usceshoppingcenter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.LocalServers;
import wm.usceshoppingcenter.notifications.NotificationManager;
import wm.usceshoppingcenter.utils.PreferenceUtils;

/** Starts the stand-in servers once and drives the app as a user would: start, wait, read the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    /** Each test is a new process: the app's static caches start empty, as they do there. */
    @Before
    public void clearProcessState() throws Exception {
        for (String cache : new String[] {"favorites", "shoppingTourList"}) {
            Field field = PreferenceUtils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field registrationId = NotificationManager.class.getDeclaredField("registrationId");
        registrationId.setAccessible(true);
        registrationId.set(null, null);
    }

    protected static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        settle(300);
        return activity;
    }

    /** Switches the pager as a tab does and lets the page scroll into view (a frame every 20 ms). */
    protected static void showPage(MainActivity activity, int index) {
        activity.showPage(index);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.findViewById(R.id.main_pager).computeScroll();
        }
    }

    /** Runs the main looper and its clock for the given time, so that answers of the servers and frames arrive. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, at most thirty seconds. */
    protected static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of every TextView on screen below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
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

    protected static List<String> screen(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
