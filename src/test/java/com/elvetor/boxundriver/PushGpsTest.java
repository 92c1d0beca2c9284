package com.elvetor.boxundriver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.elvetor.boxundriver.jpush.JPushManager;
import com.elvetor.boxundriver.jpush.JPushReceiver;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 pushes, J29 GPS upload. */
@RunWith(RobolectricTestRunner.class)
public class PushGpsTest {

    @After
    public void end() {
        Host.end();
    }

    @Before
    public void freshProcess() throws Exception {
        Host.backend();
        Field model = GPSModel.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(null, null); // a new process: the GPS model is made again from its saved ids
    }

    /** The alias the JPush client holds (stand-in's own store). */
    private static String clientAlias() {
        return Host.app().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null);
    }

    private static String cachedAlias() {
        return Host.app().getSharedPreferences(JPushManager.JPUSH_CACHE, Context.MODE_PRIVATE)
                .getString(JPushManager.JPUSH_CACHE_ALIAS, null);
    }

    /** The host's part: a notification arrives as the SDK's broadcast. */
    private static void push(String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.setPackage(Host.app().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "您附近有新的待接订单");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        Host.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J28: the alias is the user id from login; a notification plays the order tone. */
    @Test
    public void j28AliasAtLoginAndOrderTone() {
        Host.signIn("13800000001");
        Host.await(() -> "u1001".equals(cachedAlias()));
        assertEquals("u1001", clientAlias());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        push("{\"orderId\":\"o2001\"}");
        assertEquals(1, players.size());
        assertEquals(R.raw.order_tips, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("u1001", Me.info().id);
    }

    /** A failed alias set is set again, a failed delete deleted again. */
    @Test
    public void failedAliasOperationIsRetried() {
        Host.signIn("13800000001");
        Host.await(() -> "u1001".equals(cachedAlias()));
        JPushReceiver receiver = new JPushReceiver();
        receiver.onAliasOperatorResult(Host.app(), new JPushMessage(1002, "u1001", 6002));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1001", clientAlias());
        receiver.onAliasOperatorResult(Host.app(), new JPushMessage(1002, null, 6002));
        Host.await(() -> cachedAlias() == null);
        assertNull(clientAlias());
    }

    /** Forced logout: "updateUser" logs out, removes the alias (client and cache) and shows login. */
    @Test
    public void updateUserForcesLogout() {
        Host.signIn("13800000001");
        Host.await(() -> "u1001".equals(cachedAlias()));
        push("{\"type\":\"updateUser\"}");
        Host.await(() -> cachedAlias() == null);
        assertNull(clientAlias());
        assertNull(Me.info().id);
        assertEquals("司机信息变更，强制退出，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    private static AMapLocation fix(double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    /** J29: with the worker (from login) and an order set, each fix is posted for that order. */
    @Test
    public void j29FixesArePostedForTheOrder() {
        Host.signIn("13800000001");
        GPSModel gps = GPSModel.getModel(Host.app());
        gps.updateOrderId("o3003"); // as the order screens do once the car is taken over
        AMapLocation failed = fix(0, 0); // a failed fix comes with an error code and no position
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        gps.onLocationChanged(failed);
        gps.onLocationChanged(fix(23.1311, 113.3111)); // the host's part: AMap's client hands in a fix
        Host.await(() -> Host.backend().track("o3003").contains("113.3111") && !Host.callsRunning());
        assertFalse(Host.backend().track("o3003").contains("\"longitude\":0.0"));
        gps.updateOrderId(null);
    }

    /** Posting needs both ids; the worker id outlives a restart. */
    @Test
    public void postsOnlyWithBothIds() throws Exception {
        GPSModel.getModel(Host.app()).updateOrderId("o3004");
        GPSModel.getModel(Host.app()).onLocationChanged(fix(23.2001, 113.2001)); // no worker yet
        Host.signIn("13800000001");
        GPSModel.getModel(Host.app()).updateOrderId(null);
        GPSModel.getModel(Host.app()).onLocationChanged(fix(23.2002, 113.2002)); // no order

        freshProcess();
        GPSModel.getModel(Host.app()).updateOrderId("o3004");
        GPSModel.getModel(Host.app()).onLocationChanged(fix(23.2003, 113.2003));
        Host.await(() -> Host.backend().track("o3004").contains("113.2003"));
        String track = Host.backend().track("o3004");
        assertTrue(track.contains("u1001"));
        assertFalse(track.contains("113.2001"));
        assertFalse(track.contains("113.2002"));
        GPSModel.getModel(Host.app()).updateOrderId(null);
    }
}
