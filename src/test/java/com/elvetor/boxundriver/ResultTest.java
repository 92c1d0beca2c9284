/*
 * Tests the review-status screen, ResultActivity, whose panel follows the review state that the
 * backend reports for the signed-in user. Each part of the second test sets a state with
 * backend().review, starts a fresh screen and waits for the title, since the status is loaded
 * asynchronously. Across the states the test checks the memo text, the hotline span, which asks
 * for CALL_PHONE before it dials, the jump to the main screen on approval, and logout through the
 * exit button. Me is logged out before each test because it lives on between tests.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.LoginActivity;
import com.elvetor.boxundriver.view.activity.ResultActivity;
import com.elvetor.boxundriver.view.activity.UIProtocolAgree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6: the review status screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @After
    public void end() {
        Host.end();
    }

    @Before
    public void loggedOut() {
        // Without this, a user left signed in by an earlier test would affect routing in signIn.
        Me.info().logout(); // Me outlives a test; a user reaches the login screen logged out
    }

    /** J6: a rejected applicant sees the memo and applies again. */
    @Test
    public void rejectedApplicantAppliesAgain() {
        // For this account, signIn routes straight to the status screen, and that routed intent is
        // used to start it.
        Intent routed = Host.signIn("13800000004");
        assertEquals(ResultActivity.class.getName(), routed.getComponent().getClassName());
        ResultActivity result = Host.start(ResultActivity.class, routed);
        awaitTitle(result, "审核未通过");
        assertEquals("身份证照片模糊，请重新上传清晰照片", text(result, R.id.result_description));
        // The exit button is hidden in the rejected state; the reapply button leads to the
        // agreement screen.
        assertEquals(View.GONE, result.findViewById(R.id.exit_btn).getVisibility());
        result.findViewById(R.id.show_reg_form).performClick();
        assertEquals(UIProtocolAgree.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    /** The panel for each state the reviewer sets, the hotline, approval -> main, logout -> login. */
    @Test
    public void panelFollowsReviewState() {
        String phone = "13900000601";
        Host.signIn(phone);
        // State 1 shows the submitted title; the screen is restarted after each change, so every
        // state is read on a fresh load.
        Host.backend().review(phone, 1, "");
        awaitTitle(Host.start(ResultActivity.class), "资料已提交");

        Host.backend().review(phone, 4, "");
        ResultActivity result = Host.start(ResultActivity.class);
        awaitTitle(result, "审核未通过");
        TextView desc = result.findViewById(R.id.result_description);
        // State 4 with an empty memo shows the hotline text, and a ClickableSpan in that text
        // opens a confirmation dialog.
        assertEquals("审核未通过，联系客服:4001234567", desc.getText().toString());
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // CALL_PHONE is not granted yet, so confirming starts the permission request instead of a
        // call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Host.nextIntent().getAction());
        // Request code 1005 with empty arrays acts like an interrupted request; no call intent may
        // follow.
        result.onRequestPermissionsResult(1005, new String[0], new int[0]); // request interrupted
        assertNull(Host.nextIntent());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        // With the permission granted, the same span and dialog now start ACTION_CALL to the
        // hotline number.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent call = Host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        // G3: the memo of this check, not the one read before it
        Host.backend().review(phone, 2, "驾驶证照片不全");
        result = Host.start(ResultActivity.class);
        awaitTitle(result, "审核未通过");
        // State 2 shows the memo from this review, so the earlier empty memo must not remain.
        assertEquals("驾驶证照片不全", text(result, R.id.result_description));
        assertEquals(View.VISIBLE, result.findViewById(R.id.show_reg_form).getVisibility());

        Host.backend().review(phone, 3, "");
        result = Host.start(ResultActivity.class);
        // State 3 finishes the screen, opens MainActivity and stores worker state 3 in Me.
        Host.await(result::isFinishing);
        assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertEquals(3, Me.info().getWorkerState());

        Host.backend().review(phone, 5, "");
        result = Host.start(ResultActivity.class);
        awaitTitle(result, "资格已自行注销");
        // In state 5 the exit button logs out, which clears Me's id, and opens the login screen.
        result.findViewById(R.id.exit_btn).performClick();
        assertNull(Me.info().id);
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    private static String text(ResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The title is set only after the status loads, so it is polled with Host.await.
     */
    private static void awaitTitle(ResultActivity a, String title) {
        Host.await(() -> title.equals(text(a, R.id.result_title)));
    }
}
