/*
 * Test helpers that drive the app's screens under Robolectric as a user would, and wait on the
 * main looper until the app's asynchronous work shows results. Polling is done by waitUntil, which
 * nextStarted, shownRow and toastAfter build on. Taps, long presses and swipes go through touch or
 * swipe. Both build MotionEvents at a view's centre and pass them to send, which dispatches them
 * through the window's root view. The looper clock is advanced between events so that timed
 * callbacks run. Screen reading (texts, text, firstIn) walks the view tree depth-first.
 */
package net.prilalio.posonline4s;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the job tests: the server replacement, waiting for replies, reading the screen. */
public final class AppTestSupport {
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";

    /**
     * Only static helpers; no instances.
     */
    private AppTestSupport() {
    }

    /** Starts the server replacement (once per JVM) and points the app's server setting at it. */
    public static StubServer server() {
        // The checked IOException becomes unchecked so tests can call this without a throws
        // clause.
        try {
            return StubServer.startLocal();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (worker threads and the network reply in between). */
    public static void waitUntil(BooleanSupplier cond) {
        // The deadline is wall-clock time, not looper time, because worker threads and network
        // replies take real time; after 15 s without success the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers results that workers have posted to the main thread, so the
            // condition sees them on this pass.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            // The 20 ms sleep lets other threads progress between passes. If the condition holds
            // on the third pass, the method returns after about 40 ms of sleeping.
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
        // A one-element array lets the lambda keep the intent, because each call to
        // getNextStartedActivity takes the next recorded intent off the queue and it must not be
        // asked for again.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component explicitly; an implicit intent has no component
            // to load.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start, resume and visible, as a real
            // launch would.
            ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
            return ctl.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list's row view at the position, the list scrolled to it as a finger would, once it is laid out. */
    public static View shownRow(AbsListView l, int position) {
        // setSelection only requests the scroll; the matching child views appear after later
        // layout passes, which the wait loop runs.
        l.setSelection(position);
        View[] row = new View[1];
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Children are indexed from the first visible row: position 12 with row 9 first
            // visible is child 2.
            int i = position - l.getFirstVisiblePosition();
            // A height above zero shows the row has been measured and laid out, not merely
            // attached.
            return i >= 0 && i < l.getChildCount() && (row[0] = l.getChildAt(i)).getHeight() > 0;
        });
        return row[0];
    }

    /** The first view of that type in the view (the view itself included). */
    public static <T extends View> T firstIn(View v, Class<T> type) {
        // Pre-order depth-first search: the first match in child order wins, and null comes back
        // if nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstIn(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The phone's own position, as Android's location service reports it (the app allowed to read it). */
    public static void phoneIsAt(double lat, double lon) {
        // Permissions are granted first so the app's location reads are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before simulateLocation so that the simulated fix is delivered
        // for it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** Every visible text of the activity's window. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is invisible or gone hides its whole subtree, so the children are not
        // visited either.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank fields add nothing to the list.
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
        // The id must belong to a TextView on this activity; otherwise the cast or the dereference
        // fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Runs the step and waits for the toast it should show (others, e.g. from earlier screens' replies, may follow). */
    public static void toastAfter(String expected, Runnable r) {
        // Resetting first means a toast from before the step cannot satisfy the wait.
        ShadowToast.reset();
        r.run();
        try {
            waitUntil(() -> ShadowToast.showedToast(expected));
        } catch (AssertionError e) {
            // The latest toast's text is added to the failure to show what appeared instead.
            throw new AssertionError("no toast " + expected + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the activity's control as a finger does (see {@link #tap(View)}). */
    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing control fails with its resource name and the screen, rather than failing later
        // on a null view.
        if (v == null) {
            throw new AssertionError("no control " + a.getResources().getResourceEntryName(id) + " on " + a.getClass().getSimpleName());
        }
        tap(v);
    }

    /**
     * Taps the control as a finger does on a phone-sized screen (1080×1920, robolectric.properties): only when it is
     * shown, enabled and has an area, scrolled into view, with a touch at its centre dispatched through its window.
     */
    public static void tap(View v) {
        touch(v, 0);
    }

    /** Presses the control as a finger does (see {@link #tap(View)}), held past the long-press time. */
    public static void longPress(View v) {
        // The extra 200 ms keeps the hold safely past the long-press timeout.
        touch(v, ViewConfiguration.getLongPressTimeout() + 200);
    }

    private static void touch(View v, long holdMillis) {
        // Pending work is run and a window owned by another thread is settled before the checks,
        // so a view about to appear is not rejected.
        idle();
        settle(v);
        String name = name(v);
        if (!v.isShown()) {
            throw new AssertionError(name + " is not shown");
        }
        if (!v.isEnabled()) {
            throw new AssertionError(name + " is not enabled");
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(name + " has no area (" + v.getWidth() + "x" + v.getHeight() + ")");
        }
        // Asking the parents to bring the whole view on screen at once lets scroll containers move
        // it into the window. The idle that follows applies the scroll before the position is
        // read.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        // Window coordinates of the centre: a 200×80 view at (100, 400) is touched at (200, 440).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError(name + " is outside its window at " + x + "," + y);
        }
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, so the view treats them as one gesture. Advancing the
        // looper clock in between lets a long-press callback fire.
        send(root, t, MotionEvent.ACTION_DOWN, x, y);
        if (holdMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        send(root, t, MotionEvent.ACTION_UP, x, y);
        // The 300 ms after the release let the posted click handling and any resulting work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Drags a finger across the middle of the view by dx pixels, in steps, through its window. */
    public static void swipe(View v, float dx) {
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The start is offset so the drag is centred on the view. A 1000-px-wide view with dx =
        // -600 starts at left+800 and ends at left+200.
        float x = at[0] + (v.getWidth() - dx) / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(v.getRootView(), t, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 16 ms apart give the view a velocity it can read, as a real finger would.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            send(v.getRootView(), t, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        send(v.getRootView(), t, MotionEvent.ACTION_UP, x + dx, y);
        // One second of looper time lets any resulting scroll or animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** One touch event of a finger's gesture begun at {@code downTime}, dispatched through the window. */
    private static void send(View root, long downTime, int action, float x, float y) {
        // The event time is taken now and the down time is shared across the gesture; meta state
        // is 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // After dispatch the event goes back to MotionEvent's pool.
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A window that another thread's looper owns (a dialog shown from a worker thread) is added and laid out on that
     * thread, at its own pace: lets it appear and its frames pass, as a user waits for the window, before the tap looks
     * at it. Views of the main looper are left as they are.
     */
    private static void settle(View v) {
        // At most 50 rounds. After them the method returns anyway and touch's own checks decide.
        for (int i = 0; i < 50; i++) {
            Looper own = v.getHandler() == null ? null : v.getHandler().getLooper();
            // A view with no handler is not attached yet. A view owned by another looper counts as
            // settled once it is laid out and no layout is pending.
            if (own == Looper.getMainLooper() || own != null && v.isLaidOut() && !v.isLayoutRequested()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (own != null) {
                shadowOf(own).idle();
            } else {
                try {
                    // With no looper to run yet, a short real sleep gives the other thread time to
                    // attach the window.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String name(View v) {
        // Views without an id are named by their class, for the failure messages.
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }

    public static void idle() {
        // Runs only main-looper tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
