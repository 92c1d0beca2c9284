/*
 * Robolectric tests of MainActivity after sign-in: the tabs and the Back confirmation, the version
 * check on start (newer, not newer, failed) and the profile tab's links. Each test signs in first
 * and keeps the routed Intent, which startMain uses to launch MainActivity. Teardown destroys that
 * activity, restores the backend's app version to 13 / "1.1.3", and ends Host. The helpers idle
 * the main looper after setup and clicks so that posted work runs before any assertion.
 * awaitDialog polls until a showing dialog of the wanted class is the latest one.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.dialog.TipDlg;
import com.elvetor.boxundriver.dialog.VersionInfoDlg;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.view.activity.UIEditUser;
import com.elvetor.boxundriver.view.activity.UIPayPassword;
import com.elvetor.boxundriver.view.activity.UIWallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 main screen, J8 update check, J12 profile tab. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The Intent the login routes to; startMain launches MainActivity with it, as the login would.
     */
    private Intent routed;
    /**
     * Kept so tearDown can destroy the activity; startMain overwrites it, so only the last
     * activity started is left for tearDown.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() {
        routed = Host.signIn("13800000001");
    }

    @After
    public void tearDown() {
        // Null when a test never called startMain.
        if (main != null) main.destroy();
        // Tests raise the version to 14 or set 0 and null; this puts back the value that the
        // no-newer-version case expects to produce no dialog.
        Host.backend().setAppVersion(13, "1.1.3");
        Host.end();
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted to the main thread.
        main = Robolectric.buildActivity(MainActivity.class, routed).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dlg, int id) {
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    /**
     * notThis lets a caller wait for a new dialog of the same class, as the retry test does with
     * its first dialog; null accepts any.
     */
    private static <T extends Dialog> T awaitDialog(Class<T> cls, Dialog notThis) {
        Host.await(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog() != notThis
                && ShadowDialog.getLatestDialog().isShowing());
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    /** J7: the home tab first, the profile tab on its button, Back asks before leaving. */
    @Test
    public void j7TabsAndBack() {
        MainActivity a = startMain();
        assertTrue(a.findViewById(R.id.worker_nick).isShown());
        click(a, R.id.profile_menu);
        assertTrue(a.findViewById(R.id.me_nick).isShown());
        assertFalse(a.findViewById(R.id.worker_nick).isShown());
        click(a, R.id.index_menu);
        assertTrue(a.findViewById(R.id.worker_nick).isShown());

        // Back does not finish at once: it shows a TipDlg, and Cancel dismisses it with the
        // activity still running.
        a.onBackPressed();
        TipDlg tip = awaitDialog(TipDlg.class, null);
        assertEquals("确认退出程序吗？", text(tip, R.id.tip_msg_view));
        tip.findViewById(R.id.cancel).performClick();
        assertFalse(tip.isShowing());
        assertFalse(a.isFinishing());
    }

    /** J8: a newer version -> dialog -> download with progress -> install intent. */
    @Test
    public void j8NewerVersionIsDownloadedAndInstalled() {
        // Version 14 counts as newer here, so startMain shows the update dialog.
        Host.backend().setAppVersion(14, "1.1.4");
        // The download below is expected to run with these storage permissions already granted.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = startMain();
        VersionInfoDlg dlg = awaitDialog(VersionInfoDlg.class, null);
        assertEquals("发现新版本：V1.1.4", text(dlg, R.id.title_tips_view));
        dlg.findViewById(R.id.update).performClick();

        // Read right after the tap, so the latest dialog must be the download's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.await(() -> !progress.isShowing());
        // A positive maximum equal to the progress means the download ran to its end before the
        // dialog closed.
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
        // Installing from this app is not allowed yet: its settings screen opens; the user allows it
        // there and comes back (that screen sets no result).
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Allowing installs before the result arrives makes the cancelled result lead on to the
        // install Intent.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install Intent carries the APK MIME type, and the activity finishes once it is
        // started.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(a.isFinishing());
    }

    /** J8 rules: no newer version shows nothing; declining the update closes the screen. */
    @Test
    public void noNewerVersionShowsNothingAndDecliningCloses() {
        MainActivity a = startMain();
        // The wait needs both the switch to be enabled and at least 500 ms to pass, so a late
        // update dialog would have had time to appear before the check below.
        long until = System.currentTimeMillis() + 500;
        Host.await(() -> a.findViewById(R.id.worker_state_switch).isEnabled() && System.currentTimeMillis() > until);
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionInfoDlg);
        // Destroyed before a second activity starts; startMain then points main at the second one
        // for tearDown.
        main.destroy();

        Host.backend().setAppVersion(14, "1.1.4");
        MainActivity b = startMain();
        awaitDialog(VersionInfoDlg.class, null).findViewById(R.id.cancel).performClick();
        assertTrue(b.isFinishing());
    }

    /** J8 rule: a failed check offers a retry, which checks again; cancelling it closes the screen. */
    @Test
    public void failedCheckOffersRetry() {
        // A version of 0 with no name makes the check fail, which shows the retry dialog.
        Host.backend().setAppVersion(0, null);
        MainActivity a = startMain();
        InteractiveDialog first = awaitDialog(InteractiveDialog.class, null);
        assertEquals("更新检测失败，请重新检测更新.", text(first, R.id.dialog_description));
        first.findViewById(R.id.dialog_ok).performClick();
        // Passing first makes the wait end only when a new dialog has replaced it, and
        // assertNotSame confirms that.
        InteractiveDialog second = awaitDialog(InteractiveDialog.class, first);
        assertNotSame(first, second);
        second.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    /** J12: the profile tab shows the user and opens the three screens only it leads to. */
    @Test
    public void j12ProfileTab() {
        MainActivity a = startMain();
        click(a, R.id.profile_menu);
        assertEquals("张师傅", ((TextView) a.findViewById(R.id.me_nick)).getText().toString());
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.me_phone)).getText().toString());
        assertTrue(a.findViewById(R.id.me_avatar).isShown());
        // Parallel arrays: the link at index i must open the screen at the same index, and each
        // click is checked against Host.nextIntent() right after it.
        int[] links = {R.id.edit_user_link, R.id.wallet_link, R.id.pay_pwd_link};
        Class<?>[] screens = {UIEditUser.class, UIWallet.class, UIPayPassword.class};
        for (int i = 0; i < links.length; i++) {
            a.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), Host.nextIntent().getComponent().getClassName());
        }
    }
}
