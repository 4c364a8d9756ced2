/*
 * Drives the vehicle side of the app under Robolectric against the stub server: the vehicle list
 * group and its tabs, the live Baidu map of car 1001, its two command menus with the screens they
 * open, fences, playback, search around, and settings. Most tests log in through login() and then
 * open either the list group (openList) or the map (openMap). They act through taps and read
 * results from view texts, map overlays, toasts and private fields reached by reflection.
 * freshProcess clears the static state the screens keep between launches before each test, and
 * tests that change device state on the server set it back through ObjectList calls.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.tap;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.app.DatePickerDialog;
import android.app.AlertDialog;
import android.app.Dialog;

import java.lang.reflect.InvocationHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.ui.ComposerActivity;
import net.prilalio.posonline4s.ui.FastSetGuardActivity;
import net.prilalio.posonline4s.ui.LocationServiceActivity;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.MyAttentionListActivity;
import net.prilalio.posonline4s.ui.ObjectDetailActivity;
import net.prilalio.posonline4s.ui.ObjectListActivity;
import net.prilalio.posonline4s.ui.SettingsActivity;
import net.prilalio.posonline4s.ui.PlayBackTrackActivity;
import net.prilalio.posonline4s.ui.ObjectListActivityGroup;
import net.prilalio.posonline4s.ui.PhoneNumManageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Vehicle lists, the live map, device commands, fences, playback, settings. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Logs in through the app's login screen; returns the intent of the home screen it opens. */
    static Intent login() {
        // The same flow as a login from the home screen: fill both fields, tap, and hand back the
        // intent the screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        tap(login, R.id.login_btn);
        return nextStarted(login);
    }

    /** Logs in, opens the side menu of the home screen and taps its vehicle-list entry; returns the list child of the group. */
    static ObjectListActivity openList() {
        MainActivity main = AppTestSupport.start(login());
        waitUntil(() -> texts(main).contains("粤B12345"));
        // The user-centre button opens the sliding menu, which holds the vehicle-list entry.
        tap(main, R.id.menu_btn_user_center);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        tap(main, R.id.objectList);
        Intent toList = nextStarted(main);
        assertEquals(ObjectListActivityGroup.class.getName(), toList.getComponent().getClassName());
        // Runs before the group starts, because the group launches its tab screens through
        // LocalActivityManager.
        hostEmbeddedActivities();
        ObjectListActivityGroup g = AppTestSupport.start(toList);
        // The group keeps its children under string ids; "ObjectListActivity" is the all-cars tab.
        return (ObjectListActivity) g.getLocalActivityManager().getActivity("ObjectListActivity");
    }

    /** Logs in, waits for the home page of the current car (1001), then taps its location tile. */
    static LocationServiceActivity openMap() {
        MainActivity main = AppTestSupport.start(login());
        waitUntil(() -> texts(main).contains("粤B12345"));
        // The location tile opens the map for the current car, which is 1001 after login.
        tap(main, R.id.ll_loc_service_into);
        LocationServiceActivity map = AppTestSupport.start(nextStarted(main));
        // The plate appearing on the map screen marks the car's data as loaded.
        waitUntil(() -> texts(map).contains("粤B12345"));
        return map;
    }

    static BaiduMap baiduMap(Activity a, int mapViewId) {
        return ((MapView) a.findViewById(mapViewId)).getMap();
    }

    /** Taps one of the group's tabs; returns the list screen it embeds. */
    static Activity tab(RadioButton rb, String name) {
        tap(rb);
        // The group is read from its static instance field, and the tab screen from that group's
        // manager after the tap.
        return ObjectListActivityGroup.instance.getLocalActivityManager().getActivity(name);
    }

    /** The background resource of the follow button on the n-th shown data row (0 when not laid out). */
    static int followIcon(ListView lv, int n) {
        frame();
        View row = shown(lv, n);
        // 0 also comes back while the row is not on screen, so a wait on a drawable id keeps
        // polling until layout has run.
        return row == null ? 0 : shadowOf(row.findViewById(R.id.btn_attention).getBackground()).getCreatedFromResId();
    }

    /** The view drawn for the n-th data row, or null when it is not on screen. */
    static View shown(ListView lv, int n) {
        // List children hold only the visible rows, headers included: with one header and first
        // visible position 0, data row 0 is child 1. getChildAt returns null for an index past the
        // last child.
        return lv.getChildAt(n + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Lets the next frame be drawn (layout passes wait for the frame clock). */
    static void frame() {
        // Advances the main looper by 20 ms of virtual time, enough for the frame clock that
        // layout waits on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void tapFollow(ListView lv, int n) {
        frame();
        // Waits until the row is laid out, since the tap needs the row's view on screen.
        waitUntil(() -> shown(lv, n) != null);
        tap(shown(lv, n).findViewById(R.id.btn_attention));
    }

    /** The all-list's follow button asks first; the user confirms. */
    static void tapFollowAndConfirm(ListView lv, int n) {
        tapFollow(lv, n);
        // The confirm dialog is taken to be the latest alert dialog shown.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Follows the list's first car and waits for its button to turn to unfollow. */
    static void followFirst(ListView lv) {
        tapFollowAndConfirm(lv, 0);
        waitForToast("关注成功");
        // The icon switching to the unfollow drawable shows the list has taken the server's
        // answer.
        waitUntil(() -> followIcon(lv, 0) == R.drawable.delete_list_item_attention);
    }

    static void waitForToast(String text) {
        try {
            // Polls until the latest toast has this text; an older toast with the same text also
            // satisfies it, which is why tests reset toasts between repeated actions.
            waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Rethrown with the text that was last shown, so a wrong toast is readable in the
            // failure.
            throw new AssertionError("expected toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Android 15's launch path, which LocalActivityManager takes for the group's embedded lists, asks
     * the ActivityThread's system context for the SDK-sandbox package name; Robolectric has neither.
     * Give the thread the application's context, answering that one question with "no sandbox".
     */
    static void hostEmbeddedActivities() {
        Object thread = RuntimeEnvironment.getActivityThread();
        Context base = ((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext();
        Object pm = base.getPackageManager();
        // mPM is the package manager's inner interface object; its calls are wrapped so that one
        // of them can be answered here.
        Object inner = ReflectionHelpers.getField(pm, "mPM");
        // Wrapping is skipped when the inner object is already a NoSandbox proxy, so repeated
        // calls across tests don't nest proxies.
        if (!Proxy.isProxyClass(inner.getClass()) || !(Proxy.getInvocationHandler(inner) instanceof NoSandbox)) {
            ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(inner.getClass().getClassLoader(),
                    inner.getClass().getInterfaces(), new NoSandbox(inner)));
        }
        ReflectionHelpers.setField(thread, "mSystemContext", base);
    }

    /**
     * Invocation handler for the package-manager proxy: one method name gets a fixed answer, and
     * every other call goes to the wrapped object.
     */
    static final class NoSandbox implements InvocationHandler {
        final Object inner;

        NoSandbox(Object inner) {
            this.inner = inner;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // Matched by name only, so every overload of that method gets the same answer.
            if (m.getName().equals("getSdkSandboxPackageName")) {
                return "com.android.sdksandbox";
            }
            try {
                return m.invoke(inner, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller sees the exception the real method
                // threw.
                throw e.getCause();
            }
        }
    }

    /** The texts of each data row of a list, as its adapter draws them (headers and footers left out). */
    static List<String> rows(ListView lv) {
        // Each data row becomes its visible, non-empty texts joined by "|", such as
        // name|speed|status. Hidden or empty labels drop out, so field positions move when a row
        // hides one. A list with no adapter yet gives no rows.
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        if (a == null) {
            return out;
        }
        // Adapter positions count headers first and footers last, so the loop runs from the header
        // count up to the count less the footers.
        for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
            // A new view for each position, built by the adapter whatever is on screen.
            View row = a.getView(i, null, lv);
            List<String> t = new ArrayList<>();
            collect(row, t);
            out.add(String.join("|", t));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view's own text is skipped, but its children are still walked.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (String r : rows(lv)) {
            // Takes the first field of each row; split takes a regex, hence the escaped bar.
            out.add(r.split("\\|")[0]);
        }
        return out;
    }

    @Before
    public void freshProcess() {
        // what a new process starts with: no list kept from an earlier screen
        ObjectListActivity.mListItem = null;
        ObjectListActivity.objectlist = null;
        ObjectListActivity.update = false;
        LocationServiceActivity.mObject = null;
        MainActivity.mObject = null;
        ObjectList.deleteSheBeiByUserId("101", "1001"); // the seed's state: nothing followed
        MyAttentionListActivity.sArrayList = null;
    }

    @Test
    public void vehicleListShowsTheCarsWithCountersAndATapMakesOneCurrent() {
        ObjectListActivity list = openList();
        ListView lv = list.findViewById(R.id.ObjectList);
        // Three seed cars: the first moving, the third offline.
        waitUntil(() -> rows(lv).size() == 3);
        assertEquals(Arrays.asList("粤B12345", "粤B67890", "粤B00777"), names(lv));
        assertTrue(rows(lv).get(0).contains("42.00Km/h"));
        assertTrue(rows(lv).get(2).contains("离线14天"));
        List<String> seen = texts(list);
        // The header counters read two online, no alarms and three of three records shown.
        assertTrue(seen.toString(), seen.contains("在线:2") && seen.contains("报警:0") && seen.contains("3/3条记录"));

        frame();
        tap(shown(lv, 1));
        // Tapping a row makes its car the user's current object and closes the group with
        // RESULT_OK.
        assertEquals("1002", UserPref.getInstance().getUserObjectid());
        assertTrue(ObjectListActivityGroup.instance.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ObjectListActivityGroup.instance).getResultCode());
    }

    @Test
    public void filterSortAndSearchNarrowAndOrderTheList() {
        ObjectListActivity list = openList();
        ListView lv = list.findViewById(R.id.ObjectList);
        waitUntil(() -> rows(lv).size() == 3);

        filter(list, R.id.ll_offline_info);
        // The offline filter leaves the one offline car and changes the list's title.
        waitUntil(() -> names(lv).equals(Arrays.asList("粤B00777")));
        assertTrue(texts(list).contains("目标列表-离线"));

        filter(list, R.id.ll_all_info);
        waitUntil(() -> rows(lv).size() == 3);
        tap(list, R.id.btn_name);
        // Sorting by name puts car 1002 first; sorting by time brings back the seed order.
        waitUntil(() -> names(lv).equals(Arrays.asList("粤B67890", "粤B12345", "粤B00777")));
        tap(list, R.id.btn_time);
        waitUntil(() -> names(lv).equals(Arrays.asList("粤B12345", "粤B67890", "粤B00777")));

        ((SearchView) list.findViewById(R.id.sv_shouye_search)).setQuery("粤B6", true);
        // Submitting the query starts a reload on the screen's loading thread, which reloaded()
        // waits out.
        reloaded(list);
        // the list lays its rows out again before the main thread has run what the load sent it
        ReflectionHelpers.callInstanceMethod(lv, "layoutChildren");
        waitUntil(() -> names(lv).equals(Arrays.asList("粤B67890")));
    }

    /** Pulls the status drawer open with its handle and taps one of its filters. */
    static void filter(ObjectListActivity list, int id) {
        tap(list, R.id.btn_tishi);
        SlidingDrawer drawer = list.findViewById(R.id.slidingdrawer);
        waitUntil(() -> {
            // A frame runs on each poll, so the drawer's opening moves forward while the wait goes
            // on.
            frame();
            return drawer.isOpened();
        });
        tap(list, id);
    }

    /** Waits for the list's loading thread to end, without running what it sent to the main thread. */
    static void reloaded(ObjectListActivity list) {
        // Wall-clock polling every 20 ms for up to 15 s; it never runs the main looper, and it
        // returns either when the field is null or when the time is up.
        long end = System.currentTimeMillis() + 15000;
        while (ReflectionHelpers.getField(list, "mUpdatingThread") != null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void followACarFindItInTheFollowedListAndPickItFromThere() {
        ObjectListActivity list = openList();
        ListView lv = list.findViewById(R.id.ObjectList);
        waitUntil(() -> rows(lv).size() == 3);
        followFirst(lv);

        // The followed tab lists only the car just followed.
        Activity followed = tab(ObjectListActivityGroup.instance.rb_attention, "MyAttentionListActivity");
        ListView flv = followed.findViewById(R.id.lv_list);
        waitUntil(() -> names(flv).equals(Arrays.asList("粤B12345")));
        frame();
        tap(shown(flv, 0));
        assertEquals("1001", UserPref.getInstance().getUserObjectid());
        // Picking a car from the followed tab also puts its id at the head of the recently-viewed
        // preference string.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("searchcarname", 0)
                .getString("zuijinchakan", "").startsWith("1001,"));
        assertTrue(ObjectListActivityGroup.instance.isFinishing());

        // unfollow from the followed list, after confirming
        ObjectListActivity again = openList();
        // The group is opened again, because the first one finished on the pick.
        Activity followedAgain = tab(ObjectListActivityGroup.instance.rb_attention, "MyAttentionListActivity");
        ListView followedAgainList = followedAgain.findViewById(R.id.lv_list);
        waitUntil(() -> rows(followedAgainList).size() == 1);
        tapFollow(followedAgainList, 0);
        // The confirmation here is taken as the latest dialog shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> rows(followedAgainList).isEmpty());
        // The counter drops to zero of zero once the last followed car is removed.
        assertTrue(texts(followedAgain).contains("0/0条"));

        // opened again with nothing followed it says so; followed meanwhile elsewhere, its word reloads the list
        Activity none = tab(ObjectListActivityGroup.instance.rb_attention, "MyAttentionListActivity");
        waitUntil(() -> none.findViewById(R.id.rl_loadshibai).isShown());
        assertTrue(texts(none).contains("暂无关注的车辆，点击重新获取"));
        // Followed on the server without the screen's knowledge; the tap on the empty-state text
        // fetches the list again.
        ObjectList.addAttentionSheBei("101", "1001", "");
        tap(none, R.id.tv_isHas);
        ListView reloadedList = none.findViewById(R.id.lv_list);
        waitUntil(() -> names(reloadedList).equals(Arrays.asList("粤B12345")));
        tap(none, R.id.tv_return);
        // The return button closes the group and leaves the current car as it was.
        assertTrue(ObjectListActivityGroup.instance.isFinishing());
        assertEquals("1001", UserPref.getInstance().getUserObjectid());
    }

    @Test
    public void unfollowInTheAllListKeepsTheRowAndTurnsTheButtonBack() {
        ObjectListActivity list = openList();
        ListView lv = list.findViewById(R.id.ObjectList);
        waitUntil(() -> rows(lv).size() == 3);
        followFirst(lv);
        tapFollowAndConfirm(lv, 0);
        waitForToast("已取消关注");
        waitUntil(() -> followIcon(lv, 0) == R.drawable.list_item_attention);
        // Unfollowing in the all-list keeps all three rows.
        assertEquals(3, rows(lv).size());

        // unfollowed meanwhile elsewhere: the server refuses, the row keeps its button
        followFirst(lv);
        // The server no longer holds the follow, so the next unfollow is refused.
        ObjectList.deleteSheBeiByUserId(UserPref.getInstance().getUserID(), "1001");
        tapFollowAndConfirm(lv, 0);
        waitForToast("未关注该车辆");
        AppTestSupport.idle();
        // After the refusal the button still shows unfollow, since nothing changed on the server.
        assertEquals(R.drawable.delete_list_item_attention, followIcon(lv, 0));
        assertEquals(3, rows(lv).size());
    }

    @Test
    public void recentlyViewedListsTheHistoryAndDropsAnEntry() {
        ObjectListActivity list = openList();
        RuntimeEnvironment.getApplication().getSharedPreferences("searchcarname", 0).edit()
                .putString("zuijinchakan", "1003,1001,").commit();
        Activity recent = tab(ObjectListActivityGroup.instance.rb_zuijin, "MyRecentListActivity");
        ListView rlv = recent.findViewById(R.id.lv_list);
        waitUntil(() -> names(rlv).equals(Arrays.asList("粤B00777", "粤B12345")));
        frame();
        // Deleting row 0 removes 1003 from both the list and the preference, leaving "1001,".
        tap(shown(rlv, 0).findViewById(R.id.iv_delete));
        assertEquals(Arrays.asList("粤B12345"), names(rlv));
        assertEquals("1001,", RuntimeEnvironment.getApplication().getSharedPreferences("searchcarname", 0)
                .getString("zuijinchakan", ""));
        assertTrue(texts(recent).contains("1条"));
        tap(recent, R.id.tv_return);
        assertTrue(ObjectListActivityGroup.instance.isFinishing());
    }

    @Test
    public void longPressShowsTheDeviceDetailsAndQuickViewKeepsTheList() {
        ObjectListActivity list = openList();
        ListView lv = list.findViewById(R.id.ObjectList);
        waitUntil(() -> rows(lv).size() == 3);
        frame();
        AppTestSupport.longPress(shown(lv, 0));
        Dialog details = null;
        // Of all the dialogs shown, the last one holding the device-number field is taken as the
        // details dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_sbh) != null) {
                details = d;
            }
        }
        // A final copy, because the lambdas below cannot capture the reassigned variable.
        Dialog dd = details;
        waitUntil(() -> "860000000000101".equals(((TextView) dd.findViewById(R.id.tv_sbh)).getText().toString()));
        assertEquals("小轿车", ((TextView) dd.findViewById(R.id.tv_mb_stype)).getText().toString());
        assertEquals("老王", ((TextView) dd.findViewById(R.id.tv_ssyh)).getText().toString());
        assertEquals("2029-05-01 10:00:00", ((TextView) dd.findViewById(R.id.tv_fwdq)).getText().toString());
        dd.dismiss();

        // In quick-view mode the map panel shows, and a row tap moves the quick map's car: it sets
        // MainActivity.mObject but leaves the group open.
        tap(list, R.id.ic_menu_quick);
        assertEquals(View.VISIBLE, list.findViewById(R.id.show_quciMapView).getVisibility());
        frame();
        tap(shown(lv, 1));
        assertEquals("1002", MainActivity.mObject.mObjectID);
        assertFalse(ObjectListActivityGroup.instance.isFinishing());
    }

    @Test
    public void mapShowsTheCurrentCarWithItsPopupFenceAndRefreshes() {
        LocationServiceActivity map = openMap();
        BaiduMap bm = baiduMap(map, R.id.bmapView);
        waitUntil(() -> texts(map).contains("广东省深圳市福田区深南大道"));
        List<String> seen = texts(map);
        assertTrue(seen.toString(), seen.contains("速度42.00 km/h") && seen.contains("里程:56300Km")
                && seen.contains("2026-12-15 08:30:05,定位:[GPS]"));
        // The map centres on the car, near latitude 22.54.
        assertEquals(22.54, bm.getMapStatus().target.latitude, 0.01);
        // the guard fence of 1001 (200 m) and the line from its centre to the car
        assertEquals(1, bm.getOverlays().stream().filter(o -> o instanceof Circle).count());
        assertEquals(1, bm.getOverlays().stream().filter(o -> o instanceof Polyline).count());
        // Besides the fence circle and its line, a marker stands for the car.
        assertTrue(bm.getOverlays().stream().anyMatch(o -> o instanceof Marker));

        TextView countdown = map.findViewById(R.id.tv_shuaixintime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refresh countdown starts at 30 and drops once per virtual second: 1 s gives 29, and
        // 29 more give 0.
        assertEquals("29", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("0", countdown.getText().toString());
        // at zero the car is fetched again and the countdown starts over
        waitUntil(() -> {
            // Advanced one second at a time; a value above 20 shows the countdown began again
            // after the reload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Integer.parseInt(countdown.getText().toString()) > 20;
        });
    }

    @Test
    public void tappingTheMapPopupOpensTheDeviceDetails() {
        LocationServiceActivity map = openMap();
        waitUntil(() -> texts(map).contains("广东省深圳市福田区深南大道"));
        // iv_shebeiinfo is a public field of the map screen, the icon in the car's popup.
        tap(map.iv_shebeiinfo);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ObjectDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppTestSupport.start(next);
        waitUntil(() -> texts(detail).contains("860000000000101") && texts(detail).contains("老王"));
        assertTrue(texts(detail).contains("粤B12345"));
    }

    @Test
    public void mapToolsZoomSwitchTypeTrafficAndCentreOnTheCar() {
        // Sets the phone's position before the map opens, so the my-location layer gets data.
        AppTestSupport.phoneIsAt(22.60, 113.90);
        LocationServiceActivity map = openMap();
        BaiduMap bm = baiduMap(map, R.id.bmapView);
        float zoom = bm.getMapStatus().zoom;
        tap(map, R.id.btn_fangda);
        assertEquals(zoom + 1, bm.getMapStatus().zoom, 0.01);
        tap(map, R.id.btn_suoxiao);
        tap(map, R.id.btn_suoxiao);
        // One zoom in and two zooms out leave the level one below where it started.
        assertEquals(zoom - 1, bm.getMapStatus().zoom, 0.01);

        tap(map, R.id.iv_lukuang);
        assertTrue(bm.isTrafficEnabled());
        tap(map, R.id.iv_mapControll);
        // The map-type popup is a private field, read by reflection to check that it opens and
        // closes.
        PopupWindow pop = ReflectionHelpers.getField(map, "pop");
        assertTrue(pop.isShowing());
        tap(pop.getContentView().findViewById(R.id.iv_weixingtu));
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, bm.getMapType());
        // Choosing satellite also closes the popup.
        assertFalse(pop.isShowing());

        // my own position, with its popup
        waitUntil(() -> bm.getLocationData() != null);
        // Centres on the phone's position set above, at latitude 22.60, and opens its popup.
        tap(map, R.id.iv_myloaction);
        assertEquals(22.60, bm.getMapStatus().target.latitude, 0.01);
        assertTrue(texts(map).contains("我的位置"));

        // The map is moved away and the popup hidden first, so the next tap has to bring both
        // back.
        bm.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
        bm.hideInfoWindow();
        tap(map, R.id.zxwz);
        // The car-position button centres on the car again and reopens its popup.
        assertEquals(22.54, bm.getMapStatus().target.latitude, 0.01);
        assertTrue(texts(map).contains("粤B12345"));
    }

    /** Opens the map's function menu, taps one of its buttons and lets its order reach the map. */
    static void leftMenu(LocationServiceActivity map, String button) {
        // The function menu is a screen of its own; after the tap there, 300 ms of virtual time
        // let its order reach the map.
        tap(map, R.id.btn_menu);
        Activity menu = AppTestSupport.start(nextStarted(map));
        tap(menuButton(menu, button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A route end as the Baidu Maps intent gives it, for a point handed on in degrees × 1,000,000. */
    private static String routePoint(LatLng p, String name) {
        // Rounds each coordinate to six decimals as a double: 22.5281234567 becomes 22.528123,
        // while 22.528 prints as 22.528.
        return "latlng:" + Math.round(p.latitude * 1e6) / 1e6 + "," + Math.round(p.longitude * 1e6) / 1e6 + "|name:" + name;
    }

    /** The Baidu Maps app is on the phone: it takes the baidumap: route intents. */
    static void baiduMapsInstalled(Activity a) {
        // A package and activity with a VIEW filter on the baidumap scheme, so intent resolution
        // on the shadow package manager finds a handler.
        ComponentName app = new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.WelcomeScreen");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("baidumap");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void navigateToTheCarAsksForTheBaiduMapsAppThenHandsItBothPoints() {
        AppTestSupport.phoneIsAt(22.53, 113.93);
        LocationServiceActivity map = openMap();
        BaiduMap bm = baiduMap(map, R.id.bmapView);
        waitUntil(() -> bm.getLocationData() != null);
        leftMenu(map, "mbdhbutton");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // With no such handler, the app offers to install the Baidu Maps app.
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(d).getMessage().toString());
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        AppTestSupport.idle();
        Intent web = shadowOf(map).getNextStartedActivity();
        // Confirming starts a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, web.getAction());

        // with the Baidu Maps app there, the route from here to the car is handed to it
        baiduMapsInstalled(map);
        leftMenu(map, "mbdhbutton");
        // Now the route goes to the app as a URI: its origin is the phone and its destination the
        // car marker.
        Uri route = shadowOf(map).getNextStartedActivity().getData();
        LatLng car = ((Marker) bm.getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get()).getPosition();
        MyLocationData me = bm.getLocationData();
        // Here the coordinates are the raw doubles, not rounded as in routePoint.
        assertEquals("latlng:" + me.latitude + "," + me.longitude + "|name:从这里开始", route.getQueryParameter("origin"));
        assertEquals("latlng:" + car.latitude + "," + car.longitude + "|name:到这里结束", route.getQueryParameter("destination"));
    }

    @Test
    public void hideTrackAndShareLocationAreStoredAndShown() {
        LocationServiceActivity map = openMap();
        ImageView track = map.findViewById(R.id.iv_gjyc);
        ImageView share = map.findViewById(R.id.iv_wzfx);
        // The hide-track icon shows its off drawable once the flags have loaded.
        waitUntil(() -> shadowOf(track.getDrawable()).getCreatedFromResId() == R.drawable.btn_gjyc_bg);
        tap(track);
        waitForToast("设置成功");
        waitUntil(() -> shadowOf(track.getDrawable()).getCreatedFromResId() == R.drawable.icon_gjyc_pressed);
        // The server flag is read back directly, to check that the toggle was stored and not just
        // drawn.
        assertEquals("1", ObjectList.GjycWzfxGet("1", "get", "1001", "1").getString("TrackHideFlag"));
        // Reset so the next wait cannot pass on the toast already shown with the same text.
        ShadowToast.reset();
        tap(track);
        waitForToast("设置成功");
        assertEquals("0", ObjectList.GjycWzfxGet("1", "get", "1001", "1").getString("TrackHideFlag"));

        tap(share);
        Dialog d = ShadowDialog.getLatestDialog();
        // Two taps in the share dialog turn sharing on.
        tap(d.findViewById(R.id.btn_ckxx));
        tap(d.findViewById(R.id.btn_share));
        waitForToast("位置分享已打开");
        assertEquals(R.drawable.icon_wzfx_pressed, shadowOf(share.getDrawable()).getCreatedFromResId());
        assertEquals("1", ObjectList.GjycWzfxGet("1", "get", "1001", "1").getString("ShareFlag"));
        ShadowToast.reset();
        // A second tap on the share icon turns sharing off without the dialog.
        tap(share);
        waitForToast("设置成功");
        assertEquals(R.drawable.btn_wzfx_bg, shadowOf(share.getDrawable()).getCreatedFromResId());
        assertEquals("0", ObjectList.GjycWzfxGet("1", "get", "1001", "1").getString("ShareFlag"));
    }

    /** Opens the map's command menu, waits for the command states, taps one button and lets its order reach the map. */
    static void rightMenu(LocationServiceActivity map, String button) {
        tap(map, R.id.btn_zhiling);
        Activity menu = AppTestSupport.start(nextStarted(map));
        // isGetOrderStaus turns true once the command states have arrived; the tap waits for them
        // because four buttons take their labels from those states.
        waitUntil(() -> (boolean) ReflectionHelpers.getField(menu, "isGetOrderStaus"));
        tap(menuButton(menu, button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The button of a command menu whose onClick names the handler: the four the right menu relabels by the device's
     * state by their id, the others by their word.
     */
    static View menuButton(Activity menu, String handler) {
        switch (handler) {
            case "jtbutton":
                return menu.findViewById(R.id.btn_jt);
            case "sfbutton":
                return menu.findViewById(R.id.btn_sforchengfan);
            case "csbutton":
                return menu.findViewById(R.id.btn_cs);
            case "dxbutton":
                return menu.findViewById(R.id.btn_dx);
            default:
                // Other handlers name a string resource: "cscxbutton" leads to
                // R.string.layout_menu_cscxbutton, looked up by reflection.
                int wordId = ReflectionHelpers.getStaticField(R.string.class, "layout_menu_" + handler);
                String word = menu.getString(wordId);
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches any view whose text contains the word, ignoring case,
                // so the list is cut down to exact matches and must then hold exactly one.
                menu.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(v -> !((TextView) v).getText().toString().equals(word));
                assertEquals(handler, 1, found.size());
                return found.get(0);
        }
    }

    static boolean fenceShown(BaiduMap bm) {
        // Only visible circle overlays count, so a hidden circle reads as no fence.
        return bm.getOverlays().stream().anyMatch(o -> o instanceof Circle && o.isVisible());
    }

    @Test
    public void composerOpensWithItsMenu() {
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class).setup().get();
        AppTestSupport.idle();
        // The parameter-query entry of the menu is shown on launch.
        assertTrue(composer.findViewById(R.id.param_query).isShown());
    }

    @Test
    public void disarmThenArmAgainWithTheGuardScreen() {
        LocationServiceActivity map = openMap();
        BaiduMap bm = baiduMap(map, R.id.bmapView);
        // Car 1001 starts armed, so its fence circle shows.
        assertTrue(fenceShown(bm));
        rightMenu(map, "sfbutton");
        waitUntil(() -> !fenceShown(bm));
        // The SF parameter holds the guard state: 1 armed, 0 disarmed.
        assertEquals("0", params("1001").getString("SF"));

        // no guard now: the same button opens the guard screen
        rightMenu(map, "sfbutton");
        // Once disarmed, the same button starts the guard screen for a result instead of sending
        // an order.
        Intent next = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(FastSetGuardActivity.class.getName(), next.getComponent().getClassName());
        FastSetGuardActivity guard = AppTestSupport.start(next);
        assertTrue(texts(guard).contains("当前车辆:粤B12345"));
        Marker car = (Marker) baiduMap(guard, R.id.sfMapView).getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get();
        // The car marker's bitmap must still be usable after the screen has built it.
        assertFalse(car.getIcon().getBitmap().isRecycled());
        assertTrue(texts(guard).contains("设防范围：200m"));

        // a new alert number set from the guard screen shows there on return
        tap(guard, R.id.tv_dxtz);
        Intent toNumbers = shadowOf(guard).getNextStartedActivityForResult().intent;
        PhoneNumManageActivity numbers = AppTestSupport.start(toNumbers);
        ((EditText) numbers.findViewById(R.id.et_jhphonenumber)).setText("13800000009");
        tap(numbers, R.id.btn_phonemanage_submit);
        waitUntil(numbers::isFinishing);
        // Results are not passed between screens by themselves here, so the number screen's result
        // intent is handed to the guard screen by hand.
        shadowOf(guard).receiveResult(toNumbers, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        assertTrue(texts(guard).contains("(13800000009)"));
        ObjectList.setOrder("1001", "AA", "13800000001", "1"); // back to the seed's number

        tap(guard, R.id.btn_yjsf);
        waitUntil(guard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(guard).getResultCode());
        // The map gets the guard screen's OK the same way, and then shows the fence again.
        shadowOf(map).receiveResult(next, Activity.RESULT_OK, null);
        waitUntil(() -> fenceShown(bm));
        assertEquals("1", params("1001").getString("SF"));
    }

    @Test
    public void listenInSmsAlertAndOverspeedCommandsAreStored() {
        LocationServiceActivity map = openMap();
        // listen-in: off, so the number popup opens prefilled with the SIM
        rightMenu(map, "jtbutton");
        EditText sim = ReflectionHelpers.getField(map, "et_llknum");
        // The listen-in popup opens with the device's SIM number.
        assertEquals("13900000101", sim.getText().toString());
        tap((View) ReflectionHelpers.getField(map, "btn_jiantingkai"));
        waitForToast("监听已打开!");
        // JT turns 1 when listen-in is on, and back to 0 when the same button turns it off without
        // a popup.
        assertEquals("1", params("1001").getString("JT"));
        ShadowToast.reset();
        rightMenu(map, "jtbutton");
        waitForToast("监听已关闭!");
        assertEquals("0", params("1001").getString("JT"));

        // SMS alert: on (CLOSE=0), so the button turns it off
        ShadowToast.reset();
        rightMenu(map, "dxbutton");
        waitForToast("短信通知已关闭!");
        // CLOSE runs the other way round: 1 means SMS alerts off, 0 means on.
        assertEquals("1", params("1001").getString("CLOSE"));
        ShadowToast.reset();
        rightMenu(map, "dxbutton");
        EditText guardian = ReflectionHelpers.getField(map, "et_jhrnum");
        // Turning alerts back on opens a popup filled in with the guardian number.
        assertEquals("13800000001", guardian.getText().toString());
        tap((View) ReflectionHelpers.getField(map, "btn_qrdx"));
        waitForToast("短信通知已打开!");
        assertEquals("0", params("1001").getString("CLOSE"));

        // overspeed: off, so the threshold popup opens with 100
        rightMenu(map, "csbutton");
        EditText speed = ReflectionHelpers.getField(map, "et_csbjfz");
        assertEquals("100", speed.getText().toString());
        tap((View) ReflectionHelpers.getField(map, "btn_qrbj"));
        // Confirming stores the threshold as the Speed parameter.
        waitUntil(() -> "100".equals(params("1001").getString("Speed")));
        ObjectList.setOrder("1001", "AH6", "0", "1"); // back to the seed's state
    }

    /** The device parameters as the parameter query reads them. */
    static Bundle params(String objectId) {
        return ObjectList.getSetCS("1", objectId);
    }

    @Test
    public void parameterQueryShowsTheDevicesParameters() {
        LocationServiceActivity map = openMap();
        rightMenu(map, "cscxbutton");
        Activity q = AppTestSupport.start(nextStarted(map));
        waitUntil(() -> "860000000000101".equals(((TextView) q.findViewById(R.id.tv_sbid)).getText().toString()));
        assertEquals("GT06-2.1", ((TextView) q.findViewById(R.id.tv_rjbbh)).getText().toString());
        assertEquals("CMNET", ((TextView) q.findViewById(R.id.tv_apn)).getText().toString());
        assertEquals("13800000001", ((TextView) q.findViewById(R.id.tv_jhrhm)).getText().toString());
        // The overspeed switch reads off for this seed device.
        assertEquals("关", ((TextView) q.findViewById(R.id.tv_csbjkg)).getText().toString());
    }

    @Test
    public void fenceIsAddedBoundListedAndDeleted() {
        LocationServiceActivity map = openMap();
        rightMenu(map, "dzwlbutton");
        Intent toList = nextStarted(map);
        Activity fences = AppTestSupport.start(toList);
        ListView lv = fences.findViewById(R.id.electronic_fence_list);
        // The seed has one fence for the car.
        waitUntil(() -> names(lv).equals(Arrays.asList("公司")));

        tap(fences.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn));
        Intent toAdd = shadowOf(fences).getNextStartedActivityForResult().intent;
        Activity add = AppTestSupport.start(toAdd);
        BaiduMap fenceMap = baiduMap(add, R.id.mv_electronicfence);
        float zoom = fenceMap.getMapStatus().zoom;
        tap(add, R.id.btn_fangda);
        assertEquals(zoom + 1, fenceMap.getMapStatus().zoom, 0.01f);
        // The pin button opens the form popup, a private field read by reflection.
        tap(add, R.id.iv_tuding);
        PopupWindow pop = ReflectionHelpers.getField(add, "popupWindow");
        View form = pop.getContentView();
        ((EditText) form.findViewById(R.id.et_wlname)).setText("学校");
        tap(form.findViewById(R.id.ll_jcwlbj));
        tap(form.findViewById(R.id.btn_ok));
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // The add screen's result is handed to the fence list by hand, and the list then reloads
        // with both fences.
        shadowOf(fences).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil(() -> rows(lv).size() == 2);
        // The new row gives the name, the 200 m radius, the alarm kind and the car's address.
        assertTrue(rows(lv).get(1), rows(lv).get(1).startsWith("学校|半径: 200米|进出区域报警|广东省深圳市福田区深南大道"));

        AppTestSupport.longPress(AppTestSupport.shownRow(lv, 1));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choose.getListView();
        waitUntil(() -> {
            frame();
            // The choice list fills in after a frame; item 1 leads to the delete confirmation.
            return items.getChildCount() > 1;
        });
        tap(items.getChildAt(1));
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(sure.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("删除成功");
        waitUntil(() -> names(lv).equals(Arrays.asList("公司")));
    }

    @Test
    public void trackPlaybackOfAChosenDayDrawsTheTrackAndPlaysIt() {
        LocationServiceActivity map = openMap();
        leftMenu(map, "gjcxhbutton");
        Intent next = nextStarted(map);
        assertEquals(PlayBackTrackActivity.class.getName(), next.getComponent().getClassName());
        PlayBackTrackActivity pb = AppTestSupport.start(next);
        tap(pb, R.id.playback_time_range);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is the twelfth month.
        picker.updateDate(2026, 11, 13);
        tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        AppTestSupport.idle();
        BaiduMap bm = baiduMap(pb, R.id.playback_map);
        // A polyline shows that the day's track has been drawn.
        waitUntil(() -> bm.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        assertTrue(texts(pb).contains("2026-12-13 00:00:00 ~ 2026-12-13 23:59:59"));
        String summary = ((TextView) pb.findViewById(R.id.playback_summary)).getText().toString();
        assertTrue(summary, summary.length() > 0);
        assertTrue(texts(pb).toString(), texts(pb).contains("粤B12345"));
        SeekBar bar = pb.findViewById(R.id.playback_seekbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two virtual seconds of playback move the seek bar past zero.
        assertTrue(bar.getProgress() > 0);
    }

    @Test
    public void renameTheDeviceFromSettings() {
        // Logs in only so that the calls below go out as the seed user; the settings screen is
        // started directly with the name extra.
        login();
        Intent toSettings = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("mObjectName", "粤B12345");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        tap(settings, R.id.rl_change_object_name);
        Activity rename = AppTestSupport.start(nextStarted(settings));
        assertEquals("粤B12345", ((EditText) rename.findViewById(R.id.et_cobjectname)).getText().toString());
        tap(rename, R.id.btn_finish);
        // With the new-name field empty, the rename is refused.
        assertEquals("设备名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.et_nobjectname)).setText("粤B88888 &+");
        // A name holding a space, & and + checks that the value reaches the server whole.
        tap(rename, R.id.btn_finish);
        waitForToast("修改成功");
        assertTrue(rename.isFinishing());
        try {
            List<String> names = new ArrayList<>();
            // Fetches the list straight from the server to see the stored name;
            // ObjectList.mObjects holds the parsed cars.
            new ObjectList().getObjectListReturnJson(1, UserPref.getInstance().getUserNameAndPassword(), "");
            for (ObjectData o : ObjectList.mObjects) {
                names.add(o.mObjectName);
            }
            assertTrue(names.toString(), names.contains("粤B88888 &+"));
        } finally {
            // In finally, so the seed name is restored even when the assertion fails.
            ObjectList.UpdateSBMValue("1001", "粤B12345");
        }
    }

    @Test
    public void advancedSettingsSwitchAnAlarmAndSetTheNumbers() {
        LocationServiceActivity map = openMap();
        rightMenu(map, "hmszbutton");
        Activity adv = AppTestSupport.start(nextStarted(map));
        CheckBox as = adv.findViewById(R.id.cb_asbjkg);
        // The switch starts on for the seed device.
        assertTrue(as.isChecked());
        tap(as);
        waitForToast("指令已发送");
        ObjectData states = new ObjectData();
        states.mObjectID = "1001";
        ObjectList.getOrderStatus("1", states);
        // getOrderStatus fills the states object for 1001; its as field shows the switch's new
        // value.
        assertEquals("0", states.as);
        ShadowToast.reset();
        tap(adv, R.id.cb_asbjkg);
        // Toggled back, so later tests see the seed state.
        waitForToast("指令已发送");

        // the guard-parameter row is shown and takes the tap, but opens nothing in this version
        tap(adv, R.id.ll_sfcssz);
        assertNull(shadowOf(adv).getNextStartedActivity());
        tap(adv, R.id.ll_hmgl);
        Activity nums = AppTestSupport.start(nextStarted(adv));
        assertEquals("13800000001", ((EditText) nums.findViewById(R.id.et_jhphonenumber)).getText().toString());
        assertEquals("13900000101", ((EditText) nums.findViewById(R.id.et_acphonenumber)).getText().toString());
        ((EditText) nums.findViewById(R.id.et_jhphonenumber)).setText("123");
        tap(nums, R.id.btn_phonemanage_submit);
        // Three digits are refused; the number must have eleven.
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) nums.findViewById(R.id.et_jhphonenumber)).setText("13800000009");
        tap(nums, R.id.btn_phonemanage_submit);
        waitForToast("设置成功");
        // The saved guardian number is the NUM parameter.
        assertEquals("13800000009", params("1001").getString("NUM"));
        ObjectList.setOrder("1001", "AA", "13800000001", "1"); // back to the seed's number
    }

    @Test
    public void statisticsPageAndOfflineMapsOpenFromTheMapMenu() {
        LocationServiceActivity map = openMap();
        leftMenu(map, "tjbbbutton");
        Activity report = AppTestSupport.start(nextStarted(map));
        WebView web = AppTestSupport.firstIn(report.getWindow().getDecorView(), WebView.class);
        // The report page loads from PATH2, so its URL follows whatever server the tests point at.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(Network.PATH2 + "UserReport/default.aspx?"));

        leftMenu(map, "lxdtButton");
        Activity offline = AppTestSupport.start(nextStarted(map));
        ListView cities = offline.findViewById(R.id.offline_map_list);
        assertTrue(rows(cities).size() > 0);
        assertTrue(rows(cities).get(0), rows(cities).get(0).contains("未下载，点击下载"));
        frame();
        tap(cities.getChildAt(0));
        // Tapping a city queues it, which changes its status text.
        assertTrue(rows(cities).get(0), rows(cities).get(0).contains("等待下载"));
    }

    @Test
    public void searchAroundTheCarSaveAPlaceAndClearTheSavedPlaces() {
        LocationServiceActivity map = openMap();
        leftMenu(map, "zbssbutton");
        Activity around = AppTestSupport.start(nextStarted(map));
        tap(around, R.id.btn_qcfw_jyz);
        Intent toResults = nextStarted(around);
        // The button passes the search word to the results screen as the value extra.
        assertEquals("加油站", toResults.getStringExtra("value"));
        Activity results = AppTestSupport.start(toResults);
        // the stations within 5 km of the car, nearest first (民治's, 9 km away, is left out)
        ListView found = results.findViewById(R.id.around_search_result_list);
        waitUntil(() -> names(found).equals(Arrays.asList("中国石化滨河大道加油站", "中国石油皇岗路加油站")));
        tap(AppTestSupport.shownRow(found, 0));
        Activity place = AppTestSupport.start(nextStarted(results));
        assertTrue(texts(place).toString(), texts(place).contains("广东省深圳市福田区滨河大道5001号"));
        // The distance shown for the result is kept, to compare with the saved place.
        String distance = AppTestSupport.text(place, R.id.around_search_poi_info_distance);
        tap(place, R.id.around_search_poi_info_collect);

        tap(around.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn));
        Activity saved = AppTestSupport.start(nextStarted(around));
        assertTrue(texts(saved).toString(), texts(saved).contains("中国石化滨河大道加油站"));
        // the saved place is as far from the car as the results said
        ListView places = saved.findViewById(R.id.lv_sc);
        tap(AppTestSupport.shownRow(places, 0));
        Activity savedPlace = AppTestSupport.start(nextStarted(saved));
        // The saved place shows the same distance.
        assertEquals(distance, AppTestSupport.text(savedPlace, R.id.around_search_poi_info_distance));
        // its 导航 hands the route from the car to the place to the Baidu Maps app
        baiduMapsInstalled(saved);
        tap(AppTestSupport.shownRow(places, 0).findViewById(R.id.tv_dh));
        Uri route = shadowOf(saved).getNextStartedActivity().getData();
        LatLng car = ((Marker) baiduMap(map, R.id.bmapView).getOverlays().stream().filter(o -> o instanceof Marker)
                .findFirst().get()).getPosition();
        // The station's coordinates as the factory builds them from strings.
        LatLng station = LatlngFactory.CreatefromString("22.528", "114.062");
        // Here the origin is the car, not the phone.
        assertEquals(routePoint(car, "从这里开始"), route.getQueryParameter("origin"));
        assertEquals(routePoint(station, "到这里结束"), route.getQueryParameter("destination"));
        tap(saved.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn));
        // The action-bar button of the saved list clears every saved place.
        assertEquals("清空成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(saved).contains("中国石化滨河大道加油站"));
    }

    @Test
    public void mileageCalibrationOnlyConfirmsTheValue() {
        LocationServiceActivity map = openMap();
        rightMenu(map, "lcjzbutton");
        PopupWindow pop = ReflectionHelpers.getField(map, "popLCJZWindow");
        assertTrue(pop.isShowing());
        ((EditText) pop.getContentView().findViewById(R.id.et_csbjfz_lcjz)).setText("56400");
        tap(pop.getContentView().findViewById(R.id.btn_qrbj));
        // The popup only confirms the entered value in a toast, and then closes.
        assertEquals("校准里程:56400", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
    }

    @Test
    public void quickViewShowsTheCarOnItsMapWithItsPopupAndSatellite() {
        ObjectListActivity list = openList();
        waitUntil(() -> rows(list.findViewById(R.id.ObjectList)).size() == 3);
        tap(list, R.id.ic_menu_quick);
        BaiduMap bm = baiduMap(list, R.id.quickMapView);
        List<Overlay> cars = bm.getOverlays();
        // Quick view draws a single marker, for the current car, and centres the map on it.
        assertEquals(1, cars.size());
        Marker car = (Marker) cars.get(0);
        assertEquals(22.54, car.getPosition().latitude, 0.01);
        assertEquals(car.getPosition(), bm.getMapStatus().target);
        frame();
        // Tapping the marker opens its address popup.
        assertTrue(bm.tapMarker(car));
        waitUntil(() -> texts(list).stream().anyMatch(t -> t.startsWith("广东省深圳市福田区深南大道")));
        tap(list, R.id.quick_satellite);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, bm.getMapType());
    }

    @Test
    public void mapPopupStillSaysGpsAfterTheAutomaticRefresh() {
        LocationServiceActivity map = openMap();
        assertTrue(texts(map).contains("2026-12-15 08:30:05,定位:[GPS]"));
        TextView countdown = map.findViewById(R.id.tv_shuaixintime);
        // Thirty virtual seconds run the countdown to zero and set off the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return Integer.parseInt(countdown.getText().toString()) > 20;
        });
        // The popup rebuilt from the reloaded data still shows the GPS fix label.
        assertTrue(texts(map).toString(), texts(map).contains("2026-12-15 08:30:05,定位:[GPS]"));
    }
}
