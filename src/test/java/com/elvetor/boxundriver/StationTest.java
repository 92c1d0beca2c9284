/*
 * Tests the station picker, UIStationSelect, which is opened with the "flag" extra the same way
 * the registration screen opens it. The list loads four stations from the backend, and typing in
 * the name field filters it. Submitting returns the ticked station as a Serializable inside a
 * "bundle" extra. Other cases cover the single empty-view row, a failed load that offers a retry,
 * and a head row that shifts positions. The check helper is also used by RegisterTest.
 */
package com.elvetor.boxundriver;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.model.BaseModel;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.view.activity.UIStationSelect;
import com.elvetor.boxundriver.view.adapter.StationListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the station picker, as the registration starts it. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @After
    public void end() {
        Host.end();
    }

    /** J5: lists the stations, filters by the typed name, returns the one selected. */
    @Test
    public void pickStationByName() {
        UIStationSelect select = open();
        RecyclerView list = select.findViewById(R.id.list_view);
        // The loaded list shows four stations and no other rows.
        Host.await(() -> list.getAdapter().getItemCount() == 4);
        select.findViewById(R.id.tv_submit).performClick();
        // Submitting before any station is ticked only shows a toast and does not finish the
        // screen.
        assertEquals("请选择绑定的检测站", ShadowToast.getTextOfLatestToast());
        check(list, 3);

        // G9: selecting in a shorter list after a search
        ((EditText) select.findViewById(R.id.et_station_name)).setText("番禺");
        // The filter leaves one match; ticking position 0 there has to return that row's station,
        // s3, not the row ticked before at position 3.
        Host.await(() -> list.getAdapter().getItemCount() == 1);
        check(list, 0);
        select.findViewById(R.id.tv_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result is read from a "bundle" extra under the key "selectedStation".
        InspectStation s = (InspectStation) shadowOf(select).getResultIntent()
                .getBundleExtra("bundle").getSerializable("selectedStation");
        assertEquals("s3", s.getId());
        assertTrue(select.isFinishing());
    }

    /** G8: a search with no match shows the empty view. */
    @Test
    public void noMatchShowsEmptyView() {
        UIStationSelect select = open();
        RecyclerView list = select.findViewById(R.id.list_view);
        Host.await(() -> list.getAdapter().getItemCount() == 4);
        ((EditText) select.findViewById(R.id.et_station_name)).setText("没有这个站");
        // Here the single row is the empty view, not a station.
        Host.await(() -> list.getAdapter().getItemCount() == 1);
        // A layout pass is needed first, or the list has no child views to inspect.
        layout(list);
        View empty = list.getChildAt(0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.check_empty_box).getVisibility());
        assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.check_empty_msg)).getText().toString());
        assertFalse(select.isFinishing());
    }

    /** A failed load says so in the empty view, whose icon then loads again. */
    @Test
    public void failedLoadOffersARetry() {
        Host.backend();
        Retrofit.Builder builder = BaseModel.NEW_BUILDER;
        // Port 9 on localhost does not answer, so the station load fails; the builder is put back
        // in finally so later tests use the real one.
        BaseModel.NEW_BUILDER = BaseModel.createBuilder("http://127.0.0.1:9/"); // no network
        UIStationSelect select;
        try {
            select = open();
        } finally {
            BaseModel.NEW_BUILDER = builder;
        }
        RecyclerView list = select.findViewById(R.id.list_view);
        // Any toast is taken as the sign that the failure was reported.
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.check_empty_box).getVisibility());
        // The empty view's icon has a click listener, which is the retry.
        assertTrue(list.getChildAt(0).findViewById(R.id.check_empty_icon).hasOnClickListeners());
    }

    /** With a head row above the stations, a row's check mark selects that row's station. */
    @Test
    public void headRowShiftsNoSelection() {
        UIStationSelect select = open();
        RecyclerView list = select.findViewById(R.id.list_view);
        Host.await(() -> list.getAdapter().getItemCount() == 4);
        ((StationListAdapter) list.getAdapter()).setHeadView(new View(select));
        list.getAdapter().notifyDataSetChanged();
        check(list, 4); // the last station
        // Ticking position 4 and then position 1 must return s1, the station at position 1, so the
        // head row shifts nothing.
        check(list, 1);
        select.findViewById(R.id.tv_submit).performClick();
        assertEquals("s1", ((InspectStation) shadowOf(select).getResultIntent()
                .getBundleExtra("bundle").getSerializable("selectedStation")).getId());
    }

    private static UIStationSelect open() {
        Host.backend();
        // The backend is started first, then the picker is opened with flag=true.
        return Host.start(UIStationSelect.class, new Intent(Host.app(), UIStationSelect.class).putExtra("flag", true));
    }

    /** Taps the check mark of a row. */
    static void check(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_check).performClick();
    }

    /**
     * Measures and lays out the list at exactly 720×1280, so RecyclerView creates view holders;
     * findViewHolderForAdapterPosition returns null for rows that were never laid out.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }
}
