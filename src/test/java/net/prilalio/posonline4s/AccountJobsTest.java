/*
 * Drives whole account and home-screen flows under Robolectric against the in-process StubServer,
 * and checks both what the screens show and what the server's store holds afterwards. Each test
 * moves between screens by reading the next started intent and starting it, and waits for
 * background work with waitUntil rather than fixed sleeps. The server and its store persist across
 * the class, so tests that change an account use one made by newAccount. Tests that change shared
 * entries restore them in finally blocks. Every read or write of the store happens inside a block
 * synchronized on it.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.start;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.baidu.mapapi.map.BaiduMap;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.ui.AboutActivity;
import net.prilalio.posonline4s.ui.CarManAddCarActivity;
import net.prilalio.posonline4s.ui.PushMsgDetailActivity;
import net.prilalio.posonline4s.ui.FindPwdActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.MessageReminderSwitchActivity;
import net.prilalio.posonline4s.ui.MessageSettingsActivity;
import net.prilalio.posonline4s.widget.SwitchButton;
import net.prilalio.posonline4s.ui.SetNewPwdActivity;
import net.prilalio.posonline4s.ui.SettingsActivity;
import net.prilalio.posonline4s.ui.UpdatePasswordActivity;
import net.prilalio.posonline4s.ui.LocationServiceActivity;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.RegisterActivity;
import net.prilalio.posonline4s.ui.SetUserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Account, home extras, side menu, settings and push. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Starts the server replacement once for the whole class, so its data carries over from test
     * to test.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        AppTestSupport.tap(a, id);
    }

    private static String toastAfter(Runnable action) {
        // Resetting first means the wait below only sees a toast raised by this action, not one
        // left over from earlier steps.
        ShadowToast.reset();
        action.run();
        // Only the latest toast is returned, so when the action raises several, the earlier ones
        // are not seen.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the SMS gateway of the server replacement sent to a phone. */
    private static String smsCode(String mobile) {
        // Returns the code recorded for this phone in verifyCodes, or null when the store finds
        // none.
        synchronized (StubServer.store()) {
            JsonObject c = StubServer.store().find("verifyCodes", "mobile", mobile);
            return c == null ? null : c.get("code").getAsString();
        }
    }

    private static LoginActivity typeAndLogin(String mobile, String password) {
        // setup() takes the activity through create, start and resume before the fields are filled
        // in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_username, mobile);
        type(login, R.id.input_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** A fresh account of its own on the server (so tests that change it don't touch the seed). */
    private static String newAccount(String mobile, String password, boolean withVehicles) {
        synchronized (StubServer.store()) {
            // Starts from a deep copy of one of two seeded accounts, so edits to the copy never
            // reach the seeded record.
            JsonObject a = StubServer.store().account(withVehicles ? MOBILE : "13800000002").deepCopy();
            // A fresh userId sets the copy apart from the seed, and the token and alias are
            // derived from it; for example, id 205 gives the token tk-205.
            int id = StubServer.store().nextId("accounts", "userId");
            a.addProperty("userId", String.valueOf(id));
            a.addProperty("mobile", mobile);
            a.addProperty("password", password);
            // The seed's pwdMd5 is removed, leaving the new password as the copy's only password
            // field.
            a.remove("pwdMd5");
            a.addProperty("token", "tk-" + id);
            a.addProperty("alias", "用户" + id);
            // Adding the copy to the accounts list is what makes it visible to later logins.
            StubServer.store().list("accounts").add(a);
        }
        return mobile;
    }

    /** Logs in through the login screen and opens the home screen it leads to. */
    private static MainActivity home(String mobile, String password) {
        // Login must lead straight to the home screen; next fails otherwise.
        MainActivity main = next(typeAndLogin(mobile, password), MainActivity.class);
        // Home counts as ready once the seeded vehicle's plate text appears.
        waitUntil(() -> texts(main).contains("粤B12345"));
        return main;
    }

    /** Opens the side menu with the user-centre button of the home action bar. */
    private static MainActivity openMenu(MainActivity main) {
        click(main, R.id.menu_btn_user_center);
        // The tap must open the sliding menu at once, with no waiting.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        return main;
    }

    /**
     * Collects texts depth first in the layout's child order, so the tests read index 0 as a
     * dialog's title and index 1 as its message.
     */
    private static java.util.List<String> dialogTexts(android.app.Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        // Buttons are TextViews too, so their labels end up in the list.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static AlertDialog dialog() {
        // The most recently built AlertDialog, or null if none has been built.
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = nextStarted(from);
        // Compares class names, so a wrong screen fails here with a clear message before it is
        // started.
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return start(i);
    }

    // ---- register, then profile, then add a car ------------------------------------------------

    @Test
    public void registerThenProfileThenAddCarAndTheNewAccountLogsIn() {
        // A number that is not in the seed, so registration creates the account.
        String mobile = "13911110001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.home_bn_regist);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_tel_num, mobile);
        // Requesting a code must confirm it with the toast that names the number.
        assertEquals(reg.getString(R.string.regist_num_result_success, mobile),
                toastAfter(() -> click(reg, R.id.rl_btn_get_verify_code)));
        // No real phone receives the SMS here, so the code is taken from what the server recorded.
        type(reg, R.id.et_verify_code, smsCode(mobile));
        type(reg, R.id.et_pwd, "abc123");
        click(reg, R.id.tv_btn_reg);
        SetUserInfoActivity info = next(reg, SetUserInfoActivity.class);
        type(info, R.id.et_nickname, "新司机");
        click(info, R.id.tv_btn_reg);
        // After the profile step the flow goes on to adding a car, and the stored alias must be
        // the nickname typed in.
        next(info, CarManAddCarActivity.class);
        synchronized (StubServer.store()) {
            assertEquals("新司机", StubServer.store().account(mobile).get("alias").getAsString());
        }

        // The new account has no vehicle, so a successful login ends on the toast asking to add
        // one rather than on home.
        assertEquals("您还没有车辆，请添加车辆!", toastAfter(() -> typeAndLogin(mobile, "abc123")));
    }

    // ---- reset a forgotten password ------------------------------------------------------------

    @Test
    public void resetPasswordBySmsAndTheNewOneIsTheOneThatWorks() {
        // An account without vehicles, so an accepted password ends on the no-vehicle toast; that
        // is how the test tells success from failure below.
        String mobile = newAccount("13911110002", "111111", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_pwd);
        FindPwdActivity find = next(login, FindPwdActivity.class);
        type(find, R.id.et_account, mobile);
        click(find, R.id.tv_btn_account_confirm);
        // The intent is taken before starting, so the toast can be reset in between; the reset
        // screen requests a code as it starts, and that toast is the one checked.
        Intent i = nextStarted(find);
        ShadowToast.reset();
        SetNewPwdActivity set = start(i);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(set.getString(R.string.regist_num_result_success, mobile), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_verify_code, smsCode(mobile));
        type(set, R.id.et_pwd, "222222");
        click(set, R.id.tv_btn_confirm);
        // Confirming the new password sends the user back to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());

        // The old password is refused, and the new one gets past the password check.
        assertEquals("用户名或密码错误", toastAfter(() -> typeAndLogin(mobile, "111111")));
        assertEquals("您还没有车辆，请添加车辆!", toastAfter(() -> typeAndLogin(mobile, "222222")));
    }

    // ---- log out ------------------------------------------------------------------------------

    @Test
    public void logOutFromSettingsLeadsToLoginTillTheUserLogsInAgain() {
        // Uses the seeded account, because the test ends by logging it back in and so leaves it as
        // it was.
        MainActivity main = openMenu(home(MOBILE, PASSWORD));
        click(main, R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        // The logout row names the signed-in account.
        assertTrue(texts(settings).contains("注销登陆(账号:" + MOBILE + ")"));
        click(settings, R.id.btn_logout);
        // Logout only happens once the confirmation dialog is accepted.
        AppTestSupport.tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        LoginActivity login = next(settings, LoginActivity.class);
        // The login screen opened after logout has an empty password field.
        assertEquals("", AppTestSupport.text(login, R.id.input_password));
        // Two cold starts in a row must both land on login, which shows the logged-out state is
        // kept rather than used up by the first start.
        for (int start = 0; start < 2; start++) {
            assertEquals(LoginActivity.class.getName(), startNext());
        }
        home(MOBILE, PASSWORD);
        // After logging in again, a cold start skips login and goes straight to home.
        assertEquals(MainActivity.class.getName(), startNext());
    }

    /** Starts the program again; returns the screen that the start leads to. */
    private static String startNext() {
        // Builds the splash screen anew and returns the class name of the first screen it starts.
        Activity splash = Robolectric.buildActivity(net.prilalio.posonline4s.ui.SplashActivity.class).setup().get();
        return nextStarted(splash).getComponent().getClassName();
    }

    // ---- change password ----------------------------------------------------------------------

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        // A copy with vehicles, so home opens and the seeded password stays untouched.
        String mobile = newAccount("13911110004", "444444", true);
        MainActivity main = openMenu(home(mobile, "444444"));
        click(main, R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, R.id.rl_change_pwd);
        UpdatePasswordActivity upd = next(settings, UpdatePasswordActivity.class);
        type(upd, R.id.et_yumima, "444444");
        // The new password contains + and &, and logging in with it later shows that it was stored
        // exactly as typed.
        type(upd, R.id.et_xmima, "Pw+2026&");
        type(upd, R.id.et_cfxmima, "Pw+2026&");
        assertEquals("修改成功，请重新登录", toastAfter(() -> click(upd, R.id.btn_submit)));
        // A successful change sends the user back to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(upd).getComponent().getClassName());

        assertEquals("用户名或密码错误", toastAfter(() -> typeAndLogin(mobile, "444444")));
        home(mobile, "Pw+2026&");
    }

    // ---- app settings ------------------------------------------------------------------------

    @Test
    public void settingsPickIntervalAndRowsAndSaveSatelliteOnLeaving() {
        MainActivity main = openMenu(home(MOBILE, PASSWORD));
        click(main, R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, R.id.rl_map_refresh_interval);
        // The choices are the children of the parent of tv_last_info in the latest dialog; tapping
        // child 4 must select 60 seconds.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tv_last_info).getParent();
        AppTestSupport.tap(picker.getChildAt(4));
        assertTrue(texts(settings).contains("60秒"));
        click(settings, R.id.rl_list_item_count);
        picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tv_last_info).getParent();
        // Child 2 of the row-count picker must select 20 rows.
        AppTestSupport.tap(picker.getChildAt(2));
        assertTrue(texts(settings).contains("20行"));
        // Turns the satellite switch on; the satellite choice is only checked in the preferences
        // after the screen is left.
        click(settings, R.id.sb_map_satellite);
        assertEquals("暂不可用！", toastAfter(() -> click(settings, R.id.rl_clear_cache)));
        // Leaving the screen is what the preference checks below depend on.
        settings.onBackPressed();
        SettingsPref prefs = SettingsPref.getInstance();
        assertEquals(60, prefs.getRefreshTimeInterval());
        assertEquals(20, prefs.getPageSize());
        assertTrue(prefs.isMapSatellite());

        // A fresh login must open the map in satellite mode, which shows the saved choice is
        // applied.
        MainActivity again = home(MOBILE, PASSWORD);
        click(again, R.id.ll_loc_service_into);
        LocationServiceActivity map = next(again, LocationServiceActivity.class);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, VehicleJobsTest.baiduMap(map, R.id.bmapView).getMapType());

        // another user of this phone keeps his own settings
        home(newAccount("13911110011", "111111", true), "111111");
        // The 20 rows chosen above must not carry over; this new account reads 10.
        assertEquals(10, SettingsPref.getInstance().getPageSize());
    }

    // ---- nickname and avatar --------------------------------------------------------------------

    @Test
    public void newNicknameAndAvatarFromTheAlbumAreStoredAndShownInTheMenu() throws Exception {
        // Uses its own account, since the test changes the alias and the photo.
        String mobile = newAccount("13911110005", "555555", true);
        MainActivity main = openMenu(home(mobile, "555555"));
        // The menu must first show the account's current alias, read from the store.
        waitUntil(() -> texts(main).contains(alias(mobile)));
        click(main, R.id.avatar);
        SetUserInfoActivity info = next(main, SetUserInfoActivity.class);
        assertEquals(alias(mobile), ((EditText) info.findViewById(R.id.et_nickname)).getText().toString());
        click(info, R.id.avatar);
        // The photo source picker is a PopupWindow, found through the application's shadow.
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTestSupport.tap(picker.getContentView().findViewById(R.id.tv_from_local_album));
        // Runs queued main-thread work for up to 2 seconds of looper time before the album request
        // is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());

        // A real 64 by 64 PNG file, so the crop screen has an actual image to open.
        java.io.File png = java.io.File.createTempFile("avatar", ".png");
        android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
        // Delivers the file as if the user had picked it from the album; the app must then open
        // the crop screen.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        Activity crop = next(info, net.prilalio.posonline4s.ui.AvatarCropActivity.class);
        click(crop, R.id.btn_done);
        // Lets the crop result be handled before the nickname is typed.
        AppTestSupport.idle();
        type(info, R.id.et_nickname, "新昵称");
        click(info, R.id.tv_btn_reg);
        // Waits until the profile screen finishes before reading the store.
        waitUntil(info::isFinishing);
        synchronized (StubServer.store()) {
            // The stored photo must point at the server's user photo address, which shows the
            // image was sent.
            assertTrue(StubServer.store().account(mobile).get("photo").getAsString().contains("userphoto.aspx"));
        }
        // The open menu on home must pick up the new nickname without a new login.
        waitUntil(() -> texts(main).contains("新昵称"));
    }

    private static String alias(String mobile) {
        synchronized (StubServer.store()) {
            return StubServer.store().account(mobile).get("alias").getAsString();
        }
    }

    // ---- side menu -----------------------------------------------------------------------------

    @Test
    public void sideMenuShowsTheUserAndLeadsToEachScreen() {
        MainActivity main = openMenu(home(MOBILE, PASSWORD));
        // Waits for the seeded profile to load into the menu before checking the level line.
        waitUntil(() -> texts(main).contains("老王"));
        assertTrue(texts(main).contains("我的等级: 3"));
        // items and screens are paired by index: each tap must start the screen at the same index.
        int[] items = {R.id.feedback, R.id.myMsg, R.id.objectList, R.id.carManagement, R.id.myRoadBook, R.id.setting};
        String[] screens = {"FeedBackActivity", "MessageReminderActivity", "ObjectListActivityGroup",
            "CarManagementActivity", "MyRoadBookActivity", "SettingsActivity"};
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            assertEquals("net.prilalio.posonline4s.ui." + screens[i],
                    nextStarted(main).getComponent().getClassName());
        }
        // This item opens no screen, only a dialog saying the feature is not open yet.
        click(main, R.id.carFriendsInteraction);
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("该功能暂未开放，敬请期待！"));
    }

    // ---- weather card ---------------------------------------------------------------------------

    @Test
    public void weatherCardShowsTheWeatherWhereTheDeviceIs() {
        // Puts the device at a spot for which the server returns weather for the city asserted
        // below.
        AppTestSupport.phoneIsAt(22.54, 114.05);
        MainActivity main = home(MOBILE, PASSWORD);
        // a left swipe over the home pages brings the weather card on screen
        View pages = main.findViewById(R.id.vPager);
        View card = main.findViewById(R.id.ll_weather);
        // A negative distance drags left, here by 60% of the pager's width.
        AppTestSupport.swipe(pages, -pages.getWidth() * 0.6f);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The card counts as on screen when its left edge lies within the window's width;
        // otherwise the message shows its x position.
        assertTrue(at[0] + " is off screen", at[0] >= 0 && at[0] < card.getRootView().getWidth());
        // The city name is awaited first, then the temperature and car-wash lines are checked.
        waitUntil(() -> texts(main).contains("深圳"));
        assertTrue(texts(main).contains("16℃~23℃"));
        assertTrue(texts(main).contains("适宜洗车"));
    }

    @Test
    public void noWeatherForThePlaceHidesTheCardAndSaysSo() {
        // A spot the server has no weather for.
        AppTestSupport.phoneIsAt(-33.9, 18.4);
        // Reset before going home, so the failure toast awaited below comes from this login.
        ShadowToast.reset();
        MainActivity main = home(MOBILE, PASSWORD);
        waitUntil(() -> main.getString(R.string.get_weather_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failure also hides the card completely.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.ll_weather).getVisibility());
    }

    // ---- unread messages and the message list ---------------------------------------------------

    @Test
    public void unreadCountInTheMenuThenReadingAKindLowersIt() {
        // Keyed by the message objects themselves, so the finally block writes back to exactly the
        // objects the store holds.
        java.util.Map<JsonObject, String> readBefore = new java.util.HashMap<>();
        synchronized (StubServer.store()) {
            for (com.google.gson.JsonElement e : StubServer.store().list("messages")) {
                readBefore.put(e.getAsJsonObject(), e.getAsJsonObject().get("read").getAsString());
            }
        }
        try {
            MainActivity main = openMenu(home(MOBILE, PASSWORD));
            android.widget.TextView count = (android.widget.TextView) main.findViewById(R.id.tv_my_msg_count);
            // The badge must be visible and show 4 unread before the box is opened.
            waitUntil(() -> count.isShown() && "4".equals(count.getText().toString()));
            click(main, R.id.myMsg);
            org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
            // The box is started for a result, and home only updates the count once that result
            // comes back.
            assertEquals(900, req.requestCode);
            Activity box = start(req.intent);
            // Waits until the list shows the ignition-reminder kind together with an unread count.
            waitUntil(() -> texts(box).contains("点火提醒") && texts(box).contains("1"));
            android.widget.ListView list = (android.widget.ListView) box.findViewById(R.id.message_reminder_list);
            // Tapping the first kind must show its message text and address.
            AppTestSupport.tap(list.getChildAt(0));
            waitUntil(() -> texts(box).contains("粤B12345，【车辆启动】"));
            assertTrue(texts(box).contains("深圳市龙华区民治大道"));
            box.onBackPressed();
            box.finish();
            // Robolectric does not carry the box's result back to home on its own, so it is handed
            // over here with the code the box set.
            shadowOf(main).receiveResult(req.intent, shadowOf(box).getResultCode(), null);
            // Reading one kind lowers the unread count from 4 to 3.
            waitUntil(() -> "3".equals(count.getText().toString()));
        } finally {
            synchronized (StubServer.store()) {
                // Puts back the original read flags even if an assertion failed, so other tests
                // see the seed's counts.
                readBefore.forEach((m, r) -> m.addProperty("read", r));
            }
        }
    }

    // ---- update check -------------------------------------------------------------------------

    /** Runs the action while the server publishes the given version, then restores the seed's. */
    private static void withPublishedVersion(String version, Runnable action) {
        JsonObject v;
        String before;
        synchronized (StubServer.store()) {
            // Holds on to the softVersion object, so the finally block writes to the same object
            // that was changed.
            v = StubServer.store().data.getAsJsonObject("softVersion");
            // The seed's version is saved first and restored even if the action throws, because
            // sameVersionIsLatestAndNothingIsOffered needs it.
            before = v.get("version").getAsString();
            v.addProperty("version", version);
        }
        try {
            action.run();
        } finally {
            synchronized (StubServer.store()) {
                v.addProperty("version", before);
            }
        }
    }

    /**
     * Reaches About through the menu, settings and the About row; it fails if any step leads
     * elsewhere.
     */
    private static AboutActivity about(MainActivity main) {
        click(openMenu(main), R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, R.id.rl_about);
        return next(settings, AboutActivity.class);
    }

    @Test
    public void newerVersionIsOfferedOnHomeAndInAbout() {
        withPublishedVersion("1.0.1", () -> {
            MainActivity main = home(MOBILE, PASSWORD);
            // Home offers the update by itself in an AlertDialog after login.
            waitUntil(() -> dialog() != null && dialog().isShowing());
            // Text 1 is the dialog's message, and it must begin with the published version.
            assertTrue(dialogTexts(dialog()).get(1).startsWith("最新版本号：1.0.1"));
            // Declining closes the offer, so About can be opened from the same home screen.
            AppTestSupport.tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));

            AboutActivity about = about(main);
            waitUntil(() -> texts(about).contains("发现新版: v1.0.1"));
            click(about, R.id.rl_check_update);
            assertTrue(dialogTexts(dialog()).get(1).startsWith("最新版本号：1.0.1"));
            // No external storage is mounted in this test, so accepting the update ends on the
            // toast asking for an SD card.
            assertEquals("未检测到sd卡，请插入sd卡后再进行更新",
                    toastAfter(() -> AppTestSupport.tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE))));
        });
    }

    @Test
    public void sameVersionIsLatestAndNothingIsOffered() {
        // The seed publishes the app's own version, so nothing should be offered.
        MainActivity main = home(MOBILE, PASSWORD);
        AboutActivity about = about(main);
        waitUntil(() -> texts(about).contains("已是最新版"));
        assertTrue(texts(about).contains("1.0.0"));
        // Lets pending work finish, so an update dialog shown late would still be caught below.
        AppTestSupport.idle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Other dialogs may remain open, but no AlertDialog may be showing.
            assertTrue(!(d instanceof AlertDialog) || !d.isShowing());
        }
    }

    /** Runs the action with external storage mounted at /sdcard, as on a phone, then deletes what it made there. */
    private static void withSdcard(Runnable action) {
        java.nio.file.Path sd = java.nio.file.Paths.get("/sdcard");
        // Records what already exists under /sdcard, so only files the action creates are removed
        // afterwards.
        java.util.Set<java.nio.file.Path> before = under(sd);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sd);
        try {
            action.run();
        } finally {
            // Reverse order puts each path before the folder that holds it, so folders are already
            // empty when their turn to be deleted comes.
            under(sd).stream().filter(f -> !before.contains(f)).sorted(java.util.Comparator.reverseOrder())
                    .forEach(f -> f.toFile().delete());
        }
    }

    private static java.util.Set<java.nio.file.Path> under(java.nio.file.Path dir) {
        // A missing folder gives an empty set, so everything found after the action counts as new.
        if (!java.nio.file.Files.exists(dir)) {
            return java.util.Collections.emptySet();
        }
        try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(dir)) {
            return s.collect(java.util.stream.Collectors.toSet());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the file holds exactly the package the server replacement publishes. */
    private static boolean isPublishedPackage(java.io.File f) {
        // Compares byte for byte with the package file that the server replacement carries as a
        // resource.
        try (java.io.InputStream in = StubServer.class.getResourceAsStream("/stubserver/apk/posonline4s.apk")) {
            return java.util.Arrays.equals(in.readAllBytes(), java.nio.file.Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps "立即更新" in the update dialog and waits for the "提示" dialog the download ends with. */
    private static AlertDialog updateNow() {
        // Accepting starts the download; the dialog that ends it is recognised by its first text.
        AppTestSupport.tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array, so the lambda can hand back the dialog it matched.
        AlertDialog[] done = new AlertDialog[1];
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && "提示".equals(dialogTexts(done[0] = (AlertDialog) d).get(0))));
        return done[0];
    }

    @Test
    public void aboutDownloadsThePublishedPackageAndStartsItsInstall() {
        // Storage is set up outermost, so the version is restored first and the downloaded files
        // are removed last.
        withSdcard(() -> withPublishedVersion("1.0.1", () -> {
            AboutActivity about = about(home(MOBILE, PASSWORD));
            waitUntil(() -> texts(about).contains("发现新版: v1.0.1"));
            click(about, R.id.rl_check_update);
            AlertDialog done = updateNow();
            String msg = dialogTexts(done).get(1);
            java.util.regex.Matcher saved = java.util.regex.Pattern
                    .compile("下载完成，已保存为(/sdcard/车辆在线/download/车辆在线_V1\\.0\\.1_\\d+\\.apk)，是否安装\\?").matcher(msg);
            assertTrue(msg, saved.matches());
            AppTestSupport.tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
            // Accepting the install must start a package-install view of exactly the saved file.
            Intent install = nextStarted(about);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(saved.group(1), install.getData().getPath());
            // The file on disk must equal the published package byte for byte.
            assertTrue(isPublishedPackage(new java.io.File(saved.group(1))));
        }));
    }

    @Test
    public void homeDownloadsButRefusesToInstallAPackageNotSignedLikeTheApp() {
        withSdcard(() -> withPublishedVersion("1.0.1", () -> {
            MainActivity main = home(MOBILE, PASSWORD);
            waitUntil(() -> dialog() != null && dialog().isShowing());
            AlertDialog done = updateNow();
            // From home the download finishes, but the package is not installed, and the closing
            // dialog reports a failure.
            assertEquals("下载失败，请重新下载", dialogTexts(done).get(1));
            java.io.File[] saved = new java.io.File("/sdcard/车辆在线/download").listFiles();
            // Exactly one file is saved and it equals the published package, so the failure is not
            // caused by a broken download.
            assertEquals(1, saved.length);
            assertTrue(isPublishedPackage(saved[0]));
            AppTestSupport.tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
            // No install screen may be started after the failure.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }));
    }

    /** Home registers this user's alias with JPush (the app only logs the outcome). */
    private static void waitForPushRegistration() {
        // Matches a success line under the registration tag that names this account's alias,
        // posonline_101.
        waitUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("JPUSH注册").stream()
                .anyMatch(l -> l.msg.contains("注册成功") && l.msg.contains("posonline_101")));
    }

    // ---- push -----------------------------------------------------------------------------------

    @Test
    public void pushedNotificationIsSpokenAndTappingItOpensTheMessage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        home(MOBILE, PASSWORD);
        String alias = "posonline_101";
        waitForPushRegistration();

        // Clears the logs, so only speech for this notification is counted.
        org.robolectric.shadows.ShadowLog.clear();
        // Delivers a notification to the alias through the push library's test entry point; the
        // returned id is used to find the posted notification.
        int id = cn.jpush.android.api.JPushDelivery.deliverNotification(app, alias, "车辆提醒", "粤B12345 发生震动", null);
        AppTestSupport.idle();
        boolean spoken = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // The speech engine logs what it reads, and one entry must end with the notification's
            // text.
            spoken |= item.msg.endsWith("播报, 粤B12345 发生震动");
        }
        assertTrue(spoken);

        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        // Sends the notification's tap intent the way a user tap would.
        shadowOf(nm).getNotification(id).contentIntent.send();
        AppTestSupport.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = start(opened);
        assertTrue(texts(detail).contains("车辆提醒"));
        assertTrue(texts(detail).contains("粤B12345 发生震动"));
    }

    @Test
    public void customMessageBecomesTheAppsOwnNotificationOpeningTheMessage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        home(MOBILE, PASSWORD);
        waitForPushRegistration();
        // Delivers a custom message, which, as the test's name says, the app must turn into a
        // notification of its own.
        cn.jpush.android.api.JPushDelivery.deliverMessage(app, "posonline_101", "保养提醒", "距下次保养还有2000公里", null);
        AppTestSupport.idle();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        java.util.List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is taken to be the one this message produced.
        all.get(all.size() - 1).contentIntent.send();
        AppTestSupport.idle();
        Activity detail = start(shadowOf(app).getNextStartedActivity());
        assertTrue(texts(detail).contains("保养提醒"));
        assertTrue(texts(detail).contains("距下次保养还有2000公里"));
    }

    @Test
    public void noSpeechWhenTheVoiceSwitchIsOff() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        home(MOBILE, PASSWORD);
        waitForPushRegistration();
        // Turns voice off in the phone's settings after registration but before delivery.
        SettingsPref.getInstance().beginTransaction().setTTSSwitch(false).commit();
        org.robolectric.shadows.ShadowLog.clear();
        cn.jpush.android.api.JPushDelivery.deliverNotification(app, "posonline_101", "车辆提醒", "静音测试", null);
        AppTestSupport.idle();
        // With voice off, nothing may be logged by the speech engine.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("SpeechSynthesizer").isEmpty());
    }

    // ---- push settings -------------------------------------------------------------------------

    private static String accountField(String mobile, String... path) {
        synchronized (StubServer.store()) {
            JsonObject o = StubServer.store().account(mobile);
            // Follows nested objects along every key but the last, then reads the last one as a
            // string; for example, (mobile, msgSwitch, startmsg) reads the account's
            // msgSwitch.startmsg.
            for (int i = 0; i < path.length - 1; i++) {
                o = o.getAsJsonObject(path[i]);
            }
            return o.get(path[path.length - 1]).getAsString();
        }
    }

    private static MessageSettingsActivity messageSettings(String mobile, String password) {
        MainActivity main = openMenu(home(mobile, password));
        click(main, R.id.setting);
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, R.id.rl_msg_notification);
        MessageSettingsActivity ms = next(settings, MessageSettingsActivity.class);
        // Returns only once the latest dialog is no longer showing, so callers start tapping after
        // it has closed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return ms;
    }

    @Test
    public void doNotDisturbGoesToTheServerAndVoiceStaysOnThePhone() {
        String mobile = newAccount("13911110012", "121212", true);
        MessageSettingsActivity ms = messageSettings(mobile, "121212");
        // Turns do-not-disturb on and voice off; the back button then closes the screen.
        click(ms, R.id.rl_do_not_disturb);
        click(ms, R.id.rl_tts);
        click(ms, R.id.ab_menu_left_btn);
        waitUntil(ms::isFinishing);
        // Do-not-disturb ends up on the account as nightFlag, while voice is kept only in the
        // phone's settings.
        assertEquals("1", accountField(mobile, "nightFlag"));
        assertTrue(!SettingsPref.getInstance().getTTSSwitch());
    }

    @Test
    public void doNotDisturbSetElsewhereIsShownAndCanBeTurnedOff() {
        String mobile = newAccount("13911110112", "121212", true);
        synchronized (StubServer.store()) {
            // Sets the flag on the server before login, as if it had been changed from another
            // device.
            StubServer.store().account(mobile).addProperty("nightFlag", "1");
        }
        MessageSettingsActivity ms = messageSettings(mobile, "121212");
        // The screen must show the server's value.
        assertTrue(((SwitchButton) ms.findViewById(R.id.sb_do_not_disturb)).isSwitchOn());
        click(ms, R.id.rl_do_not_disturb);
        click(ms, R.id.ab_menu_left_btn);
        waitUntil(ms::isFinishing);
        assertEquals("0", accountField(mobile, "nightFlag"));
    }

    @Test
    public void perKindSwitchFromTheMessageBoxIsStored() {
        String mobile = newAccount("13911110212", "121212", true);
        MainActivity main = openMenu(home(mobile, "121212"));
        click(main, R.id.myMsg);
        Activity box = start(shadowOf(main).getNextStartedActivityForResult().intent);
        click(box, R.id.ab_menu_right_btn);
        MessageReminderSwitchActivity sw = next(box, MessageReminderSwitchActivity.class);
        android.widget.ListView list = (android.widget.ListView) sw.findViewById(R.id.lv_message);
        // Waits until rows are bound and the first kind's switch shows as on.
        waitUntil(() -> list.getChildCount() > 0
                && ((SwitchButton) list.getChildAt(0).findViewById(R.id.iv_switch)).isSwitchOn());
        // Tapping the first row turns that kind off.
        AppTestSupport.tap(list.getChildAt(0));
        // Leaving the screen saves the switches, as the success toast confirms.
        assertEquals("设置成功！", toastAfter(sw::onBackPressed));
        // Only the tapped kind changes; the other kind checked stays on.
        assertEquals("0", accountField(mobile, "msgSwitch", "startmsg"));
        assertEquals("1", accountField(mobile, "msgSwitch", "offlinemsg"));
    }

    // ---- about, guide, agreement, introduction -----------------------------------------------

    @Test
    public void aboutShowsVersionAndLeadsToShareRateGuideAndAgreement() {
        AboutActivity about = about(home(MOBILE, PASSWORD));
        assertTrue(texts(about).contains("1.0.0"));
        click(about, R.id.rl_share_this_app);
        Intent share = nextStarted(about);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, whose text must begin with the share slogan.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("安全自由行带您畅享人、车、新生活！"));
        click(about, R.id.rl_rate_me);
        // Rating opens the store page for the app's package.
        assertEquals("market://details?id=com.privilin.posonline4s.baidu", nextStarted(about).getDataString());
        click(about, R.id.rl_user_guide);
        Activity guide = start(nextStarted(about));
        assertTrue(texts(guide).contains("实时定位"));
        // The start button shows on the last page, which the user swipes to.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
        // Jumps straight to the last page instead of swiping.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.guide_btn_start);
        assertTrue(guide.isFinishing());
        click(about, R.id.tv_mg_protocol);
        Activity agreement = start(nextStarted(about));
        // The agreement's first section heading only has to appear inside some text, not as a
        // whole text.
        assertTrue(texts(agreement).stream().anyMatch(t -> t.contains("一、协议的接受")));
    }

    @Test
    public void introductionLoadsThePageTheServerNames() {
        AboutActivity about = about(home(MOBILE, PASSWORD));
        click(about, R.id.rl_func_intro);
        Activity intro = start(nextStarted(about));
        android.webkit.WebView web = (android.webkit.WebView) intro.findViewById(R.id.webview);
        // The address arrives from the server, so it is awaited before its ending is checked.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("v2/intro.aspx?app=rcx&v=1"));
    }

    // ---- feedback ------------------------------------------------------------------------------

    private static Activity feedback() {
        MainActivity main = openMenu(home(MOBILE, PASSWORD));
        click(main, R.id.feedback);
        return start(nextStarted(main));
    }

    @Test
    public void feedbackIsStoredOnTheServer() {
        Activity fb = feedback();
        // The text mixes Chinese with an ampersand, a percent sign and a plus, all of which must
        // reach the store unchanged.
        type(fb, R.id.et_feedback, "建议增加油耗排行 & 周报 10%+");
        // The counter shows how many of 200 characters are left: this 18-character text leaves
        // 182.
        assertTrue(texts(fb).contains("182"));
        // A successful submit finishes the screen right away.
        assertEquals("提交成功", toastAfter(() -> click(fb, R.id.btn_sb_info)));
        assertTrue(fb.isFinishing());
        synchronized (StubServer.store()) {
            JsonObject last = StubServer.store().list("feedback").get(StubServer.store().list("feedback").size() - 1)
                    .getAsJsonObject();
            assertEquals("建议增加油耗排行 & 周报 10%+", last.get("content").getAsString());
        }
    }

    @Test
    public void emptyOrTooLongFeedbackIsNotSent() {
        Activity fb = feedback();
        int before;
        synchronized (StubServer.store()) {
            before = StubServer.store().list("feedback").size();
        }
        // Empty text is refused with a toast asking for content.
        assertEquals("请输入反馈内容", toastAfter(() -> click(fb, R.id.btn_sb_info)));
        // 203 characters is 3 over the 200 limit, so both the counter and the toast report 3 too
        // many.
        type(fb, R.id.et_feedback, new String(new char[203]).replace('\0', '好'));
        assertTrue(texts(fb).contains("已超出3个字"));
        assertEquals("已超出3个字", toastAfter(() -> click(fb, R.id.btn_sb_info)));
        // Refused feedback leaves the screen open and adds nothing to the store.
        assertTrue(!fb.isFinishing());
        synchronized (StubServer.store()) {
            assertEquals(before, StubServer.store().list("feedback").size());
        }
    }
}
