/*
 * Drives the pay-password reset flow under Robolectric: the SMS-code check screen (UIPayPassword)
 * finishes and hands over to the set-password screen (UISetPayPwd). Input is typed into the
 * screens, and toasts and started activities are then read back. The happy path ends with a direct
 * HTTP POST to the test backend to prove the new password was stored. The other two tests cover
 * the local validation order and the backend's refusals. Toasts that depend on a network reply are
 * awaited, while local validation toasts are asserted straight away.
 */
package com.elvetor.boxundriver;

import android.app.Activity;
import android.widget.TextView;

import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.utils.MD5Util;
import com.elvetor.boxundriver.view.activity.UIPayPassword;
import com.elvetor.boxundriver.view.activity.UISetPayPwd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.elvetor.boxundriver.WalletTest.smsCode;
import static com.elvetor.boxundriver.WalletTest.text;
import static com.elvetor.boxundriver.WalletTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J26: pay password, SMS code checked (UIPayPassword), then a new six-digit one (UISetPayPwd). */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /**
     * Host.end runs after every test, so no started activity or backend state carries into the
     * next test.
     */
    @After
    public void end() {
        Host.end();
    }

    /**
     * Polls until the latest toast equals s, for toasts that only appear after an asynchronous
     * backend reply.
     */
    static void awaitToast(String s) {
        Host.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills the password and the confirmation, then taps login_button, which is the submit button
     * on the set-password screen; it does not wait for any reply.
     */
    static void submit(Activity a, String pwd, String again) {
        type(a, R.id.set_pay_pwd_edt, pwd);
        type(a, R.id.set_pay_re_pwd_edt, again);
        a.findViewById(R.id.login_button).performClick();
    }

    // J26
    @Test
    public void smsCodeThenNewPassword() throws IOException {
        Host.signIn("13800000002");
        UIPayPassword check = Host.start(UIPayPassword.class);
        assertEquals("13800000002", text(check, R.id.phone_input));
        // smsCode (from WalletTest) returns the code for this phone and type "2", and that code is
        // typed so the check passes.
        type(check, R.id.code_input, smsCode(check, "13800000002", "2"));
        check.findViewById(R.id.login_button).performClick();
        // The check screen finishes only after the backend accepts the code; the test waits for
        // that before it takes the next activity.
        Host.await(check::isFinishing);

        Activity set = Host.next();
        submit(set, "246810", "246810");
        awaitToast("设置成功");
        assertTrue(set.isFinishing());
        // the backend now checks withdrawals against it
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().baseUrl()
                + "/apporder/order/user/checkPayPassword").openConnection();
        // Posts the MD5 of "246810" for userId u1002; a "success" state in the reply shows that
        // the backend holds the password set just above.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("userId=u1002&payPassword=" + MD5Util.getMD5("246810")).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"state\":\"success\""));
    }

    @Test
    public void wrongOrFailedSmsCode() {
        Host.signIn("13800000002");
        UIPayPassword check = Host.start(UIPayPassword.class);
        // Submitting with an empty code is rejected locally, so the toast is present at once.
        check.findViewById(R.id.login_button).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        smsCode(check, "13800000002", "2");
        // Picks a code that surely differs from the backend's: if the last code is "000000" it
        // types "111111", otherwise "000000".
        type(check, R.id.code_input, "000000".equals(Host.backend().lastSmsCode("13800000002", "2")) ? "111111" : "000000");
        check.findViewById(R.id.login_button).performClick();
        awaitToast("验证码错误或已失效");
        // After a wrong code, no activity is started.
        assertNull(Host.nextIntent());

        // a phone the backend does not know: the link comes back at once
        Me.info().update(Me.USER_PHONE, "13900000009");
        UIPayPassword other = Host.start(UIPayPassword.class);
        TextView link = other.findViewById(R.id.msg_code_link);
        link.performClick();
        awaitToast("该手机号未注册");
        // After the failure the link is enabled, clickable and shows its original label again, so
        // the user can ask for another code.
        assertTrue(link.isEnabled() && link.isClickable());
        assertEquals("点击获取验证码", link.getText().toString());
    }

    @Test
    public void sixDigitPasswordChecks() {
        Host.signIn("13800000002");
        UISetPayPwd set = Host.start(UISetPayPwd.class);
        // The checks run in order: a five-digit password fails the length check before the
        // confirmation is looked at.
        submit(set, "12345", "12345");
        assertEquals("请设置六位支付密码！", ShadowToast.getTextOfLatestToast());
        // With a valid length, an empty confirmation is caught next, ahead of the mismatch check.
        submit(set, "123456", "");
        assertEquals("确认支付密码不能为空！！", ShadowToast.getTextOfLatestToast());
        submit(set, "123456", "654321");
        assertEquals("两次输入的支付密码不一致！", ShadowToast.getTextOfLatestToast());
        // without a checked SMS code the backend refuses
        submit(set, "123456", "123456");
        // A form that passes all local checks reaches the backend, so this toast has to be
        // awaited.
        awaitToast("请先验证短信验证码");
    }
}
