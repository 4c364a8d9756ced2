package net.prilalio.posonline4s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the job tests: the server replacement, waiting for replies, reading the screen. */
public final class AppTestSupport {
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    private AppTestSupport() {
    }

    /** Starts the server replacement (once per JVM) and points the app's server setting at it. */
    public static StubServer server() {
        try {
            return StubServer.startLocal();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (worker threads and the network reply in between). */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    /** The screen the activity started next, waiting for it. */
    public static Intent nextStarted(Activity a) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
            return ctl.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every visible text of the activity's window. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Runs the step and waits for the toast it should show (others, e.g. from earlier screens' replies, may follow). */
    public static void toastAfter(String expected, Runnable r) {
        ShadowToast.reset();
        r.run();
        try {
            waitUntil(() -> ShadowToast.showedToast(expected));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + expected + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
