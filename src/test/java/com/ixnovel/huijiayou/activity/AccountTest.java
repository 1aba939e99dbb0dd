/*
 * Drives the account screens end to end under Robolectric against the stub server: the me screen,
 * login, the phone-number step, and register or reset. Each test builds an activity, clicks its
 * buttons and runs the main looper until the server's answer has been handled. It then walks the
 * chain of for-result starts back by hand, handing each finished screen's result to the screen
 * that opened it. The helpers build each next screen from the intent the previous one recorded, so
 * they must be called in the order the app opens screens. setUp empties the server and the stored
 * user before every test.
 */
package com.ixnovel.huijiayou.activity;

import static com.ixnovel.huijiayou.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.TestSupport;
import com.ixnovel.huijiayou.utils.UserController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13912345678";
    private StubServer server;

    @Before
    public void setUp() {
        // One server is kept across tests by startOnce, and reset drops the users and requests
        // left by the previous test, so lastRequest sees only this test's calls.
        server = TestSupport.server();
        // Starts each test without a stored user; the first check in
        // meShowsTheLoginStateAndLogsOff relies on the logged-out state.
        UserController.saveUser(null);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A finishing screen is the sign of success here. The wait runs the looper in 50 ms steps
     * until this holds and fails after 10 seconds, for example when the server refused the input
     * and the screen stayed open.
     */
    private static void waitForFinish(final Activity activity) {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // getNextStartedActivityForResult removes the recorded intent, so each pair in a chain is
        // returned once; the open helpers only peek at it, which leaves it here for this call.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        // Delivers the finished screen's result code and data as the system would on return, so
        // the receiving activity handles the result.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static Activity_Myself myself() {
        // Builds a new instance on each call. A fresh one shows a login done elsewhere without any
        // result being handed back, which the first test uses.
        return Robolectric.buildActivity(Activity_Myself.class).setup().get();
    }

    private static Activity_Login openLogin(Activity_Myself myself) {
        myself.findViewById(R.id.txt_login).performClick();
        // Builds the login screen from the very intent the me screen started for a result, so it
        // gets the same extras.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class,
                shadowOf(myself).peekNextStartedActivityForResult().intent).setup().get();
        return login;
    }

    private static Activity_Phone openPhone(Activity_Login login, int id, String phone) {
        // The id picks the entry (toRegister, forger or other_login). Each opens the same phone
        // screen, and the tests tell the paths apart by what that screen does next.
        login.findViewById(id).performClick();
        Activity_Phone phoneScreen = Robolectric.buildActivity(Activity_Phone.class,
                shadowOf(login).peekNextStartedActivityForResult().intent).setup().get();
        type(phoneScreen, R.id.phonenumber, phone);
        return phoneScreen;
    }

    private static String state(Activity_Myself myself) {
        return ((TextView) myself.findViewById(R.id.txt_login)).getText().toString();
    }

    @Test
    public void meShowsTheLoginStateAndLogsOff() {
        Activity_Myself myself = myself();
        TextView txtLogin = (TextView) myself.findViewById(R.id.txt_login);
        // With no stored user, a fresh me screen shows the logged-out text in red.
        assertEquals("未登录", state(myself));
        assertEquals(myself.getResources().getColor(R.color.red), txtLogin.getCurrentTextColor());
        txtLogin.performClick();
        // The recorded start is consumed here, so the settings click below leaves startNext
        // exactly one start to check.
        assertEquals(Activity_Login.class.getName(), shadowOf(myself).getNextStartedActivity().getComponent().getClassName());
        myself.findViewById(R.id.img_others).performClick();
        TestSupport.startNext(myself, Activity_Settings.class);

        TestSupport.registerUser(PHONE, "secret");
        // The login runs on a second me screen, so the starts recorded by the first one play no
        // part.
        Activity_Login login = openLogin(myself());
        type(login, R.id.username, PHONE);
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login_sub).performClick();
        waitForFinish(login);
        // No result is handed back; this new me screen must find the user that the login stored.
        myself = myself();
        assertEquals("已登录", state(myself));
        assertEquals(myself.getResources().getColor(R.color.gray3), ((TextView) myself.findViewById(R.id.txt_login)).getCurrentTextColor());
        // Logging off updates the open screen in place, hides the button and clears the stored
        // user.
        myself.findViewById(R.id.log_off).performClick();
        assertEquals("未登录", state(myself));
        assertEquals(View.GONE, myself.findViewById(R.id.log_off).getVisibility());
        assertNull(UserController.getUser());
    }

    @Test
    public void loginStoresTheUserOrShowsTheRefusal() {
        TestSupport.registerUser(PHONE, "secret");
        Activity_Myself myself = myself();
        Activity_Login login = openLogin(myself);
        type(login, R.id.username, PHONE);
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login_sub).performClick();
        // A wrong password keeps the screen open and answers with an alert; the wait ends once any
        // alert has been shown.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机号或密码错误", shadowOf(refusal).getTitle().toString());
        assertFalse(login.isFinishing());

        // The same login screen retries, and only a successful login finishes it.
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login_sub).performClick();
        waitForFinish(login);
        // The result goes to the me screen created first, so its text changes through the result
        // handling and not through recreation.
        returnResult(login, myself);
        assertEquals("已登录", state(myself));
        assertTrue(UserController.isLogined());
    }

    @Test
    public void registeringLogsTheNewUserIn() {
        Activity_Myself myself = myself();
        Activity_Login login = openLogin(myself);
        Activity_Phone phone = openPhone(login, R.id.toRegister, PHONE);
        // Asking for a code makes the phone screen send a Login request of type ishasphone; the
        // wait ends once the stub has recorded it.
        phone.findViewById(R.id.getCode_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastRequest("Login") != null;
            }
        });
        assertEquals("ishasphone", server.lastRequest("Login").get("type"));
        // Next opens the register screen in register mode; the forgotten-password test below opens
        // the same class in reset mode.
        phone.findViewById(R.id.next).performClick();
        Activity_Register register = Robolectric.buildActivity(Activity_Register.class,
                shadowOf(phone).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals("注册", ((TextView) register.findViewById(R.id.register_sub)).getText().toString());

        type(register, R.id.pass1, "secret");
        type(register, R.id.pass2, "other");
        register.findViewById(R.id.register_sub).performClick();
        // Mismatched passwords are refused before any request: 500 ms of idling gives a sent
        // request time to arrive, and none does.
        TestSupport.idleFor(500);
        assertNull(server.lastRequest("Register"));

        type(register, R.id.pass2, "secret");
        type(register, R.id.car_number, "京A12345");
        Spinner brands = (Spinner) register.findViewById(R.id.car_pp);
        // Choosing the last brand reveals a free-text brand field; the short idle lets the
        // selection be handled before the visibility check.
        brands.setSelection(brands.getCount() - 1);
        TestSupport.idleFor(10);
        assertEquals(View.VISIBLE, register.findViewById(R.id.car_other).getVisibility());
        type(register, R.id.car_other, "红旗");
        type(register, R.id.car_xh, "H5");
        register.findViewById(R.id.register_sub).performClick();
        waitForFinish(register);
        // The brand sent is the text typed into the free field, not the spinner's label.
        Map<String, String> sent = server.lastRequest("Register");
        assertEquals(PHONE, sent.get("phonenumber"));
        assertEquals("红旗", sent.get("brand"));
        assertEquals("京A12345", sent.get("carnumber"));

        // Unwinds innermost first: register to phone, phone to login, login to me. Each screen
        // passes the outcome on to its opener, so the me screen ends logged in.
        returnResult(register, phone);
        returnResult(phone, login);
        returnResult(login, myself);
        assertEquals("已登录", state(myself));
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNumberFilledIn() {
        TestSupport.registerUser(PHONE, "old");
        Activity_Login login = openLogin(myself());
        Activity_Phone phone = openPhone(login, R.id.forger, PHONE);
        phone.findViewById(R.id.next).performClick();
        Activity_Register reset = Robolectric.buildActivity(Activity_Register.class,
                shadowOf(phone).peekNextStartedActivityForResult().intent).setup().get();
        // Reset mode reuses the register screen with another button text and hides the car fields.
        assertEquals("确认重置", ((TextView) reset.findViewById(R.id.register_sub)).getText().toString());
        assertEquals(View.GONE, reset.findViewById(R.id.car_number).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.car_pp).getVisibility());
        type(reset, R.id.pass1, "new");
        type(reset, R.id.pass2, "new");
        reset.findViewById(R.id.register_sub).performClick();
        waitForFinish(reset);
        assertEquals("new", server.lastRequest("ResetPass").get("password"));

        returnResult(reset, phone);
        returnResult(phone, login);
        // Once the chain has unwound, the login screen has the number in its username field.
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anotherUserLogsInByNumber() {
        TestSupport.registerUser(PHONE, "secret");
        Activity_Myself myself = myself();
        Activity_Login login = openLogin(myself);
        Activity_Phone phone = openPhone(login, R.id.other_login, PHONE);
        // On this path the phone screen finishes by itself after a Login request of type getuser,
        // with no register screen in between.
        phone.findViewById(R.id.next).performClick();
        waitForFinish(phone);
        assertEquals("getuser", server.lastRequest("Login").get("type"));

        // Only two hops back, phone to login and login to me, and a user is stored.
        returnResult(phone, login);
        returnResult(login, myself);
        assertEquals("已登录", state(myself));
        assertTrue(UserController.getUser() != null);
    }
}
