package com.elvetor.boxundriver;

import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderDetail;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J13 order list, J14 order detail, and the state rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @After
    public void end() {
        Host.end();
    }

    @Before
    public void setUp() {
        Host.backend().reset();
        Host.signIn("13800000001");
    }

    /** The result the backend answers for GET path now. */
    static JsonElement get(String path) {
        try (InputStreamReader in = new InputStreamReader(new URL(Host.backend().baseUrl()
                + "/apporder/order/" + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().get("result");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The backend's own stored order, to put it in a state that no seeded order has. */
    static JsonObject stored(String id) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(Host.backend(), "store"), "order",
                ReflectionHelpers.ClassParameter.from(String.class, id));
    }

    /** The order as the backend stores it now. */
    static JsonObject order(String id) {
        return get("motorman/order/orderinfo?orderId=" + id).getAsJsonObject();
    }

    /** The orders the backend keeps (Host.backend().reset() puts them back). */
    static List<JsonObject> storedOrders() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(Host.backend(), "store"), "orders");
    }

    /** The texts of view id in the rows the list shows now (laid out first). */
    static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.isShown() ? t.getText().toString() : "-");
        }
        return out;
    }

    /** A finger dragging down from the top of v and letting go. */
    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
    }

    static void dialogOk() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_ok).performClick();
    }

    // J13: tabs, paging, search by plate, a card opens the detail
    @Test
    public void j13_listPagesFiltersSearchesAndOpensDetail() {
        UIWorkerOrderManager ui = Host.start(UIWorkerOrderManager.class);
        RecyclerView list = ui.findViewById(R.id.list_view);
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000); // to the end: the next page loads
        Host.await(() -> list.getAdapter().getItemCount() == 13);
        list.scrollBy(0, -100000);
        pullDown(ui.findViewById(R.id.refresh_layout)); // back to the first page
        Host.await(() -> list.getAdapter().getItemCount() == 10);

        ((ViewGroup) ui.findViewById(R.id.tab_bar)).getChildAt(1).performClick(); // 待接车
        Host.await(() -> rows(list, R.id.licence_view).size() == 2);

        ui.findViewById(R.id.top_right_menu_view).performClick();
        ui.findViewById(R.id.province_view).performClick();
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                ui.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (int code : new int[]{18, 10, 3, 12, 0, 0, 2}) keys.onKey(code, null); // 粤A3C002
        ui.findViewById(R.id.top_right_menu_view).performClick();
        Host.await(() -> rows(list, R.id.licence_view).equals(java.util.Arrays.asList("粤A3C002")));
        assertEquals("接车", rows(list, R.id.btn_operate).get(0));

        list.getChildAt(0).findViewById(R.id.order_card).performClick();
        Intent next = Host.nextIntent();
        assertEquals(UIWorkerOrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("o3002", next.getStringExtra("orderId"));
    }

    // J14: fields, 接车 then 还车 through the backend, call, navigate
    @Test
    public void j14_detailTakesAndReturnsTheCar() {
        stored("o3001").addProperty("scheduleDate",
                UIWorkerOrderDetail.DF.format(new java.util.Date(System.currentTimeMillis() + 3600000)));
        UIWorkerOrderDetail ui = Host.start(UIWorkerOrderDetail.class,
                new Intent(Host.app(), UIWorkerOrderDetail.class).putExtra("orderId", "o3001"));
        TextView operate = ui.findViewById(R.id.operate_btn);
        Host.await(() -> !text(ui, R.id.licence_view).isEmpty()); // loaded ("接车" is the layout's text)
        assertEquals("接车", operate.getText().toString());
        assertFalse(ui.findViewById(R.id.first_link).hasOnClickListeners()); // no record yet
        assertEquals("粤A3C001", text(ui, R.id.licence_view));
        assertEquals("BX202500003001", text(ui, R.id.tv_order_num));
        assertEquals("全程服务模式", text(ui, R.id.mode_name_view));
        assertEquals("示例机动车检测站(天河)", text(ui, R.id.check_place_view));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.count_down_time_view).getVisibility()); // within two hours

        operate.performClick();
        dialogOk();
        Host.await(() -> "还车".contentEquals(operate.getText()));
        assertEquals(6, order("o3001").get("status").getAsInt());
        assertTrue(ui.findViewById(R.id.second_link).hasOnClickListeners()); // at the station: its photo
        operate.performClick();
        dialogOk();
        Host.await(() -> ui.findViewById(R.id.bottom_bar).getVisibility() == View.GONE);
        assertEquals(12, order("o3001").get("status").getAsInt());

        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ui.findViewById(R.id.contact_phone).performClick();
        dialogOk();
        Intent call = Host.nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + order("o3001").get("phone").getAsString(), call.getDataString());

        ui.findViewById(R.id.meet_place_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gao_de).performClick();
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
    }

    // a pick-up in the detail opened from the list opens no second detail from the list below
    @Test
    public void onlyTheScreenOnTopActsOnAPickUp() {
        Robolectric.buildActivity(UIWorkerOrderManager.class).setup().pause().stop();
        UIWorkerOrderDetail ui = Host.start(UIWorkerOrderDetail.class,
                new Intent(Host.app(), UIWorkerOrderDetail.class).putExtra("orderId", "o3001"));
        TextView operate = ui.findViewById(R.id.operate_btn);
        Host.await(() -> !text(ui, R.id.licence_view).isEmpty()); // loaded ("接车" is the layout's text)
        shadowOf(Host.app()).clearNextStartedActivities();
        operate.performClick();
        dialogOk();
        Host.await(() -> "还车".contentEquals(operate.getText()));
        assertNull(Host.nextIntent());
    }

    /** A cancelled pick-up says so; the message's tap closes the detail. */
    @Test
    public void cancelledOrderSaysSoAndCloses() {
        UIWorkerOrderDetail ui = Host.start(UIWorkerOrderDetail.class,
                new Intent(Host.app(), UIWorkerOrderDetail.class).putExtra("orderId", "o3002"));
        Host.await(() -> !text(ui, R.id.licence_view).isEmpty());
        View cancel = new View(ui);
        cancel.setId(R.id.cancel_btn);
        ui.onClick(cancel);
        dialogOk();
        TakeOverTest.closed(ui, "取消订单成功!");
        assertEquals(2, order("o3002").get("status").getAsInt());
    }

    /** A row rebound to an order without contact or phone shows none left from the order before. */
    @Test
    public void rowsShowNoContactOfAnotherOrder() {
        for (String id : new String[]{"o3001", "o3002"}) {
            stored(id).remove("contactPerson");
            stored(id).remove("phone");
        }
        try {
            UIWorkerOrderManager ui = Host.start(UIWorkerOrderManager.class);
            RecyclerView list = ui.findViewById(R.id.list_view);
            Host.await(() -> rows(list, R.id.licence_view).size() == 10);
            ((ViewGroup) ui.findViewById(R.id.tab_bar)).getChildAt(1).performClick(); // 待接车: o3001, o3002
            Host.await(() -> rows(list, R.id.licence_view).size() == 2);
            assertEquals("[联系人：, 联系人：]", rows(list, R.id.tv_order_contract_name).toString());
            assertEquals("[联系电话：, 联系电话：]", rows(list, R.id.tv_order_contract_phone).toString());
        } finally {
            Host.backend().reset();
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The two status tables of CheckOrder.state(): full-course orders of sources 0-3, and the rest. */
    @Test
    public void statusMapsToStateInBothTables() {
        String fine = "REBOOK ABEND REFUND CUSTOMCANCEL USERCANCEL ORDERABEND UNPAID PAID PIKING MEETING "
                + "MEETINGCAR ARRIVED LEAVE HALFRETURN FULLRETURN PICKED HALFSUBMIT COMPLETE";
        String collapsed = "REBOOK ABEND REFUND CUSTOMCANCEL USERCANCEL ORDERABEND UNPAID PAID MEETING MEETING "
                + "LEAVE LEAVE LEAVE FULLRETURN FULLRETURN LEAVE LEAVE COMPLETE";
        assertEquals(fine, states(2, 3));
        assertEquals(collapsed, states(1, 0));
        assertEquals(collapsed, states(2, 4));
        CheckOrder o = new CheckOrder(null);
        o.setStatus(13);
        assertNull(o.state());
    }

    private static String states(int agentModel, int source) {
        StringBuilder sb = new StringBuilder();
        for (int s = -5; s <= 12; s++) {
            CheckOrder o = new CheckOrder(null);
            o.setAgentModel(agentModel);
            o.setOrderSource(source);
            o.setStatus(s);
            sb.append(sb.length() == 0 ? "" : " ").append(o.state());
        }
        return sb.toString();
    }

    /** Each tab filters by status; every row's operate button follows its state. */
    @Test
    public void tabsFilterByStatusAndRowsOfferTheirOperation() {
        UIWorkerOrderManager ui = Host.start(UIWorkerOrderManager.class);
        RecyclerView list = ui.findViewById(R.id.list_view);
        ViewGroup tabs = ui.findViewById(R.id.tab_bar);
        String[] expected = {null, "粤A3C001 接车,粤A3C002 接车",
                "粤A3C003 还车,粤A3C004 还车,粤A3C005 还车,粤A3C006 还车,粤A3C007 还车,粤A3C008 还车,粤A3C009 还车,粤A3C011 还车",
                "粤A3C010 -,粤A3C013 -"};
        tabs.getChildAt(3).performClick(); // left at once: its query must not hold back the next tab
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getChildAt(tab).performClick();
            String want = expected[tab];
            Host.await(() -> want.equals(cards(list)));
        }
    }

    /** "plate operate" of every row, sorted; "-" where the row offers no operation. */
    private static String cards(RecyclerView list) {
        List<String> plates = rows(list, R.id.licence_view);
        List<String> ops = rows(list, R.id.btn_operate);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < plates.size() && i < ops.size(); i++) out.add(plates.get(i) + " " + ops.get(i));
        java.util.Collections.sort(out);
        return String.join(",", out);
    }
}
