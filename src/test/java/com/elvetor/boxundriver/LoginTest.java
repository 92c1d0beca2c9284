/*
 * Robolectric tests of the SMS-code login against Host's backend. One test signs in through Host
 * and checks the Intent the login routes to and the user stored in Me. The other drives
 * LoginActivity's phone field, code link and login button through each input check's toast, the
 * SMS countdown and a code the backend refuses. Host.end() runs after each test.
 */
package com.elvetor.boxundriver;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J2: login by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so Host's teardown is never
     * skipped.
     */
    @After
    public void end() {
        Host.end();
    }

    @Test
    public void approvedDriverLogsInToMain() {
        // The assertions below expect this number to come back as user u1001 with worker state 3,
        // routed to MainActivity.
        Intent next = Host.signIn("13800000001");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1001", Me.info().id);
        assertEquals(3, Me.info().getWorkerState());
    }

    /** The input checks and their toasts, the countdown, and a code the backend refuses. */
    @Test
    public void checksCountdownAndRefusedCode() {
        // Called only for its effect before the activity starts; its return value is dropped.
        Host.backend();
        LoginActivity login = Host.start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.phone_input);
        TextView link = login.findViewById(R.id.msg_code_link);
        TextView button = login.findViewById(R.id.login_button);
        // With the phone field still empty, the code link and the login button each show their own
        // toast.
        link.performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // An eleven-digit number starting with 12 fails the format check, and both controls answer
        // with the same toast.
        phone.setText("12800000001");
        link.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // Once the number passes, only the empty code field stops the login.
        phone.setText("13800000001");
        button.performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());

        link.performClick();
        // Waits until the backend has recorded a code for this number and the link shows the
        // countdown; the pattern accepts "(110s)" to "(129s)", e.g. "(118s)".
        Host.await(() -> Host.backend().lastSmsCode("13800000001", "1") != null
                && link.getText().toString().matches("\\(1[12]\\ds\\)"));
        assertFalse(link.isEnabled());
        ((EditText) login.findViewById(R.id.code_input)).setText("0");
        // The login button is disabled while the request runs, so its being enabled again marks
        // the refused reply as handled.
        button.performClick();
        Host.await(button::isEnabled);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", button.getText().toString());
        assertFalse(login.isFinishing());
    }
}
