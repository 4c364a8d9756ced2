/*
 * Tests adding, updating, listing and deleting vehicles through the car-management screens under
 * Robolectric, changing StubServer's JSON store directly to set up cases. Tests that change shared
 * data record what they touched: the mobiles of accounts they created, a deep copy of car 1001,
 * and a copy of the device list. After each test, restore() puts those back, so the order of tests
 * doesn't matter. Forms that receive CLEAR_TOP intents are built with an ActivityController so
 * returned intents can be delivered through onNewIntent. Scan results are handed back with
 * receiveResult. Helpers walk view trees to find row texts, dialog texts and buttons.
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
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privilin.posonline4s.baidu.R;

import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.ui.CarManAddCarActivity;
import net.prilalio.posonline4s.ui.CarManManualInputIMEIActivity;
import net.prilalio.posonline4s.ui.CarManUpdateInfoActivity;
import net.prilalio.posonline4s.ui.CarManagementActivity;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.QRCodeCaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding a car (plate, brand / series / type, device by QR or IMEI) and updating it. */
@RunWith(RobolectricTestRunner.class)
public class CarManJobsTest {
    /**
     * An IMEI the tests expect to be known and unbound, so verification accepts it.
     */
    private static final String FREE_IMEI = "860000000000104";
    /**
     * Static, so it keeps counting across tests and each created account gets a distinct mobile,
     * userId, token and holdId.
     */
    private static int accounts;
    /**
     * JUnit builds a new instance per test, so this list starts empty for each one and holds only
     * that test's accounts.
     */
    private final List<String> ownMobiles = new ArrayList<>();
    /**
     * Stays null unless the test took a copy, so restore() only puts back what a test said it
     * would change.
     */
    private JsonObject savedCar;
    private JsonArray savedDevices;

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Puts the server back as the seed had it: drops this test's accounts and their cars, restores car 1001 and the devices. */
    @After
    public void restore() {
        JsonArray acc = StubServer.store().list("accounts");
        for (String mobile : ownMobiles) {
            JsonObject a = StubServer.store().account(mobile);
            // Removes every vehicle in the account's objectIds, including cars the app added or
            // the test attached during the test.
            for (JsonElement id : a.getAsJsonArray("objectIds")) {
                StubServer.store().list("vehicles").remove(StubServer.store().vehicle(id.getAsString()));
            }
            acc.remove(a);
        }
        if (savedCar != null) {
            JsonArray cars = StubServer.store().list("vehicles");
            // The slot is found by reference, so the copy taken before the test replaces exactly
            // the element the store holds for 1001.
            cars.set(indexOf(cars, StubServer.store().vehicle("1001")), savedCar);
        }
        if (savedDevices != null) {
            // Adding under an existing member name replaces the whole devices array with the saved
            // one.
            StubServer.store().data.add("devices", savedDevices);
        }
    }

    private static int indexOf(JsonArray a, JsonObject o) {
        for (int i = 0; i < a.size(); i++) {
            // Compares with == rather than equals, so only the very same JsonObject instance
            // matches.
            if (a.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    /** A new account of this test's own with no vehicle (as registration leaves it); returns its mobile. */
    private String newAccountWithoutCar() {
        // Copies an existing account so the other fields carry over, then overwrites the identity
        // fields. Worked example: the first call gives n = 1, mobile "13900007001", userId "701",
        // token "tk-carman-1" and holdId 71.
        JsonObject a = StubServer.store().account("13800000002").deepCopy();
        int n = ++accounts;
        String mobile = "1390000" + (7000 + n);
        a.addProperty("userId", String.valueOf(700 + n));
        a.addProperty("mobile", mobile);
        a.addProperty("token", "tk-carman-" + n);
        a.addProperty("holdId", 70 + n);
        StubServer.store().list("accounts").add(a);
        // Recorded so restore() removes this account and its vehicles after the test.
        ownMobiles.add(mobile);
        return mobile;
    }

    private static Intent login(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        tap(login, R.id.login_btn);
        // Returned unstarted, so tests can check which screen login chose before building it.
        return nextStarted(login);
    }

    /** The activity started by a click, built by its controller (for onNewIntent / results). */
    private static <T extends Activity> ActivityController<T> build(Class<T> c, Intent intent) {
        // The controller is returned rather than the activity, so tests can later pause it,
        // deliver a new intent and resume it.
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Taps the row showing the text, once the list shows it (scrolled to it first, as a finger would). */
    private static void tapRow(Activity a, int listId, String text) {
        // The id may name a container, so firstIn finds the ListView inside it; rows are only
        // searched once the adapter has items.
        ListView l = firstIn(a.findViewById(listId), ListView.class);
        waitUntil(() -> l.getAdapter() != null && l.getCount() > 0);
        for (int i = 0; i < l.getCount(); i++) {
            // Each position's texts are read from a fresh view built by the adapter, so rows not
            // on screen are found too; the tap then goes to the displayed row.
            if (viewTexts(l.getAdapter().getView(i, null, l)).contains(text)) {
                tap(shownRow(l, i));
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row " + text);
    }

    private static List<String> viewTexts(View v) {
        List<String> out = new ArrayList<>();
        // TextView subclasses such as Button and EditText are included, so their texts count too.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(viewTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Brand → series → type pickers, from the form's row to the intent that brings the choice back. */
    private static Intent pickType(Activity form, String brand, String series, String type) {
        // Each picker is started from the intent the previous screen recorded: the form opens
        // brands, brands open series, series open types.
        tap(form, R.id.add_car_type_name_rl);
        Activity brands = start(shadowOf(form).getNextStartedActivity());
        tapRow(brands, R.id.car_type_list, brand);
        Activity seriesPicker = start(shadowOf(brands).getNextStartedActivity());
        tapRow(seriesPicker, R.id.lv_list, series);
        Activity types = start(shadowOf(seriesPicker).getNextStartedActivity());
        tapRow(types, R.id.lv_list, type);
        Intent back = shadowOf(types).getNextStartedActivity();
        // Masks the flags so the check passes whatever other flags are set, as long as CLEAR_TOP
        // is among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return back;
    }

    /** Hands an intent to a running singleTask screen as Android does (pause, onNewIntent, resume). */
    private static void deliver(ActivityController<?> ctl, Intent intent) {
        // Pause, new intent, then resume mirrors the order Android uses for an activity already on
        // top.
        ctl.pause();
        ctl.newIntent(intent);
        ctl.resume();
    }

    /** The device row → scan screen; the scanned text comes back under "result". */
    private static void scan(Activity form, String code) {
        tap(form, R.id.add_car_bind_device_ll);
        Intent scanIntent = shadowOf(form).getNextStartedActivity();
        QRCodeCaptureActivity qr = start(scanIntent);
        ((EditText) qr.findViewById(R.id.qrcode_capture_text)).setText(code);
        tap(qr, R.id.qrcode_capture_ok);
        // The capture screen must finish itself after OK; its result code and data are then handed
        // to the form under the same request intent.
        assertTrue(qr.isFinishing());
        shadowOf(form).receiveResult(scanIntent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    private static void choosePrefix(Activity form, String prefix) {
        tap(form, R.id.tv_add_car_belong_key);
        Dialog d = ShadowDialog.getLatestDialog();
        // The prefix dialog is built from buttons, so its decor view is searched for one whose
        // text equals the prefix exactly.
        for (View b : buttons(d.getWindow().getDecorView())) {
            if (((Button) b).getText().toString().equals(prefix)) {
                tap(b);
                return;
            }
        }
        throw new AssertionError("no prefix " + prefix);
    }

    private static List<View> buttons(View v) {
        List<View> out = new ArrayList<>();
        if (v instanceof Button) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or it was dismissed; texts are joined with "|" so contains
        // checks can match any piece.
        return d == null || !d.isShowing() ? null : String.join("|", viewTexts(d.getWindow().getDecorView()));
    }

    @Test
    public void addACarAfterLoginWithNoVehicleLeadsToTheHomeOfThatCar() {
        String mobile = newAccountWithoutCar();
        Intent next = login(mobile, "654321");
        // An account with no vehicle is routed from login straight to the add-car form rather than
        // to home.
        assertEquals(CarManAddCarActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CarManAddCarActivity> ctl = build(CarManAddCarActivity.class, next);
        CarManAddCarActivity form = ctl.get();

        deliver(ctl, pickType(form, "大众", "速腾", "1.6L 手动时尚型"));
        assertEquals("大众 - 速腾", text(form, R.id.tv_car_brand_seriers));
        assertEquals("1.6L 手动时尚型", text(form, R.id.tv_car_type));
        // The type text only shows after a type has been picked.
        assertTrue(form.findViewById(R.id.tv_car_type).isShown());

        scan(form, FREE_IMEI);
        // The IMEI field fills only after the form has verified the scanned code, so an empty
        // field means it was refused.
        waitUntil(() -> FREE_IMEI.equals(text(form, R.id.tv_device_qrcode)));
        choosePrefix(form, "粤");
        type(form, R.id.add_car_num_et, "B77777");
        toastAfter("添加成功!", () -> tap(form, R.id.btn_finish));

        Intent home = nextStarted(form);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = start(home);
        // The new car's plate is the prefix followed by the typed number.
        waitUntil(() -> AppTestSupport.texts(main).contains("粤B77777"));
        assertTrue(AppTestSupport.texts(main).contains("1.6L 手动时尚型"));
    }

    @Test
    public void deviceVerificationRefusesUnknownAndBoundImeisAndKeepsTheFieldEmpty() {
        login(newAccountWithoutCar(), "654321");
        Intent fromLogin = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManAddCarActivity.class)
                .putExtra("isFromLogin", true);
        ActivityController<CarManAddCarActivity> ctl = build(CarManAddCarActivity.class, fromLogin);
        CarManAddCarActivity form = ctl.get();

        // An IMEI the server doesn't know gets a dialog, and the field stays empty.
        scan(form, "869999999999999");
        waitUntil(() -> dialogText() != null && dialogText().contains("设备不存在"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("", text(form, R.id.tv_device_qrcode));

        // the scan screen's manual entry hands the IMEI back to the form (CLEAR_TOP), which verifies it again
        tap(form, R.id.add_car_bind_device_ll);
        QRCodeCaptureActivity qr = start(shadowOf(form).getNextStartedActivity());
        tap(qr, R.id.qrcode_capture_manual);
        CarManManualInputIMEIActivity manual = start(nextStarted(qr));
        // Submitting the manual entry empty only toasts and leaves the screen open.
        toastAfter("请填写设备IEMI号码！", () -> tap(manual, R.id.btn_finish));
        type(manual, R.id.device_imei_et, "860000000000101");
        tap(manual, R.id.btn_finish);
        Intent back = shadowOf(manual).getNextStartedActivity();
        assertEquals(CarManAddCarActivity.class.getName(), back.getComponent().getClassName());
        // The form receives the IMEI through onNewIntent on the existing controller, which runs
        // verification again.
        deliver(ctl, back);
        // This IMEI belongs to another car, so verification refuses it with a dialog.
        waitUntil(() -> dialogText() != null && dialogText().contains("设备已被绑定"));
        assertEquals("", text(form, R.id.tv_device_qrcode));

        // nothing is submitted without a verified device
        deliver(ctl, pickType(form, "本田", "雅阁", "2.0L 舒适版"));
        type(form, R.id.add_car_num_et, "A12345");
        // Brand, type and plate are set, so the missing verified device is the only remaining
        // check.
        toastAfter("请填写设备IMEI号码!", () -> tap(form, R.id.btn_finish));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void formChecksComeInOrderAndLeavingWithoutACarAsksFirst() {
        login(newAccountWithoutCar(), "654321");
        Intent fromLogin = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManAddCarActivity.class)
                .putExtra("isFromLogin", true);
        ActivityController<CarManAddCarActivity> ctl = build(CarManAddCarActivity.class, fromLogin);
        CarManAddCarActivity form = ctl.get();
        View finish = form.findViewById(R.id.btn_finish);

        type(form, R.id.add_car_num_et, "B12345");
        // The brand check comes before the plate check, so a filled plate alone still fails on the
        // brand.
        toastAfter("请选择汽车品牌!", () -> tap(finish));
        deliver(ctl, pickType(form, "丰田", "卡罗拉", "1.6L 自动GL"));
        // A single space counts as no plate.
        type(form, R.id.add_car_num_et, " ");
        toastAfter("请填写车牌号码!", () -> tap(finish));
        type(form, R.id.add_car_num_et, "B12345");
        scan(form, "860000000000105");
        waitUntil(() -> "860000000000105".equals(text(form, R.id.tv_device_qrcode)));
        type(form, R.id.add_car_framecode_et, "12345");
        // A frame number of 5 characters is refused and 6 passes, so the engine number is checked
        // next.
        toastAfter("车架号码长度不够，请重新输入!", () -> tap(finish));
        type(form, R.id.add_car_framecode_et, "123456");
        type(form, R.id.add_car_engcode_et, "E1");
        toastAfter("发动机号码长度不够，请重新输入!", () -> tap(finish));
        assertNull(shadowOf(form).getNextStartedActivity());

        // Leaving with no car added asks for confirmation instead of finishing the screen.
        form.onBackPressed();
        assertTrue(dialogText().contains("您还没有添加车辆，无法正常使用各功能，确定要退出吗?"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void updateTheCarFromTheHomeLogoShowsOnTheHomeScreen() {
        // Snapshot taken before the update so restore() can put car 1001 back.
        savedCar = StubServer.store().vehicle("1001").deepCopy();
        MainActivity main = start(login(AppTestSupport.MOBILE, AppTestSupport.PASSWORD));
        waitUntil(() -> AppTestSupport.texts(main).contains("粤B12345"));
        // On home, the car logo opens the update form for the current car.
        tap(main, R.id.car_logo);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarManUpdateInfoActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CarManUpdateInfoActivity> ctl = build(CarManUpdateInfoActivity.class, next);
        CarManUpdateInfoActivity form = ctl.get();

        // The form loads the car asynchronously, and the plate is shown split into a prefix and a
        // number.
        waitUntil(() -> "B12345".equals(text(form, R.id.add_car_num_et)));
        assertEquals("粤", text(form, R.id.tv_add_car_belong_key));
        assertEquals("大众 - 速腾", text(form, R.id.tv_car_brand_seriers));
        assertEquals("860000000000101", text(form, R.id.tv_device_qrcode));

        deliver(ctl, pickType(form, "大众", "帕萨特", "1.8T 尊荣版"));
        assertEquals("大众 - 帕萨特", text(form, R.id.tv_car_brand_seriers));
        type(form, R.id.add_car_num_et, "B88888");
        toastAfter("修改成功!", () -> tap(form, R.id.btn_finish));
        // A successful update finishes the form.
        assertTrue(form.isFinishing());

        // the update broadcast makes the home screen reload the stored car
        waitUntil(() -> AppTestSupport.texts(main).contains("粤B88888"));
        assertTrue(AppTestSupport.texts(main).contains("1.8T 尊荣版"));
    }

    @Test
    public void updateRefusesABuyDateAfterTodayAndShortNumbers() {
        savedCar = StubServer.store().vehicle("1001").deepCopy();
        login(AppTestSupport.MOBILE, AppTestSupport.PASSWORD);
        CarManUpdateInfoActivity form = build(CarManUpdateInfoActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManUpdateInfoActivity.class)).get();
        waitUntil(() -> "B12345".equals(text(form, R.id.add_car_num_et)));
        View finish = form.findViewById(R.id.btn_finish);

        ((TextView) form.findViewById(R.id.tv_car_brought_date)).setText(java.time.LocalDate.now().plusDays(1).toString());
        toastAfter("购买时间不能晚于当前日期，请重新输入!", () -> tap(finish));
        ((TextView) form.findViewById(R.id.tv_car_brought_date)).setText(java.time.LocalDate.now().toString());
        type(form, R.id.add_car_engcode_et, "EA21");
        toastAfter("发动机号码长度不够，请重新输入!", () -> tap(finish));
        assertFalse(form.isFinishing());
        // The store still holds the old plate, so nothing was saved.
        assertEquals("粤B12345", StubServer.store().vehicle("1001").get("name").getAsString());
    }

    @Test
    public void carManagementListsTheAccountsCarsAndATapOpensThatCarForUpdate() {
        login(AppTestSupport.MOBILE, AppTestSupport.PASSWORD);
        Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManagementActivity.class));
        ListView l = (ListView) list.findViewById(R.id.car_management_list);
        // More than one item means rows beyond the footer have arrived, since the footer is
        // counted by the adapter.
        waitUntil(() -> l.getAdapter().getCount() > 1);
        // The footer is subtracted, leaving the three cars of this account.
        assertEquals(3, l.getAdapter().getCount() - l.getFooterViewsCount());
        View row = shownRow(l, 1);
        assertTrue(viewTexts(row).contains("设备IMEI: 860000000000102"));

        tap(row);
        CarManUpdateInfoActivity form = start(shadowOf(list).getNextStartedActivity());
        // The row's first text is the full plate; the form's number field drops the one-character
        // prefix, hence substring(1).
        assertEquals(viewTexts(row).get(0).substring(1), text(form, R.id.add_car_num_et));
    }

    @Test
    public void changingTheDeviceRefusesABoundOneShowsTheNewOneAndFreesTheOld() {
        savedCar = StubServer.store().vehicle("1001").deepCopy();
        savedDevices = StubServer.store().list("devices").deepCopy();
        login(AppTestSupport.MOBILE, AppTestSupport.PASSWORD);
        Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManagementActivity.class));
        ListView l = (ListView) list.findViewById(R.id.car_management_list);
        waitUntil(() -> l.getAdapter().getCount() > 1);
        tap(shownRow(l, 0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        CarManUpdateInfoActivity form = start(edit);

        // This IMEI is bound to another car; it is refused when the form is submitted, not when it
        // is scanned.
        scan(form, "860000000000102");
        toastAfter("设备已被绑定", () -> tap(form, R.id.btn_finish));
        scan(form, FREE_IMEI);
        toastAfter("修改成功!", () -> tap(form, R.id.btn_finish));
        // Handing the form's result to the list is what makes it reload and show the new IMEI.
        shadowOf(list).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitUntil(() -> viewTexts(shownRow(l, 0)).contains("设备IMEI: " + FREE_IMEI));

        // the code the change freed can be bound again
        tap(shownRow(l, 0));
        Intent again = shadowOf(list).getNextStartedActivity();
        CarManUpdateInfoActivity back = start(again);
        scan(back, "860000000000101");
        toastAfter("修改成功!", () -> tap(back, R.id.btn_finish));
        shadowOf(list).receiveResult(again, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        waitUntil(() -> viewTexts(shownRow(l, 0)).contains("设备IMEI: 860000000000101"));
    }

    @Test
    public void longPressDeletesACarAfterConfirmingAndTheListShowsItGone() {
        String mobile = newAccountWithoutCar();
        // A copy of car 1003 under a new id and name is attached to this test's account, so the
        // delete only touches data restore() removes anyway.
        JsonObject car = StubServer.store().vehicle("1003").deepCopy();
        car.addProperty("objectId", "1903");
        car.addProperty("name", "粤B19030");
        StubServer.store().list("vehicles").add(car);
        StubServer.store().account(mobile).getAsJsonArray("objectIds").add("1903");
        login(mobile, "654321");

        Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CarManagementActivity.class));
        ListView l = (ListView) list.findViewById(R.id.car_management_list);
        waitUntil(() -> l.getAdapter().getCount() > 1);
        View row = shownRow(l, 0);
        // A long press asks for confirmation in a dialog naming the car's plate.
        AppTestSupport.longPress(row);
        assertTrue(dialogText().contains("确定要删除车辆“粤B19030”吗?"));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Runs the posted delete request and its callbacks before the toast is awaited.
        AppTestSupport.idle();
        waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> list.findViewById(R.id.car_management_empty).getVisibility() == View.VISIBLE);
        assertEquals("您还没有车辆，点击右上角添加", text(list, R.id.car_management_empty));
        // The vehicle is gone from the store, so the delete reached the server and not only the
        // list.
        assertNull(StubServer.store().vehicle("1903"));
    }
}
