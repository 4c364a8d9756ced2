/*
 * Drives the trip screens end to end under Robolectric against the server replacement. Each test
 * logs in through the real login screen, which stores the user and current vehicle. It then walks
 * from home to the trip totals screen, or opens one day's trip list directly with the extras the
 * totals screen would pass. The helpers chain in that order: login feeds home, home feeds travel,
 * and records needs only a login. pick and tab stand in for finger input on date dialogs and tab
 * hosts. Loads finish off the main thread, so every check polls through waitUntil, and toast
 * checks read only the latest toast.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.shownRow;
import static net.prilalio.posonline4s.AppTestSupport.start;
import static net.prilalio.posonline4s.AppTestSupport.tap;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.PlayBackTrackActivity;
import net.prilalio.posonline4s.ui.TravelActivity;
import net.prilalio.posonline4s.ui.TravelDetailActivity;
import net.prilalio.posonline4s.ui.TravelDriveAnalyseDetailActivity;
import net.prilalio.posonline4s.ui.TravelRecordsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Trip totals, one day's trips, one trip in detail, replaying a trip, sharing a trip. Vehicle 1001 of
 * the seed has two finished trips on 2026-12-13 and on 2026-12-14 and one running trip on 2026-12-15; the tests pick
 * those days in the screens' own date dialogs, so they hold on any run date from 2026-12-15 on.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * The exact toast both trip screens show when asked to step past today; waitForToast compares
     * against it character for character.
     */
    private static final String FUTURE = "亲，别闹！我们真的无法提供穿越服务啊";

    /**
     * Runs once for the class, so the server replacement is up before any screen is built and
     * starts loading.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Logs in through the login screen (which stores the user, its token and current vehicle 1001). */
    private static LoginActivity login() {
        // setup() runs the activity through create, start and resume, so the input views exist
        // before text is typed into them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        // The login tap is what starts the home intent that callers take with nextStarted; nothing
        // here builds the home screen itself.
        tap(login, R.id.login_btn);
        return login;
    }

    /** Login, then the home screen of the current vehicle, loaded. */
    private static MainActivity home() {
        // nextStarted takes the intent the login screen started, and start builds that activity;
        // the plate text appears only once the vehicle's data has loaded.
        MainActivity main = start(nextStarted(login()));
        waitUntil(() -> texts(main).contains("粤B12345"));
        return main;
    }

    /** Home → 行程 (TravelActivity), its first load (today) done. */
    private static TravelActivity travel(MainActivity main) {
        tap(main, R.id.ll_travel_into);
        TravelActivity t = start(nextStarted(main));
        // The date label stays empty until the first load (today) fills it, so a non-empty label
        // marks the screen as ready for date taps.
        waitUntil(() -> text(t, R.id.tv_xcjl_date).length() > 0);
        return t;
    }

    /** A value on one page (0 day, 1 week, 2 month, 3 all) of TravelActivity. */
    private static String page(TravelActivity t, int page, int id) {
        // Reads from the adapter's own list of page views, so the wanted page need not be attached
        // to the pager at the moment of reading.
        ViewPager p = t.findViewById(R.id.xchz_vPager);
        return text(((TravelActivity.MyPagerAdapter) p.getAdapter()).mListViews.get(page), id);
    }

    /** 行程记录 opened as TravelActivity's "more" opens it, with a seeded day picked in its date dialog. */
    private static TravelRecordsActivity records(int day) {
        // Only the login's stored user and token matter here; the home intent is taken off the
        // queue but never built.
        nextStarted(login());
        // The intent is built by hand with the same name and id extras the totals screen's link
        // carries, skipping the home and totals screens.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TravelRecordsActivity.class);
        i.putExtra("ObjectName", "粤B12345");
        i.putExtra("ObjectId", "1001");
        TravelRecordsActivity r = Robolectric.buildActivity(TravelRecordsActivity.class, i).setup().get();
        // The first load (today) ends either with a mileage other than "--" or with the no-trips
        // message; waiting for either keeps that load from racing the picked day's load.
        waitUntil(() -> !text(r, R.id.tv_lc).equals("--") || text(r, R.id.tv_loadprogress).equals("暂无行驶记录"));
        // The wait below takes a different adapter object as the sign that the picked day's list
        // arrived; an empty day keeps its adapter, so the no-trips message is accepted too.
        Object before = list(r).getAdapter();
        tap(r, R.id.tv_time);
        pick(2026, 12, day);
        // %02d pads the day to two digits, so picking day 9 would have to show "09" in the label.
        assertEquals(String.format("2026-12-%02d", day), text(r, R.id.tv_time));
        waitUntil(() -> list(r).getAdapter() != before || text(r, R.id.tv_loadprogress).equals("暂无行驶记录"));
        return r;
    }

    private static ListView list(TravelRecordsActivity r) {
        return r.findViewById(R.id.lv_xcjl);
    }

    /** Row i of the trip list, as the list shows it. */
    private static View row(TravelRecordsActivity r, int i) {
        // Passing null as the recycled view makes the adapter inflate a fresh row, so texts can be
        // read even for a row the list has not laid out.
        return list(r).getAdapter().getView(i, null, list(r));
    }

    /**
     * Picks a tab. Robolectric's TabHost keeps no indicator views that a finger could tap, and leaves every tab's
     * content shown; this shows only the picked tab's content, as TabHost does on a device.
     */
    private static void tab(TabHost tabs, int i) {
        // Relies on the content view's children being in the same order as the tabs, so child k is
        // tab k's content.
        tabs.setCurrentTab(i);
        ViewGroup content = tabs.getTabContentView();
        for (int k = 0; k < content.getChildCount(); k++) {
            content.getChildAt(k).setVisibility(k == i ? View.VISIBLE : View.GONE);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Texts come back in the order of the ids given, so one list comparison checks every column of
     * a row in place.
     */
    private static List<String> shown(View v, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(text(v, id));
        }
        return out;
    }

    /** Picks a date in the date dialog the screen has just shown. */
    private static void pick(int year, int month, int day) {
        // Takes whatever dialog was shown last; if the screen has not just opened a date dialog,
        // the cast fails.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 12 is passed as 11.
        d.updateDate(year, month - 1, day);
        // The positive button runs the screen's date listener; idling then runs the work that
        // listener posts.
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        AppTestSupport.idle();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text would already
        // satisfy the wait; tests reset toasts between two identical expectations.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripTotalsOfAPickedDayTheNextDayAndAllTime() {
        TravelActivity t = travel(home());
        assertEquals("行程 - 粤B12345", text(t, R.id.ab_title));
        tap(t, R.id.tv_xcjl_date);
        // Day 13 holds two finished trips, so every page-0 total below comes from those two.
        pick(2026, 12, 13);
        waitUntil(() -> text(t, R.id.tv_xcjl_date).equals("2026-12-13"));
        // Expected values are in the order of the ids below: count, mileage, time, fuel, fuel
        // cost, cost per km, mean speed, mean fuel, then the four event counts.
        assertEquals(List.of("2", "26.3", "1.5", "2.05", "15.37", "0.58", "17.5", "7.8", "1", "4", "3", "2"), List.of(
                page(t, 0, R.id.tv_travel_num_val), page(t, 0, R.id.tv_travel_mile_val),
                page(t, 0, R.id.tv_travel_time_val), page(t, 0, R.id.tv_travel_oil_val),
                page(t, 0, R.id.tv_travel_oil_cost_val), page(t, 0, R.id.tv_travel_oil_avg_cost_val),
                page(t, 0, R.id.tv_travel_avg_speed_val), page(t, 0, R.id.tv_travel_avg_oil_val),
                page(t, 0, R.id.tv_travel_cnt_overspeed_val), page(t, 0, R.id.tv_travel_cnt_decelerate_val),
                page(t, 0, R.id.tv_travel_cnt_accelerate_val), page(t, 0, R.id.tv_travel_cnt_stopaccon_val)));

        // The next-day button steps one day from the picked day, not from today.
        tap(t, R.id.tv_xcjl_date_next);
        waitUntil(() -> text(t, R.id.tv_xcjl_date).equals("2026-12-14"));
        assertEquals("2", page(t, 0, R.id.tv_travel_num_val));
        assertEquals("15.9", page(t, 0, R.id.tv_travel_mile_val));

        // The all-time button moves the pager to page 3, which is why the totals below are read
        // from that page.
        tap(t, R.id.tv_btn_all);
        waitUntil(() -> text(t, R.id.tv_xcjl_date).equals("2014-05-01 10:00:00~至今"));
        // Five trips in all: two on each finished day plus the running one.
        assertEquals("5", page(t, 3, R.id.tv_travel_num_val));
        assertEquals("50.0", page(t, 3, R.id.tv_travel_mile_val));
        // The all-time range has no following period, so its next-day button is hidden.
        assertEquals(View.GONE, t.findViewById(R.id.tv_xcjl_date_next).getVisibility());
    }

    // A refused load shows the server's reason
    @Test
    public void tripTotalsOfAVehicleNotOwnedShowTheServersReason() {
        MainActivity main = home();
        // The stored current vehicle is switched after home has loaded, so only the trip screen's
        // first load asks about a vehicle the seeded user does not own.
        UserPref.getInstance().setUserObjectid("1099");
        tap(main, R.id.ll_travel_into);
        start(nextStarted(main));
        waitForToast("没有该车辆");
    }

    // A day after today is refused on both screens
    @Test
    public void steppingPastTodayIsRefused() {
        TravelActivity t = travel(home());
        // Without a picked date the label holds today, which is the day the next step must refuse.
        String today = text(t, R.id.tv_xcjl_date);
        tap(t, R.id.tv_xcjl_date_next);
        waitForToast(FUTURE);
        assertEquals(today, text(t, R.id.tv_xcjl_date));

        // Both expected toasts carry the same text, so the first must be cleared or the second
        // wait would pass at once.
        ShadowToast.reset();
        ViewPager p = t.findViewById(R.id.xchz_vPager);
        // The "more" link sits on page 0's view, reached through the adapter as page() does.
        tap(((TravelActivity.MyPagerAdapter) p.getAdapter()).mListViews.get(0).findViewById(R.id.tv_travel_records_into));
        Intent more = nextStarted(t);
        assertEquals(TravelRecordsActivity.class.getName(), more.getComponent().getClassName());
        TravelRecordsActivity r = start(more);
        // btn_right is the records screen's next-day step; from today it must be refused and leave
        // the date label unchanged.
        tap(r, R.id.btn_right);
        waitForToast(FUTURE);
        assertEquals(today, text(r, R.id.tv_time));
    }

    @Test
    public void oneDaysTripsWithTotals() {
        TravelRecordsActivity r = records(13);
        assertEquals("行程记录 - 粤B12345", text(r, R.id.ab_title));
        // Same day as the totals test, so mean speed, mileage and mean fuel match page 0 there
        // (17.5, 26.3, 7.8) and the last value is the trip count.
        assertEquals(List.of("17.5", "26.3", "7.8", "2"), List.of(text(r, R.id.tv_pjsd), text(r, R.id.tv_lc),
                text(r, R.id.tv_bglyh), text(r, R.id.tv_zyh)));
        assertEquals(View.GONE, r.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(2, list(r).getAdapter().getCount());
        int[] ids = {R.id.tv_stime, R.id.tv_etime, R.id.tv_xctitile, R.id.tv_xcpjsd, R.id.tv_xchs, R.id.tv_xclc,
            R.id.tv_xcyh, R.id.tv_xcbglyh, R.id.tv_tldj, R.id.tv_xcjl_item_overspeed_count,
            R.id.tv_xcjl_item_decelerate_count, R.id.tv_xcjl_item_accelerate_count, R.id.tv_xcjl_item_stopaccon_count};
        // Rows run latest first. Row 0's stop of 7 h 45 min is the gap from the earlier trip's
        // 09:45 end to this trip's 17:30 start. Row 1 has no trip before it that day, so it shows
        // no stop.
        assertEquals(List.of("17:30", "18:15", "行程结束", "17.7", "0:45", "13.3", "1", "7.82", "停留7小时45分钟",
                "1", "3", "2", "1"), shown(row(r, 0), ids));
        assertEquals(List.of("09:00", "09:45", "行程结束", "17.3", "0:45", "13", "1", "7.77", "无停留时间",
                "0", "1", "1", "1"), shown(row(r, 1), ids));
        assertEquals("广东省深圳市南山区科技园", text(row(r, 0), R.id.tv_sadress));
        assertEquals("广东省深圳市龙华区民治大道", text(row(r, 0), R.id.tv_eadress));
    }

    // A day without trips
    @Test
    public void aDayWithoutTripsSaysSo() {
        TravelRecordsActivity r = records(12);
        assertEquals("暂无行驶记录", text(r, R.id.tv_loadprogress));
        // With no trips the totals keep their "--" placeholders and the list is hidden.
        assertEquals("--", text(r, R.id.tv_lc));
        assertEquals(View.GONE, list(r).getVisibility());
    }

    @Test
    public void oneTripInDetailWithConditionChartsAndScore() {
        TravelRecordsActivity r = records(13);
        // shownRow is used here, not row(), because the tap needs a row attached to the list and
        // wired to its click handler.
        tap(shownRow(list(r), 0).findViewById(R.id.rl_xcjl_item_frame));
        Intent next = nextStarted(r);
        assertEquals(TravelDetailActivity.class.getName(), next.getComponent().getClassName());
        TravelDetailActivity d = start(next);
        assertEquals("行程 - 粤B12345", text(d, R.id.ab_title));
        // Row 0's figures carry over (13.3 km, 45 min, 17.70 mean speed), and the four event
        // counts match the row's overspeed 1, decelerate 3, accelerate 2 and stop 1 in the
        // detail's own order.
        assertEquals(List.of("17:30 ~ 18:15", "13.3", "0:45", "1.04", "17.70", "7.82", "126", "1", "2", "3", "1"),
                List.of(text(d, R.id.tv_xcjl_time), text(d, R.id.tv_xclc_val), text(d, R.id.tv_xchs_val),
                        text(d, R.id.tv_xcyh_val), text(d, R.id.tv_xcjl_pjsd_val), text(d, R.id.tv_pjyh_val),
                        text(d, R.id.tv_zgss_val), text(d, R.id.tv_cs_num), text(d, R.id.tv_jjias_num),
                        text(d, R.id.tv_jjians_num), text(d, R.id.tv_tcwxh_num)));
        // the trip's picture (its track, drawn by the server) becomes the background of the play button
        View img = d.findViewById(R.id.iv_xcjl_img);
        // A 320-pixel-wide bitmap background shows the server's picture was fetched and decoded,
        // not left as a layout drawable.
        waitUntil(() -> img.getBackground() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) img.getBackground()).getBitmap().getWidth() == 320);

        TabHost tabs = d.findViewById(R.id.th_xcjl_tabhost);
        tab(tabs, 1);
        // Switching tabs starts that tab's fetch; the voltage value gaining its " V" unit marks
        // the fetch as done. The title changes with the tab.
        waitUntil(() -> text(d, R.id.tv_pjdpdy_val).endsWith(" V"));
        assertEquals("车况 - 粤B12345", text(d, R.id.ab_title));
        assertEquals(List.of("13.55 V", "17.70 km/h", "81.0 ℃", "2057 rpm"), List.of(text(d, R.id.tv_pjdpdy_val),
                text(d, R.id.tv_pjcs_val), text(d, R.id.tv_lqypjwd_val), text(d, R.id.tv_fdjpjzs_val)));

        tab(tabs, 2);
        waitUntil(() -> text(d, R.id.tv_dbxc_jsfx_comment).length() > 0);
        assertEquals("驾驶习惯良好，注意减少急加速和急减速", text(d, R.id.tv_dbxc_jsfx_comment));
        // Child 1 of the score table holds this trip's row, whose counts match the detail page's
        // four event counts.
        TableRow thisTrip = (TableRow) ((android.widget.TableLayout) d.findViewById(R.id.tl_dbxc_jsfx_table)).getChildAt(1);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            cells.add(((TextView) thisTrip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("本次", "1", "2", "3", "1"), cells);
        // analyseDataObj is static on TravelDetailActivity, so it holds the fetched analysis after
        // the fetch; the seed gives it four mean-fuel entries.
        assertEquals(4, TravelDetailActivity.analyseDataObj.getAvgOil().size());
        // the score opens the trip's driving analysis
        tap(d, R.id.rl_dbxc_jsfx_grade);
        // Only the started intent is checked; the analysis screen itself is not built.
        assertEquals(TravelDriveAnalyseDetailActivity.class.getName(), nextStarted(d).getComponent().getClassName());

        // The play button sits on tab 0, so the test returns there before tapping it.
        tab(tabs, 0);
        tap(d, R.id.iv_xcjl_play);
        Intent play = nextStarted(d);
        assertEquals(PlayBackTrackActivity.class.getName(), play.getComponent().getClassName());
        // The playback extras join the trip's day and its row times with an underscore, matching
        // the 17:30 to 18:15 span of row 0.
        assertEquals("2026-12-13_17:30", play.getStringExtra("sTime"));
        assertEquals("2026-12-13_18:15", play.getStringExtra("eTime"));
    }

    // The score tab is fetched again on each visit; its two bar charts are drawn anew, not stacked
    @Test
    public void revisitingTheScoreTabKeepsOneChartEach() {
        TravelRecordsActivity r = records(14);
        tap(shownRow(list(r), 0).findViewById(R.id.rl_xcjl_item_frame));
        TravelDetailActivity d = start(nextStarted(r));
        TabHost tabs = d.findViewById(R.id.th_xcjl_tabhost);
        // Tab 0 is picked before tab 2 on each round because TabHost ignores setCurrentTab for the
        // tab already current; each round is therefore a new visit and a new fetch.
        for (int visit = 0; visit < 2; visit++) {
            // The dialog shown before the switch is remembered so the wait can tell the visit's
            // own progress dialog from an older one.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            tab(tabs, 0);
            tab(tabs, 2);
            // the tab's progress dialog ("正在获取数据...") has come and gone
            waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        }
        // After two visits each chart container must still hold a single chart view.
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.ll_bglyh_chart)).getChildCount());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.ll_dbxc_jsfx_pjsd_chart)).getChildCount());
    }

    @Test
    public void replayARunningTrip() {
        // Day 15 holds only the running trip.
        TravelRecordsActivity r = records(15);
        View v = shownRow(list(r), 0);
        assertEquals("行程正在进行", text(v, R.id.tv_xctitile));
        tap(v.findViewById(R.id.rl_xcjl_item_frame));
        Intent next = nextStarted(r);
        // A running trip's row opens playback directly instead of the detail screen.
        assertEquals(PlayBackTrackActivity.class.getName(), next.getComponent().getClassName());
        PlayBackTrackActivity p = start(next);
        assertEquals("2026-12-15 07:55:00 ~ 2026-12-15 08:30:00", text(p, R.id.playback_time_range));
        waitUntil(() -> text(p, R.id.playback_summary).length() > 0);
        // The assertion message is the summary itself, so a failure shows what was drawn.
        assertTrue(text(p, R.id.playback_summary), text(p, R.id.playback_summary).contains("7.8"));
    }

    @Test
    public void shareATrip() throws Exception {
        TravelRecordsActivity r = records(13);
        tap(shownRow(list(r), 0).findViewById(R.id.tv_item_right_btn));
        Intent chooser = nextStarted(r);
        // A chooser wraps the actual send intent in EXTRA_INTENT, which is where the shared text
        // is read from.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("我正在通过#安全自由行#分享我的行程信息。"));
        String url = text.substring(text.indexOf("http://"));
        assertTrue(url, url.endsWith("v2/share/travel.aspx?objectid=1001&travelid=11"));
        // The share page is fetched from the server replacement itself; its mileage of 13.3 is row
        // 0's trip mileage.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("里程 13.3 公里"));
        }
    }

    // A running trip has no trip number yet, and the server refuses to share it
    @Test
    public void aRunningTripCannotBeShared() {
        TravelRecordsActivity r = records(15);
        // Row 0 of day 15 is the running trip, so the share button asks for a trip the server does
        // not know.
        tap(shownRow(list(r), 0).findViewById(R.id.tv_item_right_btn));
        waitForToast("没有该行程");
    }
}
