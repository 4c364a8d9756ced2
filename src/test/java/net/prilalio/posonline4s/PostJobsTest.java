package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.ShuoShuoActivity;
import net.prilalio.posonline4s.ui.TravelRecordsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs P1–P7: posts on trips, photos, POIs, road books, likes / collects / comments, full-screen photos. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Logs in through the app's login screen, as the user does. */
    private static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        nextStarted(login);
    }

    private static View bar(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    /** Every visible text of the screen, laid out as on a phone. */
    private static List<String> shown(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 4000);
        return texts(a);
    }

    /** The list's row views as shown on screen. */
    private static View row(ListView lv, int pos) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The day's trips of vehicle 1001 (2026-12-14: trips 29 then 21, newest first). */
    private static ActivityController<TravelRecordsActivity> tripsOf14th() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelRecordsActivity.class)
                .putExtra("ObjectName", "粤B12345").putExtra("ObjectId", "1001");
        ActivityController<TravelRecordsActivity> ctl = Robolectric.buildActivity(TravelRecordsActivity.class, in).setup();
        waitUntil(() -> ctl.get().findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE
                || ctl.get().findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        ctl.get().findViewById(R.id.tv_time).performClick();
        pickDate(2026, 12, 14);
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        try {
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
                && shown(ctl.get()).contains("18:10"));
        } catch (AssertionError e) { System.out.println("DBG " + shown(ctl.get()) + " " + lv.getAdapter() + " " + ShadowToast.getTextOfLatestToast()); throw e; }
        return ctl;
    }

    private static String sent(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_shuoshuo_edittext)).setText(text);
        bar(a, R.id.ab_menu_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void p1_postSeeEditAndDeleteAShuoshuoOnATrip() {
        login();
        ActivityController<TravelRecordsActivity> ctl = tripsOf14th();
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        row(lv, 0).findViewById(R.id.tv_item_left_btn).performClick();
        Intent write = nextStarted(ctl.get());
        assertEquals(29, write.getIntExtra("TravelID", 0));
        ShuoShuoActivity post = Robolectric.buildActivity(ShuoShuoActivity.class, write).setup().get();
        assertFalse(bar(post, R.id.ab_menu_right_btn).isEnabled());
        assertEquals("发表成功...", sent(post, "傍晚回家，一路顺畅"));

        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，一路顺畅"));
        View frame = row(lv, 0).findViewById(R.id.rl_rdb_travel_shuoshuo_frame);
        assertTrue(shown(ctl.get()).contains("删除"));

        frame.performClick();
        Intent edit = nextStarted(ctl.get());
        ShuoShuoActivity again = Robolectric.buildActivity(ShuoShuoActivity.class, edit).setup().get();
        assertEquals("傍晚回家，一路顺畅", ((EditText) again.findViewById(R.id.et_shuoshuo_edittext)).getText().toString());
        assertEquals("发表成功...", sent(again, "傍晚回家，有点堵"));
        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，有点堵"));

        row(lv, 0).findViewById(R.id.tv_item_left_btn).performClick();
        confirm();
        waitUntil(() -> !shown(ctl.get()).contains("傍晚回家，有点堵") && shown(ctl.get()).contains("18:10"));
    }
}
