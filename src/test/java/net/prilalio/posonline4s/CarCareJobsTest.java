/*
 * Drives the car-care screens under Robolectric against the server that server() starts once for
 * the class. Each test logs in through the login screen, waits for home to show the plate, then
 * reaches the dashboard, diagnosis, fault history, drive analysis, travel charts or trip score. It
 * gets there by tapping views and starting each intent the tapped screen recorded. Loads that
 * finish later are awaited with waitUntil or its variants, which also idle the main looper or draw
 * views, because list layout and ring animations only advance that way. Charts are found by
 * walking the view tree for GraphicalView instances and matching the first series title.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.text;
import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.start;
import static net.prilalio.posonline4s.AppTestSupport.tap;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.pref.ThemePref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.ui.CarConditionActivity;
import net.prilalio.posonline4s.ui.DriveAnalyseActivity;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.TravelDriveAnalyseDetailActivity;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.XYChart;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Car condition, diagnosis, fault history, drive analysis, fault codes, OBD charts, trip score. */
@RunWith(RobolectricTestRunner.class)
public class CarCareJobsTest {
    /**
     * Plate of vehicle 1001 as home shows it; the travel chart series titles are this plate
     * followed by the month.
     */
    private static final String PLATE = "粤B12345";

    @BeforeClass
    public static void server() {
        // Runs once before any test of the class, so every test shares the same server data.
        AppTestSupport.server();
    }

    /** Logs in through the login screen (vehicle 1001 becomes current); returns the screen it opens. */
    private static Intent login() {
        // setup() runs create, start and resume, so the input fields exist before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        tap(login, R.id.login_btn);
        // The intent the login screen started after the tap is handed back unstarted, so callers
        // decide how to start it.
        return nextStarted(login);
    }

    /** Home with the current vehicle loaded. */
    private static MainActivity home() {
        MainActivity main = start(login());
        // The plate only appears after the current vehicle has loaded, so later taps land on a
        // filled home screen.
        waitUntil(() -> texts(main).contains(PLATE));
        return main;
    }

    /** Taps a view and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, View view) {
        tap(view);
        // T is inferred from the caller's assignment, so each test gets the concrete activity type
        // without a cast.
        return start(nextStarted(from));
    }

    private static <T extends Activity> T open(Activity from, int viewId) {
        // Resolves the id in the source activity, so the view must belong to that screen's layout.
        return open(from, from.findViewById(viewId));
    }

    private static View barButton(Activity a, int id) {
        // Action-bar buttons and the title live in the custom view, so findViewById on the
        // activity itself would not reach them.
        return a.getActionBar().getCustomView().findViewById(id);
    }

    /** Waits like waitUntil, letting the display's frames run (layout of lists and pagers). */
    private static void waitFrames(BooleanSupplier cond) {
        // Each poll first idles the main looper for 50 ms of virtual time, so posted layout passes
        // and pager page creation run between checks, which plain waitUntil does not advance.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /** Draws the views frame by frame (their animations step in onDraw) until the condition holds. */
    private static void drawUntil(BooleanSupplier cond, View... views) {
        // Only the side effects of onDraw matter, not the pixels, so an 8 by 8 bitmap is enough to
        // draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            for (View v : views) {
                // Every given view is drawn once per poll, so each poll steps its animation by one
                // frame until the condition holds.
                v.draw(canvas);
            }
            return cond.getAsBoolean();
        });
    }

    private static void charts(View v, List<AbstractChart> out) {
        // Depth-first walk that adds each GraphicalView's chart in layout order; a GraphicalView
        // is not descended into, and other leaf views are skipped.
        if (v instanceof GraphicalView) {
            out.add(((GraphicalView) v).getChart());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                charts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The XY chart whose series is titled so, among the pages built so far. */
    private static XYChart chart(Activity a, String seriesTitle) {
        List<AbstractChart> all = new ArrayList<>();
        // Only pages the pager has already built hold a GraphicalView, so a chart on an unbuilt
        // page is not found.
        charts(a.findViewById(R.id.vPager), all);
        for (AbstractChart c : all) {
            // Matches on the title of series 0 only, so two charts with the same first-series
            // title resolve to the earlier one in layout order.
            if (c instanceof XYChart && ((XYChart) c).getDataset().getSeriesAt(0).getTitle().equals(seriesTitle)) {
                return (XYChart) c;
            }
        }
        // Null means no built page holds that chart yet, which is why callers poll with waitFrames
        // until it is non-null.
        return null;
    }

    private static CarConditionActivity carCondition() {
        CarConditionActivity cc = open(home(), R.id.ll_carcondition_into);
        // Total mileage stays empty until the last sample has loaded, so this marks the dashboard
        // as filled.
        waitUntil(() -> text(cc, R.id.tv_total_mileage).length() > 0);
        return cc;
    }

    private static DriveAnalyseActivity driveAnalyse() {
        DriveAnalyseActivity da = open(home(), R.id.drive_analyse_into);
        // The driving-information block becomes visible only once the analysis data has arrived.
        waitUntil(() -> da.findViewById(R.id.rl_jsxx_content_root).getVisibility() == View.VISIBLE);
        return da;
    }


    @Test
    public void dashboardShowsTheLastSampleTotalsAndTheLastCheck() {
        CarConditionActivity cc = carCondition();
        assertEquals("RUN", text(cc, R.id.tv_acc_status));
        assertEquals("13.8V", text(cc, R.id.tv_voltage_val));
        assertEquals("50.0", text(cc, R.id.tv_total_mileage));
        // Mileage is shown with one decimal and fuel with two, both taken from the last sample.
        assertEquals("3.90", text(cc, R.id.tv_total_oil));
        assertEquals("D", text(cc, R.id.tv_car_gears));
        assertEquals("上次更新时间: 2026-12-15 08:30:00", text(cc, R.id.last_recv_time));
        assertTrue(text(cc, R.id.last_diagnose_info).endsWith("体检得分:80分，故障码2个"));
    }

    @Test
    public void homeTileCountsTheFaultCodesTheConditionScreenCounts() {
        MainActivity main = home();
        assertTrue(texts(main).contains("发现2个故障码"));
        CarConditionActivity cc = open(main, R.id.ll_carcondition_into);
        waitUntil(() -> text(cc, R.id.last_diagnose_info).endsWith("故障码2个"));
    }

    @Test
    public void themeButtonRestartsTheDashboardInTheOtherTheme() {
        CarConditionActivity night = carCondition();
        // The dashboard starts in the night theme for this user, shown by the window background
        // resolving to the night colour.
        assertEquals(R.color.car_condition_night_bg, windowBackground(night));
        // The theme button finishes the dashboard and stores the day theme in ThemePref under key
        // 0. The restart then has to load the data again, which the final wait checks.
        tap(night, R.id.iv_theme_change_btn);
        assertTrue(night.isFinishing());
        assertEquals(ThemePref.THEME_DAY, ThemePref.getInstance().getSelectCarConditionTheme(0));
        CarConditionActivity day = start(nextStarted(night));
        assertEquals(R.color.tab_bg_nor, windowBackground(day));
        waitUntil(() -> text(day, R.id.tv_total_mileage).equals("50.0"));
    }

    private static int windowBackground(Activity a) {
        TypedValue v = new TypedValue();
        // Passing true resolves references, so resourceId is the final colour resource rather than
        // an attribute reference.
        a.getTheme().resolveAttribute(android.R.attr.windowBackground, v, true);
        return v.resourceId;
    }


    @Test
    public void diagnosisShowsTheServersLastCheck() {
        // The last-check line on the dashboard is the entry point to the diagnosis screen.
        Activity diag = open(carCondition(), R.id.last_diagnose_info);
        waitUntil(() -> diag.findViewById(R.id.car_diagnose_detail).getVisibility() == View.VISIBLE);
        assertEquals("体检得分:80分", text(diag, R.id.car_diagnose_grade));
        assertEquals("体检时间:2026-12-15 08:30:00", text(diag, R.id.car_diagnose_date));
        assertEquals("动力系统: 故障码1个 P0301 1缸检测到失火", text(diag, R.id.car_diagnose_p_codes));
        assertEquals("车身系统: 故障码1个 B1000 安全气囊控制模块故障", text(diag, R.id.car_diagnose_b_codes));
        // With no chassis codes the text still ends in a space where a code list would follow.
        assertEquals("底盘系统: 故障码0个 ", text(diag, R.id.car_diagnose_c_codes));
    }


    @Test
    public void faultHistoryListsTheFaultsByDayNewestFirst() {
        CarConditionActivity cc = carCondition();
        Activity hist = open(cc, barButton(cc, R.id.ab_menu_right_btn));
        // waitFrames is needed because the history list only lays out rows when frames run.
        waitFrames(() -> texts(hist).contains("P0301 1缸检测到失火"));
        List<String> t = texts(hist);
        // The newer day's heading must come before the older day's in reading order, which is what
        // newest first means here.
        assertTrue(t.indexOf("2026-12-14") < t.indexOf("2026-12-13"));
        // Each fault also shows its full timestamp, not only the day heading.
        assertTrue(t.contains("2026-12-14 08:20:00"));
    }

    @Test
    public void abnormalDataTabListsThePidEntriesAndAVehicleWithoutFaultsSaysSo() {
        CarConditionActivity cc = carCondition();
        Activity hist = open(cc, barButton(cc, R.id.ab_menu_right_btn));
        waitFrames(() -> texts(hist).contains("P0301 1缸检测到失火"));
        // Robolectric's TabHost shadow holds the tab indicators outside the TabWidget with no click listener,
        // so the tab can't be tapped here
        ((android.widget.TabHost) hist.findViewById(R.id.th_tabhost)).setCurrentTabByTag("异常数据");
        waitFrames(() -> texts(hist).contains("P0562 系统电压过低"));
        assertTrue(texts(hist).contains("2026-12-10"));

        // Switching the current vehicle in UserPref to 1002, which has no faults, makes the
        // reopened history screen toast instead of listing anything.
        UserPref.getInstance().beginTransaction().setUserObjectid("1002").commit();
        Activity none = open(cc, barButton(cc, R.id.ab_menu_right_btn));
        waitUntil(() -> "没有故障".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(!texts(none).contains("2026-12-14"));
    }


    @Test
    public void driveAnalysisWithConditionTableAndStrategies() {
        DriveAnalyseActivity da = driveAnalyse();
        assertEquals("驾驶习惯良好，注意减少急加速和急减速", text(da, R.id.tv_comment));
        assertEquals("50.0", text(da, R.id.tv_zlc_val));
        assertEquals("7", text(da, R.id.tv_jjs_val));
        assertEquals("1", text(da, R.id.tv_cs_val));
        // The car-condition grade text is set as the ring animates, so the ring view is drawn
        // until it reaches 80.
        drawUntil(() -> text(da, R.id.tv_carcondition_grade).equals("80分"), da.findViewById(R.id.myrect_ck));
        // the analysis table lists only the items out of range: the two fault codes
        List<String> t = texts(da);
        // Table rows read as label then value in text order, so the value is the element right
        // after its label.
        assertEquals("2个", t.get(t.indexOf("故障码") + 1));
        assertTrue(!t.contains("蓄电池电压"));

        Activity detail = open(da, R.id.btn_ckxx_into);
        assertEquals("5", text(detail, R.id.tv_ck_xczs_val));
        t = texts(detail);
        // The detail screen lists every item, including those in range such as battery voltage,
        // unlike the analysis table.
        assertEquals("13.8V", t.get(t.indexOf("蓄电池电压") + 1));
        assertEquals("90℃", t.get(t.indexOf("冷却液温度") + 1));
        assertEquals("2个", t.get(t.indexOf("故障码") + 1));
        // The share button wraps the real send intent in a chooser; its EXTRA_TEXT carries the
        // share message.
        tap(barButton(detail, R.id.ab_menu_right_btn));
        Intent share = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("分享爱车的车况"));

        // Both strategy buttons open screens identified only by their action-bar titles.
        Activity fuel = open(da, R.id.btn_yhgl_into);
        assertEquals("油耗攻略", ((TextView) barButton(fuel, R.id.ab_title)).getText().toString());
        Activity safety = open(da, R.id.btn_aqgl_into);
        assertEquals("安全攻略", ((TextView) barButton(safety, R.id.ab_title)).getText().toString());
    }


    @Test
    public void faultCodesOfTheSignalSystem() {
        DriveAnalyseActivity da = driveAnalyse();
        assertEquals("1", text(da, R.id.tv_xhxt_val));
        // The count text's grandparent is the clickable row for that system; tapping it opens the
        // list of that system's codes.
        Activity faultCodes = open(da, (View) da.findViewById(R.id.tv_xhxt_val).getParent().getParent());
        waitUntil(() -> texts(faultCodes).contains("故障码: P0301"));
        assertTrue(texts(faultCodes).contains("故障码描述：1缸检测到失火"));
    }

    @Test
    public void aSystemWithoutCodesOnlyToastsThatItHasNone() {
        DriveAnalyseActivity da = driveAnalyse();
        assertEquals("0", text(da, R.id.tv_dpxt_val));
        // With a zero count, the row tap starts no activity and only shows a custom toast.
        tap((View) da.findViewById(R.id.tv_dpxt_val).getParent().getParent());
        // Runs anything the tap posted before checking that no activity was started.
        AppTestSupport.idle();
        assertNull(shadowOf(da).getNextStartedActivity());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses a custom view, so its text is read from the toasttext view rather than
        // getTextOfLatestToast.
        assertEquals("该系统无故障码!", ((TextView) toast.findViewById(R.id.toasttext)).getText().toString());
    }


    private static Activity travelChart() {
        Activity travel = open(home(), R.id.ll_travel_into);
        // Home leads to the travel screen, whose right bar button opens the monthly chart screen.
        return open(travel, barButton(travel, R.id.ab_menu_right_btn));
    }

    @Test
    public void monthlyChartsOfTheCurrentMonth() {
        Activity chart = travelChart();
        waitFrames(() -> chart(chart, PLATE + "的12月油耗") != null);
        XYChart oil = chart(chart, PLATE + "的12月油耗");
        // one bar a day with trips (13th to 15th); the daily mean is over those days
        assertEquals(3, oil.getDataset().getSeriesAt(0).getItemCount());
        assertEquals(13.0, oil.getDataset().getSeriesAt(0).getX(0), 0);
        // Worked example: 3.9 L in total over the 3 days with trips gives 3.9 / 3 = 1.3 L as the
        // daily mean.
        assertEquals("总油耗: 3.9 L      日均油耗: 1.3 L", oil.getRenderer().getChartTitle());
        // The fuel-level tab builds its chart on another pager page, so the chart is awaited again
        // by its own title.
        tap(chart, R.id.btn_rycl);
        waitFrames(() -> chart(chart, PLATE + "的12月燃油存量") != null);
        XYChart stock = chart(chart, PLATE + "的12月燃油存量");
        assertEquals("最低燃油存量: 72.5 %      加油次数: 0", stock.getRenderer().getChartTitle());
        // One point per fuel-level sample in the month, 44 here.
        assertEquals(44, stock.getDataset().getSeriesAt(0).getItemCount());
        // a month with no samples keeps no lowest level from the month before
        tap(chart, R.id.btn_left);
        waitFrames(() -> chart(chart, PLATE + "的11月燃油存量") != null);
        assertEquals("最低燃油存量: 0 %      加油次数: 0", chart(chart, PLATE + "的11月燃油存量").getRenderer().getChartTitle());
    }

    @Test
    public void aMonthWithoutTripsToastsOnceAndOnlyThreeMonthsUpToNowCanBeShown() {
        Activity chart = travelChart();
        waitFrames(() -> chart(chart, PLATE + "的12月油耗") != null);
        // Moving forward from the current month is refused with a toast and no new page.
        tap(chart, R.id.btn_right);
        assertEquals("亲，您想穿越到下个月么？", ShadowToast.getTextOfLatestToast());
        // Clearing toasts here lets the count below include only those shown for the previous
        // month.
        ShadowToast.reset();
        tap(chart, R.id.btn_left);
        waitFrames(() -> chart(chart, PLATE + "的11月油耗") != null);
        assertEquals("本月没有行程", ShadowToast.getTextOfLatestToast());
        // The empty month toasts exactly once, even though building its page takes several frames.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, chart(chart, PLATE + "的11月油耗").getDataset().getSeriesAt(0).getItemCount());
        tap(chart, R.id.btn_left);
        waitFrames(() -> chart(chart, PLATE + "的10月油耗") != null);
        tap(chart, R.id.btn_left);
        // Only three months up to now can be shown, so a fourth step back toasts and the month
        // label stays on the earliest allowed month.
        assertEquals("亲，我们只保留了您三个月的数据哦!", ShadowToast.getTextOfLatestToast());
        assertEquals("2026-10", text(chart, R.id.tv_time));
    }

    @Test
    public void pickingAMonthOnTheFuelLevelPageReloadsFuelLevels() {
        Activity chart = travelChart();
        waitFrames(() -> chart(chart, PLATE + "的12月油耗") != null);
        tap(chart, R.id.btn_rycl);
        waitFrames(() -> chart(chart, PLATE + "的12月燃油存量") != null);
        XYChart before = chart(chart, PLATE + "的12月燃油存量");
        // Tapping the month label opens a date picker, and confirming it as shown reloads the
        // current month.
        tap(chart, R.id.tv_time);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The chart is compared by identity, so the wait ends only when a new chart object has
        // replaced the one from before the pick.
        waitFrames(() -> chart(chart, PLATE + "的12月燃油存量") != before && chart(chart, PLATE + "的12月燃油存量") != null);
    }


    @Test
    public void singleTripScore() {
        // Logging in sets the account in UserPref, whose credentials the next call reads.
        login();
        // what TravelDetailActivity loads for the trip of 14 Dec 18:10–18:45 before its score row is tapped
        ObjectList.getDriveAnalyseDataForSingleTrip(UserPref.getInstance().getUserNameAndPassword(), "1001",
                "2026-12-14_18:10:00", "2026-12-14_18:45:00");
        // The activity reads the vehicle name from the mObjectName extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelDriveAnalyseDetailActivity.class);
        intent.putExtra("mObjectName", PLATE);
        Activity score = start(intent);
        // The comment line becomes visible only after the score ring has animated, so the ring is
        // drawn until then.
        drawUntil(() -> score.findViewById(R.id.tv_short_detail_comment).getVisibility() == View.VISIBLE,
                score.findViewById(R.id.mrv_dbxc_jsfx_grade_detail_myring));
        assertEquals("86", text(score, R.id.tv_dbxc_jsfx_grade_detail_val));
        // no stored car scores below 86 (88, 92 and 86)
        assertEquals("超过0%车主", text(score, R.id.tv_short_detail_comment));
        assertEquals("95", text(score, R.id.tv_envi_grade_val));
        assertEquals("怠速1次", text(score, R.id.envi_grade_detail));
        assertEquals("超速0次，急加速2次，急减速2次", text(score, R.id.safe_grade_detail));
        List<AbstractChart> all = new ArrayList<>();
        charts(score.findViewById(R.id.ll_econ_grade_chart), all);
        PieChart pie = (PieChart) all.get(0);
        assertEquals("低速- 57.1%  ", pie.getDataset().getCategory(0));
        // The second speed band holds the remaining share: 100 − 57.1 = 42.9.
        assertEquals(42.9, pie.getDataset().getValue(1), 0);
    }
}
