/*
 * Checks the app's start: the splash screen goes to login when no user is stored, and to the home
 * screen after a successful login. It also checks how the login screen handles empty fields and a
 * rejected password from the stub server. Each test builds a fresh splash or login screen and
 * reads the intent it started, so nothing depends on the screens being started for real.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.start;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, logging in, and the home screen of the current vehicle. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /**
     * Returns the intent the splash screen started, which shows whether it chose login or home.
     */
    private static Intent splashTo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return nextStarted(splash);
    }

    /**
     * Fills in both fields and taps login. The caller checks the screen afterwards for toasts,
     * animations or a started intent.
     */
    private static LoginActivity typeAndLogin(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        AppTestSupport.tap(login, R.id.login_btn);
        return login;
    }

    @Test
    public void firstStartWithNoStoredUserShowsLogin() {
        assertEquals(LoginActivity.class.getName(), splashTo().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsShakenBeforeAnyCall() {
        // The shake has ended by the time the tap is over: the view keeps the record of it.
        LoginActivity login = typeAndLogin("", PASSWORD);
        // An empty field only records a shake animation, checked on each field in turn.
        assertFalse(shadowOf((View) login.findViewById(R.id.input_username)).getAnimations().isEmpty());
        login = typeAndLogin(MOBILE, "");
        assertFalse(shadowOf((View) login.findViewById(R.id.input_password)).getAnimations().isEmpty());
        AppTestSupport.idle();
        // No toast and no started screen show that the empty fields stopped the login before any
        // server call.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity login = typeAndLogin(MOBILE, "999999");
        // The refusal comes back asynchronously, so the test waits for a toast before comparing
        // its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginReachesHomeOfTheCurrentVehicleAndNextStartLogsInByItself() {
        Intent next = nextStarted(typeAndLogin(MOBILE, PASSWORD));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(next);
        // Waiting for the plate shows that the home screen loaded the account's current vehicle.
        waitUntil(() -> texts(main).contains("粤B12345"));

        // A second splash after the login goes straight to home, because the user is now stored.
        Intent again = splashTo();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }
}
