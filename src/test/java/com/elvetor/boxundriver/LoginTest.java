package com.elvetor.boxundriver;

import android.content.Intent;

import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.Me;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J2: login by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void approvedDriverLogsInToMain() {
        Intent next = Host.signIn("13800000001");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1001", Me.info().id);
        assertEquals(3, Me.info().getWorkerState());
    }
}
