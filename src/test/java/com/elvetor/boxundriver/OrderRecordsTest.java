package com.elvetor.boxundriver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.view.activity.UIConfirmProcess;
import com.elvetor.boxundriver.view.activity.UIImage;
import com.elvetor.boxundriver.view.activity.UIReturnDetail;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 take-over record, J16 return record, J17 picture viewer, opened from the order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {

    @After
    public void end() {
        Host.end();
    }

    @Before
    public void setUp() {
        Host.backend().reset();
        Host.signIn("13800000001");
    }

    /** The detail of a loaded order; its progress links are set once the order has loaded. */
    private static UIWorkerOrderDetail detail(String orderId) {
        UIWorkerOrderDetail ui = Host.start(UIWorkerOrderDetail.class,
                new Intent(Host.app(), UIWorkerOrderDetail.class).putExtra("orderId", orderId));
        Host.await(() -> ui.findViewById(R.id.first_link).hasOnClickListeners());
        return ui;
    }

    /** The screen a tap on view id of from opens, started as the system would. */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Host.next();
    }

    /** Leaf rows of a check-item tree as "name", or "name✓" when shown as checked. */
    static List<String> leaves(View v) {
        List<String> out = new ArrayList<>();
        if (v.hasOnClickListeners() && v.findViewById(R.id.node_value) != null) { // one row
            ImageView s = v.findViewById(R.id.node_selector);
            if (s.getVisibility() == View.VISIBLE) {
                boolean checked = shadowOf(s.getDrawable()).getCreatedFromResId() == R.mipmap.meet_check_item_checked;
                out.add(((TextView) v.findViewById(R.id.node_value)).getText() + (checked ? "✓" : ""));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(leaves(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Taps the row of the tree item called name. */
    static void tap(View v, String name) {
        TextView t = v.findViewById(R.id.node_value);
        if (v.hasOnClickListeners() && t != null && name.contentEquals(t.getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tap(((ViewGroup) v).getChildAt(i), name);
        }
    }

    // J15: the take-over record of a settled order, from the detail's first step
    @Test
    public void j15_takeOverRecordShowsItemsMileageAndAlbums() {
        Activity ui = open(detail("o3010"), R.id.first_link);
        assertTrue(ui instanceof UIConfirmProcess);
        Host.await(() -> ui.findViewById(R.id.loading_box).getVisibility() == View.INVISIBLE);
        assertEquals("接车信息", OrdersTest.text(ui, R.id.top_bar_title));
        assertEquals("[行驶证✓, 交强险保单✓, 车钥匙, 备胎✓, 三角警示牌, 灭火器, 外观划痕, 轮胎磨损, 灯光故障, 其它]",
                leaves(ui.findViewById(R.id.check_items_box)).toString());
        assertEquals("3/10", OrdersTest.text(ui, R.id.count_first_view));
        assertEquals("1/3", OrdersTest.text(ui, R.id.count_second_view));
        assertEquals("2/3", OrdersTest.text(ui, R.id.count_driver_view));
        ui.findViewById(R.id.mile_pic).performClick();
        assertTrue(Host.nextIntent().getStringExtra("show_pic_url").endsWith("id=mile-1"));
        ui.findViewById(R.id.operate_btn).performClick();
        assertTrue(ui.isFinishing());
    }

    // J16: the return record of a settled order, from the detail's finish mark
    @Test
    public void j16_returnRecordShowsReturnedItemsAndPictures() {
        Activity ui = open(detail("o3010"), R.id.finish_icon);
        assertTrue(ui instanceof UIReturnDetail);
        Host.await(() -> ui.findViewById(R.id.loading_box).getVisibility() == View.INVISIBLE);
        assertEquals("[行驶证✓, 交强险保单✓, 备胎✓]", leaves(ui.findViewById(R.id.check_items_box)).toString());
        assertEquals("1/3", OrdersTest.text(ui, R.id.count_second_view));
        ui.findViewById(R.id.mile_pic).performClick();
        assertTrue(Host.nextIntent().getStringExtra("show_pic_url").endsWith("id=ret-mile-1"));
    }

    /** A part-returned order shows the part record; an order without a take-over record closes. */
    @Test
    public void returnRecordFollowsTheStatusAndMissingRecordsClose() {
        Activity part = open(detail("o3007"), R.id.fourth_link);
        Host.await(() -> part.findViewById(R.id.loading_box).getVisibility() == View.INVISIBLE);
        assertEquals("[行驶证✓, 交强险保单, 备胎]", leaves(part.findViewById(R.id.check_items_box)).toString());

        Activity none = Host.start(UIConfirmProcess.class, new Intent(Host.app(), UIConfirmProcess.class)
                .putExtra("order_id", "o3001").putExtra("only_show", true).putExtra("action_role", "driver"));
        Host.await(none::isFinishing);
        assertEquals("加载失败:该订单暂无接车记录", ShadowToast.getTextOfLatestToast());
    }

    // J17: the arrival photo from the detail's second step; delete only where the caller allows it
    @Test
    public void j17_viewerShowsThePictureAndDeletesWhereAllowed() {
        UIWorkerOrderDetail detail = detail("o3010");
        Intent[] shown = new Intent[1];
        Host.await(() -> { // the arrival picture's URL comes in its own reply
            detail.findViewById(R.id.second_link).performClick();
            return (shown[0] = Host.nextIntent()) != null;
        });
        UIImage ui = Host.start(UIImage.class, shown[0]);
        Host.await(() -> ((ImageView) ui.findViewById(R.id.image_view)).getDrawable() != null);
        assertEquals(View.GONE, ui.findViewById(R.id.delete).getVisibility());

        UIImage album = Host.start(UIImage.class, new Intent(Host.app(), UIImage.class)
                .putExtra("show_pic_index", 1).putExtra("show_pic_position", 2).putExtra("is_just_show", false)
                .putExtra("show_pic_url", ui.getIntent().getStringExtra("show_pic_url")));
        album.findViewById(R.id.delete).performClick();
        OrdersTest.dialogOk();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(2, shadowOf(album).getResultIntent().getIntExtra("show_pic_position", -1));
        assertEquals(1, shadowOf(album).getResultIntent().getIntExtra("show_pic_index", -1));
    }
}
