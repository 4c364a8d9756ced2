/*
 * Robolectric tests that drive the car reminder, record-list and violation-query screens against a
 * stub server, checking both what the screens show and what the server store holds afterwards. The
 * server starts once for the class. Before each test, car 1001 and the three record lists are
 * deep-copied, and after it they are put back, so tests can change them freely. Helpers log in,
 * open screens from home tiles or intents, fill date and popup fields, and flatten list rows into
 * strings. Screens are chained through the next started intent, which each call consumes, so these
 * calls must follow the order the screens start in.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.text;
import static net.prilalio.posonline4s.AppTestSupport.type;
import static net.prilalio.posonline4s.AppTestSupport.toastAfter;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.firstIn;
import static net.prilalio.posonline4s.AppTestSupport.shownRow;
import static net.prilalio.posonline4s.AppTestSupport.start;
import static net.prilalio.posonline4s.AppTestSupport.tap;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privilin.posonline4s.baidu.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.ui.InsurenceActivity;
import net.prilalio.posonline4s.ui.InsurenceRecordActivity;
import net.prilalio.posonline4s.ui.InsurenceRecordAddActivity;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.MaintenanceActivity;
import net.prilalio.posonline4s.ui.MaintenanceRecordActivity;
import net.prilalio.posonline4s.ui.MaintenanceRecordAddActivity;
import net.prilalio.posonline4s.ui.UseAgreementActivity;
import net.prilalio.posonline4s.ui.ViolationQueryActivity;
import net.prilalio.posonline4s.ui.ViolationQueryResultActivity;
import net.prilalio.posonline4s.ui.YearInspectActivity;
import net.prilalio.posonline4s.ui.YearInspectAddActivity;
import net.prilalio.posonline4s.ui.YearInspectRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Insurance, maintenance and inspection reminders and records, and the violation query. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
    /**
     * Store lists the tests may change; keep snapshots each name and restore writes each one back.
     */
    private static final String[] LISTS = {"insureRecords", "maintenanceRecords", "inspectRecords"};
    /**
     * Set once when the class loads. Picked dates are offsets from it, so the home tiles' day
     * counts (100, 30, 60) equal those offsets.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Snapshots by list name, filled in keep and read back in restore.
     */
    private final Map<String, JsonArray> saved = new HashMap<>();
    private JsonObject savedCar;

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** The jobs change car 1001 and its records: keep the seed's state and put it back after each test. */
    @Before
    public void keep() {
        // Deep copies, so edits that screens make to the stored objects leave the snapshots as
        // seeded.
        savedCar = StubServer.store().vehicle("1001").deepCopy();
        for (String l : LISTS) {
            saved.put(l, StubServer.store().list(l).deepCopy());
        }
        // The company list is static. Clearing it makes the tests that wait for it to become
        // non-null wait for this test's own load, not a value left by an earlier test.
        InsurenceActivity.mInsureCompanies = null;
    }

    @After
    public void restore() {
        // Matches by reference (==), so the slot holding the object that vehicle("1001") returns
        // is swapped for the snapshot as a whole rather than reset field by field.
        JsonArray cars = StubServer.store().list("vehicles");
        for (int i = 0; i < cars.size(); i++) {
            if (cars.get(i) == StubServer.store().vehicle("1001")) {
                cars.set(i, savedCar);
            }
        }
        for (String l : LISTS) {
            // JsonObject.add replaces a member that already has the name, so each list the test
            // changed gives way to its snapshot.
            StubServer.store().data.add(l, saved.get(l));
        }
    }

    /** Logs in as the seed's first account (car 1001 current) and waits for its home screen. */
    private static MainActivity home() {
        MainActivity main = start(login());
        // The plate is car 1001's, so its text appearing shows the home screen has loaded that
        // car.
        waitUntil(() -> AppTestSupport.texts(main).contains("粤B12345"));
        return main;
    }

    /** Logs in through the login screen (the stored user the other calls send); returns the next screen. */
    private static Intent login() {
        // setup() runs create, start and resume, so the input views exist before text is set.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(AppTestSupport.MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(AppTestSupport.PASSWORD);
        tap(login, R.id.login_btn);
        // The intent the login tap started; callers start it, or ignore it when only the login
        // matters.
        return nextStarted(login);
    }

    /** Taps a home tile and starts the screen it opens. */
    private static <T extends Activity> T tile(MainActivity main, int id) {
        tap(main, id);
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one
        // started.
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** The action bar's right button (record list, add, done). */
    private static void rightAction(Activity a) {
        // Looked up in the action bar's custom view rather than in the activity's content.
        tap(a.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn));
    }

    /**
     * Extras are name/value pairs, read two at a time. For example, ("mObjectId", "1001") puts one
     * string extra, and an odd count throws at extras[k + 1].
     */
    private static <T extends Activity> T startWith(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return start(i);
    }

    private static void pickDate(View field, LocalDate d) {
        tap(field);
        // Tapping the field is expected to open a date dialog; the latest dialog is cast to that
        // type.
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2027-04-20 becomes updateDate(2027, 3, 20).
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        tap(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs pending work so the picked date reaches the field before the next step reads or
        // submits it.
        AppTestSupport.idle();
    }

    /** Taps a row of the popup list the field opened. */
    private static void pickFromPopup(View field, String text) {
        tap(field);
        // The popup the field just opened is the latest one the application recorded.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView l = firstIn(p.getContentView(), ListView.class);
        for (int i = 0; i < l.getCount(); i++) {
            // Builds each row's view from the adapter and compares its text exactly; a match is
            // tapped through the row actually on screen.
            if (((TextView) l.getAdapter().getView(i, null, l)).getText().toString().equals(text)) {
                tap(shownRow(l, i));
                return;
            }
        }
        // Fails the test when no row has the wanted text.
        throw new AssertionError("no entry " + text);
    }

    /** Each row of a list as the texts it shows, joined by " ", once the list has rows. */
    private static List<String> rows(Activity a, int listId) {
        ListView l = (ListView) a.findViewById(listId);
        // Waits until the adapter holds rows, so this never returns an empty list. Tests that
        // expect more rows wait on repeated calls.
        waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // For example, a row showing a date, a company and a cost gives "2026-04-20 平安保险
            // 4860.00".
            out.add(String.join(" ", texts(l.getAdapter().getView(i, null, l))));
        }
        return out;
    }

    /**
     * Depth first, a view's own text before its children's. TextView subclasses such as buttons
     * count as text, and other leaves add nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Waits for a screen's first load to end (its progress dialog gone). */
    private static void loaded() {
        // True only once a dialog exists and is no longer showing. With no dialog yet, the load
        // has not begun.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing();
        });
    }

    private static String car(String field) {
        // Reads what the screens saved for car 1001 straight from the store, as a string.
        return StubServer.store().vehicle("1001").get(field).getAsString();
    }

    @Test
    public void insuranceReminderSavedFromTheHomeTileShowsItsDaysOnTheHomeScreen() {
        MainActivity main = home();
        InsurenceActivity ins = tile(main, R.id.insurance_reminder_onclick_area);
        // Seeded values that the screen shows before its own load.
        assertEquals("平安保险", text(ins, R.id.btn_bxgs));
        assertEquals("2027-04-20", text(ins, R.id.btn_bxdqtime));
        // The popup needs the company list loaded before it has rows to pick.
        waitUntil(() -> InsurenceActivity.mInsureCompanies != null);
        loaded();

        pickFromPopup(ins.findViewById(R.id.btn_bxgs), "太平洋保险");
        pickDate(ins.findViewById(R.id.btn_bxdqtime), TODAY.plusDays(100));
        toastAfter("保险提醒设置成功！", () -> tap(ins, R.id.btn_bxtx_submit));
        assertTrue(ins.isFinishing());
        // Saving finishes the screen, and the home tile then counts the days to the new date: 100
        // days ahead shows "100".
        waitUntil(() -> "100".equals(text(main, R.id.carservice_insurance_reminder_val)));
        assertEquals("太平洋保险", car("insureCompanyName"));
    }

    @Test
    public void insuranceRecordsListWithTheirTotalAndAnAddedRecordJoinsThem() {
        // Opened straight from an intent carrying the car id, with no login.
        InsurenceActivity ins = startWith(InsurenceActivity.class, "mObjectId", "1001");
        waitUntil(() -> InsurenceActivity.mInsureCompanies != null);
        rightAction(ins);
        InsurenceRecordActivity list = start(nextStarted(ins));
        // One seeded record, so the total equals its cost.
        assertEquals(List.of("2026-04-20 平安保险 4860.00"), rows(list, R.id.lv_bx_record));
        assertEquals("4860.00", text(list, R.id.tv_bx_zzc));

        rightAction(list);
        // The list closes when it opens the add screen; a successful add starts a fresh list (see
        // after).
        assertTrue(list.isFinishing());
        InsurenceRecordAddActivity add = start(nextStarted(list));
        pickFromPopup(add.findViewById(R.id.btn_add_bxgs), "人保财险");
        type(add, R.id.et_bxmoney, "1200.5");
        // With no date picked, the add is refused as incomplete. A date tomorrow is then refused
        // as later than today, and one three days back is accepted.
        toastAfter("您还未填写必要信息", () -> rightAction(add));
        pickDate(add.findViewById(R.id.btn_add_bxtime), TODAY.plusDays(1));
        toastAfter("记录日期不能晚于当前日期", () -> rightAction(add));
        pickDate(add.findViewById(R.id.btn_add_bxtime), TODAY.minusDays(3));
        toastAfter("保险记录添加成功", () -> rightAction(add));

        InsurenceRecordActivity after = start(nextStarted(add));
        waitUntil(() -> rows(after, R.id.lv_bx_record).size() == 2);
        // The new record comes first, and 1200.5 shows with two decimals. The total is 4860.00 +
        // 1200.50 = 6060.50.
        assertEquals(TODAY.minusDays(3) + " 人保财险 1200.50", rows(after, R.id.lv_bx_record).get(0));
        assertEquals("6060.50", text(after, R.id.tv_bx_zzc));
    }

    @Test
    public void maintenanceReminderShowsTheLastServiceAndItsSavedDateReachesTheHomeScreen() {
        MainActivity main = home();
        MaintenanceActivity m = tile(main, R.id.maintain_reminder_onclick_area);
        // The last service's date, mileage and cost appear once the load ends; the mileage field
        // starts at 2000公里.
        waitUntil(() -> "2026-09-01".equals(text(m, R.id.tv_lasttime)));
        assertEquals("53250公里", text(m, R.id.tv_lastmileage));
        assertEquals("680元", text(m, R.id.tv_lastmoney));
        assertEquals("2000公里", text(m, R.id.btn_mileage));

        pickFromPopup(m.findViewById(R.id.btn_mileage), "5000公里");
        pickDate(m.findViewById(R.id.btn_nexttime), TODAY.plusDays(30));
        toastAfter("保养提醒设置成功！", () -> tap(m, R.id.btn_yes));
        assertTrue(m.isFinishing());
        // 30 days ahead shows "30" on the home tile.
        waitUntil(() -> "30".equals(text(main, R.id.carservice_maintain_reminder_val)));
        // The store keeps the number without the "公里" unit.
        assertEquals("5000", car("nextMaintainMileage"));
    }

    @Test
    public void maintenanceMileageTakenFromTheHomeScreenIsSavedWhole() {
        // the server has no remaining mileage of its own, so the home screen's value stays in the field
        StubServer.store().vehicle("1001").addProperty("nextMaintainMileage", "");
        // Extras carry the home screen's values; with the stored mileage blank, the field keeps
        // "5000".
        MaintenanceActivity m = startWith(MaintenanceActivity.class, "mObjectId", "1001",
                "mNextMaintainMileage", "5000", "mNextMaintainDate", TODAY.plusDays(20).toString());
        waitUntil(() -> "2026-09-01".equals(text(m, R.id.tv_lasttime)));
        toastAfter("保养提醒设置成功！", () -> tap(m, R.id.btn_yes));
        // Saved as the whole number, not cut short.
        assertEquals("5000", car("nextMaintainMileage"));
    }

    @Test
    public void reminderDatesBeforeTodayAndEmptyFieldsAreRefusedWithoutSaving() {
        MaintenanceActivity m = startWith(MaintenanceActivity.class, "mObjectId", "1001");
        waitUntil(() -> "2026-09-01".equals(text(m, R.id.tv_lasttime)));
        // A date before today is refused first. The mileage field holding only its unit then
        // counts as empty.
        pickDate(m.findViewById(R.id.btn_nexttime), TODAY.minusDays(1));
        toastAfter("提醒日期不能早于当前日期", () -> tap(m, R.id.btn_yes));
        type(m, R.id.btn_mileage, "公里");
        toastAfter("您还未填写必要信息", () -> tap(m, R.id.btn_yes));

        YearInspectActivity y = startWith(YearInspectActivity.class, "mObjectId", "1001");
        // With no date at all, the inspection reminder is refused as incomplete.
        toastAfter("您还未填写必要信息", () -> tap(y, R.id.btn_nj_submit));
        pickDate(y.findViewById(R.id.btn_njdqtime), TODAY.minusDays(1));
        toastAfter("提醒日期不能早于当前日期", () -> tap(y, R.id.btn_nj_submit));
        // A date with slashes is not taken as a date, so the field counts as missing.
        YearInspectActivity slashed = startWith(YearInspectActivity.class, "mObjectId", "1001", "mNextInspectDate", "2027/05/01");
        toastAfter("您还未填写必要信息", () -> tap(slashed, R.id.btn_nj_submit));

        InsurenceActivity ins = startWith(InsurenceActivity.class, "mObjectId", "1001");
        waitUntil(() -> InsurenceActivity.mInsureCompanies != null);
        loaded();
        // Today's date with no company chosen is refused as incomplete. After a company is picked,
        // yesterday is refused as past.
        pickDate(ins.findViewById(R.id.btn_bxdqtime), TODAY);
        toastAfter("您还未填写必要信息", () -> tap(ins, R.id.btn_bxtx_submit));
        pickFromPopup(ins.findViewById(R.id.btn_bxgs), "人保财险");
        pickDate(ins.findViewById(R.id.btn_bxdqtime), TODAY.minusDays(1));
        toastAfter("提醒日期不能早于当前日期", () -> tap(ins, R.id.btn_bxtx_submit));

        // None of the screens finished, and each stored date is still the seed's, so no refusal
        // saved anything.
        assertFalse(m.isFinishing() || y.isFinishing() || slashed.isFinishing() || ins.isFinishing());
        assertEquals("2027-03-01", car("nextMaintainDate"));
        assertEquals("2027-05-01", car("nextInspectDate"));
        assertEquals("2027-04-20", car("nextInsureDate"));
    }

    @Test
    public void maintenanceRecordsTotalTheirCostsAndAnAddNeedsAtLeastOneItem() {
        MaintenanceActivity m = startWith(MaintenanceActivity.class, "mObjectId", "1001");
        rightAction(m);
        MaintenanceRecordActivity list = start(nextStarted(m));
        // Two seeded rows, newest first; the total is 680 + 450 = 1130.
        assertEquals(List.of("2026-09-01 53250 680.00", "2026-03-12 48100 450.00"), rows(list, R.id.lv_by_record));
        assertEquals("1130.00", text(list, R.id.tv_total_expenditure));

        rightAction(list);
        MaintenanceRecordAddActivity add = start(nextStarted(list));
        type(add, R.id.et_bymileage, "56000");
        type(add, R.id.et_bymoney, "300");
        // Mileage and cost without a date are refused; with a date but no item chosen, the add is
        // still refused.
        toastAfter("您还未填写必要信息", () -> rightAction(add));
        pickDate(add.findViewById(R.id.et_bytime), TODAY);
        toastAfter("至少选择一个保养项目", () -> rightAction(add));
        ViewGroup items = (ViewGroup) add.findViewById(R.id.ll_tjjl_byxm);
        // Taps the first and third items, which the store holds as "1,3" (see below).
        tap(items.getChildAt(0));
        tap(items.getChildAt(2));
        toastAfter("保养记录添加成功", () -> rightAction(add));

        MaintenanceRecordActivity after = start(nextStarted(add));
        waitUntil(() -> rows(after, R.id.lv_by_record).size() == 3);
        assertEquals(TODAY + " 56000 300.00", rows(after, R.id.lv_by_record).get(0));
        // Today's record leads, and the total is 1130 + 300 = 1430.
        assertEquals("1430.00", text(after, R.id.tv_total_expenditure));
        assertEquals("1,3", StubServer.store().find("maintenanceRecords", "date", TODAY.toString()).get("items").getAsString());
    }

    @Test
    public void inspectionReminderReachesTheHomeScreenAndAnAddedRecordJoinsTheList() {
        MainActivity main = home();
        YearInspectActivity y = tile(main, R.id.yearinspect_reminder_onclick_area);
        // The seeded inspection date shows before any change.
        assertEquals("2027-05-01", text(y, R.id.btn_njdqtime));
        pickDate(y.findViewById(R.id.btn_njdqtime), TODAY.plusDays(60));
        toastAfter("年检提醒设置成功！", () -> tap(y, R.id.btn_nj_submit));
        assertTrue(y.isFinishing());
        // 60 days ahead shows "60" on the home tile.
        waitUntil(() -> "60".equals(text(main, R.id.carservice_yearinspect_reminder_val)));

        YearInspectActivity again = startWith(YearInspectActivity.class, "mObjectId", "1001");
        rightAction(again);
        YearInspectRecordActivity list = start(nextStarted(again));
        // One seeded 300.00 record. After the add, the total is 300 + 280 = 580.
        assertEquals(List.of("2026-05-01 300.00"), rows(list, R.id.lv_nj_record));
        rightAction(list);
        YearInspectAddActivity add = start(nextStarted(list));
        type(add, R.id.et_njmoney, "280");
        pickDate(add.findViewById(R.id.et_njtime), TODAY.plusDays(2));
        // A date two days ahead is refused; yesterday is accepted.
        toastAfter("记录日期不能晚于当前日期", () -> rightAction(add));
        pickDate(add.findViewById(R.id.et_njtime), TODAY.minusDays(1));
        toastAfter("年检记录添加成功", () -> rightAction(add));
        YearInspectRecordActivity after = start(nextStarted(add));
        waitUntil(() -> rows(after, R.id.lv_nj_record).size() == 2);
        assertEquals("580.00", text(after, R.id.tv_njfy_zzc));
    }

    @Test
    public void violationQueryFromTheHomeTileListsTheCarsViolations() {
        MainActivity main = home();
        ViolationQueryActivity q = tile(main, R.id.insurance_violation_onclick_area);
        // The plate is split into its province character and the rest, and the frame number comes
        // from car 1001.
        assertEquals("粤", text(q, R.id.tv_add_car_belong_key));
        assertEquals("B12345", text(q, R.id.add_car_num_et));
        assertEquals("LFV2A21K0E3000101", text(q, R.id.car_frame_num_et));

        tap(q, R.id.btn_check);
        Intent next = nextStarted(q);
        // Checks the intent's target before starting the result screen.
        assertEquals(ViolationQueryResultActivity.class.getName(), next.getComponent().getClassName());
        ViolationQueryResultActivity result = start(next);
        List<String> rows = rows(result, R.id.lv_wzcx);
        // Two rows are shown, and the first carries the place and reason texts.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("违章地点:深南大道与彩田路交叉口"));
        assertTrue(rows.get(0).contains("违章原因:机动车违反禁止标线指示的"));
    }

    @Test
    public void violationQueryChecksThePlateAndFieldsAndOpensTheAgreement() {
        // Only the stored login matters; the intent it returns is not started.
        login();
        // Car 1002 with empty frame and engine numbers, so each check below hits its own
        // empty-field message.
        ViolationQueryActivity q = startWith(ViolationQueryActivity.class, "mObjectId", "1002",
                "mCarPlateCode", "粤B67890", "mCarFrameCode", "", "mCarEngineCode", "");
        View check = q.findViewById(R.id.btn_check);
        // Five characters after the province are refused as an invalid plate; six pass on to the
        // frame-number check.
        type(q, R.id.add_car_num_et, "B6789");
        toastAfter("车牌号码不合法，请重新输入", () -> tap(check));
        type(q, R.id.add_car_num_et, "B67890");
        toastAfter("车架号不能为空", () -> tap(check));
        type(q, R.id.car_frame_num_et, "LFV000");
        toastAfter("发动机号不能为空", () -> tap(check));
        // None of the refused checks started a screen.
        assertNull(shadowOf(q).getNextStartedActivity());

        TextView agreement = (TextView) q.findViewById(R.id.cb_yhxy);
        // The text is cast to Spanned to reach the link span set inside it.
        android.text.Spanned s = (android.text.Spanned) agreement.getText();
        // the agreement is a link inside the box's text, not at the box's centre where the tap helper taps
        s.getSpans(0, s.length(), android.text.style.ClickableSpan.class)[0].onClick(agreement);
        // Consumes the agreement intent, so after the check tap the next started intent is the
        // result screen.
        assertEquals(UseAgreementActivity.class.getName(), nextStarted(q).getComponent().getClassName());

        type(q, R.id.car_eng_num_et, "ENG001");
        tap(check);
        ViolationQueryResultActivity result = start(nextStarted(q));
        // For car 1002 the result screen shows its no-violations message once the query ends.
        waitUntil(() -> result.findViewById(R.id.tv_nowz).getVisibility() == View.VISIBLE);
        assertEquals("您的车暂无违章记录", text(result, R.id.tv_nowz));
    }

    @Test
    public void pullingARecordListDownReloadsItFromTheServer() {
        InsurenceRecordActivity list = startWith(InsurenceRecordActivity.class, "mObjectId", "1001");
        // One seeded insurance record for car 1001.
        assertEquals(1, rows(list, R.id.lv_bx_record).size());
        View pull = list.findViewById(R.id.bx_refreshable_view);
        // The pull view is the list's direct parent, so the drag is sent to it.
        assertEquals(pull, list.findViewById(R.id.lv_bx_record).getParent());

        // a refresh that reaches no server ends, so the next pull reloads
        String server = Network.PATH2;
        // Points requests at a path under the same base that the server does not serve, and
        // restores the path once the error shows.
        Network.PATH2 = Network.BASE + "gone/";
        pullDown(pull);
        waitUntil(() -> list.findViewById(R.id.tv_bx_rec_errmsg).getVisibility() == View.VISIBLE);
        Network.PATH2 = server;
        // The failed refresh shows this message in the error view.
        assertEquals("服务器请求失败", text(list, R.id.tv_bx_rec_errmsg));

        // Added straight to the store, not through the app, so only a reload can show it.
        JsonObject added = new JsonObject();
        added.addProperty("id", 99);
        added.addProperty("objectId", "1001");
        added.addProperty("date", "2025-04-20");
        added.addProperty("company", "人保财险");
        added.addProperty("cost", "4500");
        StubServer.store().list("insureRecords").add(added);
        pullDown(pull);
        waitUntil(() -> rows(list, R.id.lv_bx_record).size() == 2);
        // 4860 + 4500 = 9360 once the reload brings both records.
        assertEquals("9360.00", text(list, R.id.tv_bx_zzc));
        // After the reload, the footer saying there are no more records appears.
        waitUntil(() -> list.findViewById(R.id.tv_bx_nomore).getVisibility() == View.VISIBLE);
    }

    /** Drags the pull view down past its header and lets go. */
    private static void pullDown(View pull) {
        // Every event shares down time t, and event times step by 50 ms. x stays at 50 while y
        // goes 20, 200, then 80% of the height, held for one more move before release; a height of
        // 1000 gives 20, 200, 800, 800.
        long t = android.os.SystemClock.uptimeMillis();
        float end = pull.getHeight() * 0.8f;
        float[] ys = {20, 200, end, end};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 50, actions[k], 50, ys[k], 0));
        }
    }
}
