package com.elvetor.boxundriver;

import android.os.Looper;
import android.widget.TextView;

import com.elvetor.boxundriver.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launch, the splash and the routing by the stored login. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Test
    public void freshInstallLandsOnLogin() {
        EntryActivity entry = Host.start(EntryActivity.class);
        assertEquals("1.1.3", ((TextView) entry.findViewById(R.id.tv_app_version_code)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), Host.next().getClass().getName());
    }
}
