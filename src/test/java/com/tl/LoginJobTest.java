/*
 * Drives the login screen under Robolectric against the server JobSupport starts before each test,
 * covering one login that succeeds and three that are refused. The successful login must open the
 * main menu and save a client id starting with CL under the ClientID preference. The refusals
 * differ in where they are caught. A wrong password reaches the server and shows its reply, while
 * an empty user or an oversized port is turned away on the screen by a toast, before any service
 * is started.
 */
package com.tl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.tl.activity.AcMainMenu;
import com.tl.activity.LoginActivity;
import com.tl.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test and stopAll after every test, pass or fail, so each
        // test starts with its own server and none is left running into the next.
        JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopAll();
    }

    @Test
    public void loginOpensMainMenuAndStoresClientId() {
        AcMainMenu menu = JobSupport.login();
        assertNotNull(menu);
        // The id is read from shared preferences, so it shows the login wrote it there. The
        // wrong-password test checks that the same key stays absent.
        String clientId = PreferencesUtils.getString(JobSupport.app(), "ClientID");
        assertNotNull(clientId);
        assertTrue(clientId.startsWith("CL"));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        LoginActivity login = JobSupport.launch(LoginActivity.class, null);
        JobSupport.typeLogin(login, "admin", "wrong");
        TextView err = login.findViewById(R.id.tv_err);
        // Waiting for any text only shows the reply has started to arrive. The further 500 ms
        // pause gives the screen time to make any late change before the assertions check that
        // none happened.
        JobSupport.waitFor("an error text", () -> err.getText().length() > 0);
        JobSupport.pause(500);
        assertEquals("201user and password err", err.getText().toString());
        // No activity may have been started, so the login screen is still the one in front.
        assertNull(shadowOf(JobSupport.app()).getNextStartedActivity());
        // The key is null rather than empty: a failed login writes nothing under ClientID.
        assertNull(PreferencesUtils.getString(JobSupport.app(), "ClientID"));
    }

    @Test
    public void emptyFieldToastsAndSendsNothing() {
        LoginActivity login = JobSupport.launch(LoginActivity.class, null);
        JobSupport.typeLogin(login, "", "123456");
        assertEquals("The user is empty", ShadowToast.getTextOfLatestToast());
        // No service start was recorded, so validation stopped the login before anything was sent.
        assertNull(shadowOf(JobSupport.app()).getNextStartedService());
    }

    @Test
    public void portTooLongToastsAndSendsNothing() {
        // The fields are set directly instead of through typeLogin so the port can hold an
        // 11-digit value, 90000000000. That is far above the int limit of 2147483647, and the
        // screen must report it as a wrong port.
        LoginActivity login = JobSupport.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.tvAddress)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.svcport)).setText("90000000000");
        ((EditText) login.findViewById(R.id.userid)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        JobSupport.tap(login.findViewById(R.id.btn_login));
        assertEquals("The port is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(JobSupport.app()).getNextStartedService());
    }
}
