/*
 * Exercises the home list on the main screen against the backend. Each test builds MainActivity
 * through an ActivityController kept in main, so the next start or tearDown destroys it, and waits
 * until the online switch is enabled before it reads any view. Helpers read views by id, set the
 * switch, hand in a location fix and count or scroll list rows; loadOnlineList combines them into
 * the usual start, an online list of ten rows. The tests cover the header, the switch, when the
 * list shows, taking an order, paging, recycled rows and navigation.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elvetor.boxundriver.dialog.MapChooseDlg;
import com.elvetor.boxundriver.index.MainActivity;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderDetail;
import com.elvetor.boxundriver.view.fragment.HomeFragment;
import com.elvetor.boxundriver.view.refreshview.SmartRefreshLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 header and count, J10 online switch, J11 pending orders near me. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> main;
    private MainActivity a;

    @Before
    public void setUp() {
        // Starts the backend before the app makes any request.
        Host.backend();
        AMP.getAmp().setCurrentLocation(null); // no fix carried over from another test
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // The screen is destroyed first; Host.end then waits for calls that are still running.
        if (main != null) main.destroy();
        Host.end();
    }

    private void startMain(Intent intent) {
        // Only one MainActivity stays alive, so the previous one is destroyed before a new one
        // starts.
        if (main != null) main.destroy();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = main.get();
        // Waits for the switch to be enabled, the same sign setOnline uses for the backend's
        // answer.
        Host.await(() -> view(R.id.worker_state_switch).isEnabled());
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private boolean online() {
        return ((Checkable) view(R.id.worker_state_switch)).isChecked();
    }

    /** Taps the switch if it is not in the wanted state, and waits for the backend's answer. */
    private void setOnline(boolean on) {
        // Does nothing when the switch is already in the wanted state, so it works whatever state
        // the backend kept.
        if (online() != on) {
            view(R.id.worker_state_switch).performClick();
            // Waits for the backend's answer, which shows as the switch being enabled again.
            Host.await(() -> view(R.id.worker_state_switch).isEnabled());
        }
        assertEquals(on, online());
    }

    /** The host's part: AMap's client hands a fix to the fragment, its listener. */
    private void deliverFix(double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ((HomeFragment) a.getFragmentManager().findFragmentById(R.id.home_box)).onLocationChanged(fix);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.list_view);
    }

    private int rows() {
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        // An empty list still holds one item of view type 3; e.g. that single item counts as 0
        // rows, while ten orders count as 10.
        return adapter.getItemCount() == 1 && adapter.getItemViewType(0) == 3 ? 0 : adapter.getItemCount(); // 3: the empty view
    }

    private View row(int i) {
        // Scrolls and then idles so the row gets laid out; a row with no holder yet gives null.
        list().scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private Dialog click(View v) {
        v.performClick();
        // Idles so that any dialog the click opens is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void loadOnlineList() {
        startMain(Host.signIn("13800000001"));
        setOnline(true);
        deliverFix(23.12, 113.32);
        // Ten rows is what the tests expect from the first page.
        Host.await(() -> rows() == 10);
    }

    /** J9: an approved driver's avatar, name, phone and count; a station driver's station and count. */
    @Test
    public void j9HeaderAndCount() {
        startMain(Host.signIn("13800000001"));
        assertEquals("张三", text(R.id.worker_nick));
        assertEquals("13800000001", text(R.id.worker_phone));
        // Matches any number, since the count comes from the backend.
        Host.await(() -> text(R.id.worker_orders).matches("代审次数：\\d+次"));

        startMain(Host.signIn("13800000002"));
        assertEquals("示例机动车检测站(天河)", text(R.id.worker_nick));
        // The station account shows no phone.
        assertEquals(View.GONE, view(R.id.worker_phone).getVisibility());
        Host.await(() -> text(R.id.worker_orders).matches("检测站订单：\\d+单"));
    }

    /** J10: the switch goes online and back, and the backend keeps the state for the user. */
    @Test
    public void j10SwitchKeptByBackend() {
        Intent routed = Host.signIn("13800000001");
        startMain(routed);
        boolean was = online();
        // Flips whatever state the backend kept, so the test works from either starting state.
        setOnline(!was);
        // A new screen has to read the state back from the backend.
        startMain(routed);
        assertEquals(!was, online());
        // Restored, because later tests in the same JVM share the backend and its state.
        setOnline(was);
    }

    /** Online state: the list waits for a fix, loads while online, and is hidden and emptied offline. */
    @Test
    public void listOnlyOnlineWithAFix() {
        startMain(Host.signIn("13800000001"));
        a.getFragmentManager().findFragmentById(R.id.home_box)
                .onRequestPermissionsResult(1002, new String[0], new int[0]); // request interrupted
        // An interrupted permission request shows the permission title as a toast.
        assertEquals(a.getString(R.string.permission_title), ShadowToast.getTextOfLatestToast());
        setOnline(true);
        // Online without a fix, because setUp cleared the location, so the empty view shows the
        // location-failure text.
        assertEquals("定位失败，请重试...", text(R.id.check_empty_msg));
        deliverFix(23.12, 113.32);
        Host.await(() -> rows() == 10);
        setOnline(false);
        // Going offline hides the list and leaves it with no rows.
        assertEquals(View.INVISIBLE, list().getVisibility());
        assertEquals(0, rows());
    }

    /** J11: "接车" on a row -> confirm -> the backend moves the order -> its detail opens. */
    @Test
    public void j11PickUpOpensTheOrder() {
        loadOnlineList();
        View first = row(0);
        String licence = text(first, R.id.licence_view);
        Dialog confirm = click(first.findViewById(R.id.request_order_business));
        assertEquals("请确认检测站已经联系车主并接到车子？", ((TextView) confirm.findViewById(R.id.dialog_description)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();

        Intent[] detail = new Intent[1];
        // The one-element array lets the lambda keep the intent it takes, because a local variable
        // cannot be assigned inside a lambda.
        Host.await(() -> (detail[0] = Host.nextIntent()) != null);
        assertEquals(UIWorkerOrderDetail.class.getName(), detail[0].getComponent().getClassName());
        CheckOrder order = (CheckOrder) detail[0].getSerializableExtra("order");
        assertEquals(licence, order.getLicenseCode());
        // The intent carries both the whole order and its id.
        assertEquals(order.getId(), detail[0].getStringExtra("orderId"));
        // Walks the lifecycle as if the detail screen had closed; the test then expects ten rows
        // whose first row is a different order.
        main.pause().stop().restart().start().resume(); // back from the detail screen
        Host.await(() -> rows() == 10 && row(0) != null && !licence.equals(text(row(0), R.id.licence_view)));
    }

    /** Paging: load more appends the next page; the first empty page ends it; a refresh starts over. */
    @Test
    public void loadMoreEndsAtTheFirstEmptyPage() throws Exception {
        loadOnlineList();
        SmartRefreshLayout refresh = (SmartRefreshLayout) view(R.id.refresh_layout);
        // loadmoreFinished is private, so reflection reads it to see when paging has ended.
        Field finished = SmartRefreshLayout.class.getDeclaredField("loadmoreFinished");
        finished.setAccessible(true);
        // Scrolling far past the end fires the scroll listener's load-more.
        list().scrollBy(0, 100000);
        Host.await(() -> rows() > 10);
        int all = rows();
        // The second load-more gets an empty page, which sets loadmoreFinished and leaves the row
        // count unchanged.
        list().scrollBy(0, 100000);
        Host.await(() -> isTrue(finished, refresh));
        assertEquals(all, rows());

        list().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull from the top refreshes; the test expects ten rows again with paging open.
        pull(refresh);
        Host.await(() -> rows() == 10 && !isTrue(finished, refresh));
    }

    private static boolean isTrue(Field f, Object o) {
        try {
            return f.getBoolean(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View v) {
        // Every event shares one time stamp; only the y values matter to the layout.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves down in steps of 20; the first move past the touch slop starts the pull, and each
        // later move sets the offset to half the travel since then, e.g. a pull that starts at y
        // 70 ends at (450 - 70) / 2 = 190 pixels.
        for (int y = 70; y <= 450; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Released at the last move's y, so handlePull keeps the full offset and refreshes if it
        // reaches the header height.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recycled rows show their own order: the station row again, no number or contact of another. */
    @Test
    public void recycledRowsShowTheirOwnOrder() {
        // Reset first, so the edits below start from the stored orders.
        Host.backend().reset();
        for (JsonObject o : OrdersTest.storedOrders()) {
            // The first row loses its station and the other rows lose their number and contact
            // details, so a recycled view that kept the first row's state would show that state on
            // a later row.
            if (o.get("id").getAsString().equals("o2001")) o.remove("stationId"); // the first row
            else for (String k : new String[]{"orderNo", "contactPerson", "phone"}) o.remove(k);
        }
        try {
            loadOnlineList();
            for (int i = 1; i < 10; i++) { // scrolled down row by row
                View r = row(i);
                // Every later row must show the station part again and no text left over from
                // another order.
                assertEquals(View.VISIBLE, r.findViewById(R.id.ll_station_location).getVisibility());
                assertEquals("", text(r, R.id.tv_order_num) + text(r, R.id.tv_order_contract_name) + text(r, R.id.tv_order_contract_phone));
            }
        } finally {
            // Reset in finally, so later tests get the stored orders back even after a failure.
            Host.backend().reset();
        }
    }

    /** J11 navigation: the chosen map app's intent, or a toast when it is not installed. */
    @Test
    public void navigationNeedsTheMapApp() {
        loadOnlineList();
        View first = row(0);
        // Opens the map chooser from the car location and picks AMap while it is not installed.
        click(click(first.findViewById(R.id.ll_car_location)).findViewById(R.id.open_gao_de));
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering a package under AMap's package name makes the app treat AMap as installed.
        shadowOf(a.getPackageManager()).installPackage(amap);
        Dialog choose = click(first.findViewById(R.id.ll_station_location));
        // The station location opens the same chooser dialog.
        assertTrue(choose instanceof MapChooseDlg);
        click(choose.findViewById(R.id.open_gao_de));
        Intent navi = Host.nextIntent();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        // The intent uses AMap's navigation scheme.
        assertTrue(navi.getDataString().startsWith("androidamap://navi?"));

        // The Baidu option still fails, since only AMap was installed.
        click(click(first.findViewById(R.id.ll_car_location)).findViewById(R.id.open_bai_du));
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
    }
}
