/*
 * Checks the splash screen's version label and where the app goes once its one-second splash ends.
 * The first test runs with no login stored; the second tries three accounts whose worker state
 * differs. routeAfterLogin signs in, starts the splash again and reads which screen it opens.
 */
package com.elvetor.boxundriver;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.view.activity.LoginActivity;
import com.elvetor.boxundriver.view.activity.ResultActivity;
import com.elvetor.boxundriver.view.activity.UIProtocolAgree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launch, the splash and the routing by the stored login. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @After
    public void end() {
        Host.end();
    }

    @Test
    public void freshInstallLandsOnLogin() {
        EntryActivity entry = Host.start(EntryActivity.class);
        assertEquals("1.1.3", ((TextView) entry.findViewById(R.id.tv_app_version_code)).getText().toString());
        // Runs the main looper through the splash delay, so the next screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), Host.next().getClass().getName());
    }

    /** The stored worker state picks the screen: 0 -> agreement, 1 -> result, 3 -> main (type stored). */
    @Test
    public void storedLoginRoutesByWorkerState() {
        assertEquals(UIProtocolAgree.class, routeAfterLogin("13800000003"));
        assertEquals(ResultActivity.class, routeAfterLogin("13800000005"));
        assertEquals(MainActivity.class, routeAfterLogin("13800000002"));
        // The route to the main screen also stores the driver type in the app's preferences.
        assertEquals("1", Host.app().getSharedPreferences("clb_auto_check_user", Context.MODE_PRIVATE)
                .getString("clb_auto_check_worker_driver_type", null));
    }

    private static Class<?> routeAfterLogin(String phone) {
        Host.signIn(phone);
        Host.start(EntryActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        try {
            // signIn has already taken the login screen's own intent, so this is the one the
            // splash started.
            return Class.forName(Host.nextIntent().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
