/*
 * Drives the take-over, arrival, give-back and offer screens under Robolectric, starting each with
 * the intent its caller builds and checking what the screen shows and what the fake backend then
 * holds for the order. The pick helper plays a photo through the album picker and the preview,
 * feeding each activity result back by hand. Later checks build on these helpers: licenceStep,
 * uploaded and giveBack. setUp resets the backend and signs in before every test, so order
 * statuses changed by one test do not carry into the next. Tests that point boxundriver.backend
 * elsewhere restore it afterwards.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.view.activity.UIConfirmArrivedStation;
import com.elvetor.boxundriver.view.activity.UIConfirmTakeOver;
import com.elvetor.boxundriver.view.activity.UIConfirmTakeOver2;
import com.elvetor.boxundriver.view.activity.UIGiveBackCar;
import com.elvetor.boxundriver.view.activity.UIStriveOrder;
import com.elvetor.boxundriver.view.activity.UIPicturePreview;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22: the take-over, arrival, give-back and offer screens, started as their starters build them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture preview decodes its Uri for real
public class TakeOverTest {

    /**
     * Every test ends through Host.end, whatever screens it started.
     */
    @After
    public void end() {
        Host.end();
    }

    /**
     * The reset must come before signIn and before any helper reads a fixture order. The camera
     * and storage grants let the photo menu and camera paths run without a permission prompt.
     */
    @Before
    public void setUp() {
        Host.backend().reset();
        Host.signIn("13800000001");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small PNG as the album hands it over. */
    static Uri png() {
        // A real file is written because the class runs in NATIVE graphics mode and the preview
        // decodes this Uri. Any I/O failure becomes an AssertionError, so the test fails at the
        // pick that needed the picture.
        try {
            File f = File.createTempFile("album", ".png", Host.app().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(f);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps view id, picks the album's picture from the photo menu and confirms its preview. */
    static void pick(Activity a, int id) {
        // The order is fixed. The tap opens the photo menu dialog, and open_album starts the
        // picker. The screen starts the preview only after it receives the picker result, and the
        // preview intent only exists after that result.
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_album).performClick();
        ShadowActivity sa = shadowOf(a);
        // The picker's answer is a fresh 64x48 PNG, delivered as the data Uri of a RESULT_OK
        // intent.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(png()));
        Intent preview = sa.getNextStartedActivityForResult().intent;
        // The preview runs as a real activity, and its own result intent is what the screen
        // receives back. A change to the preview's result therefore shows up here.
        UIPicturePreview p = Host.start(UIPicturePreview.class, preview);
        p.findViewById(R.id.operate_btn).performClick();
        sa.receiveResult(preview, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        // Cleared so the next pick's getNextStartedActivityForResult returns that pick's picker,
        // not a leftover intent.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /**
     * Counts INVISIBLE and GONE alike as hidden.
     */
    static boolean hidden(Activity a, int id) {
        return a.findViewById(id).getVisibility() != View.VISIBLE;
    }

    /** The intent UIWorkerOrderDetail.confirmTakeOver builds for the order (its extras copied). */
    static Intent takeOver(Class<?> screen, String orderId) {
        // Extras are read from the fixture order. payStatus, agentModel and orderSource are read
        // as ints and productServiceId as a string, so a fixture without one of these fields fails
        // here, before the screen starts.
        JsonObject o = OrdersTest.order(orderId);
        return new Intent(Host.app(), screen)
                .putExtra("flag", true)
                .putExtra("order_id", orderId)
                .putExtra("order_pay_state", o.get("payStatus").getAsInt())
                .putExtra("modeType", o.get("agentModel").getAsInt())
                .putExtra("orderSource", o.get("orderSource").getAsInt())
                .putExtra("productServiceId", o.get("productServiceId").getAsString());
    }

    /** Step 1 of UIConfirmTakeOver2: both licence pages recognised and confirmed. */
    static UIConfirmTakeOver2 licenceStep(String orderId) {
        // Carries the screen through step 1. Next with no photos raises the licence alert. The
        // front page is then picked and recognised, the flat page is picked, and Next brings the
        // confirmation dialog with the recognised plate. Confirming it reveals step 2.
        UIConfirmTakeOver2 ui = Host.start(UIConfirmTakeOver2.class, takeOver(UIConfirmTakeOver2.class, orderId));
        // The check items load asynchronously. Waiting for them keeps step 3 from having an empty
        // list later.
        Host.await(() -> ((android.view.ViewGroup) ui.findViewById(R.id.check_items_box)).getChildCount() > 0);
        ui.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传2张行驶证照片（正页正面，副业正面）", alert());
        pick(ui, R.id.iv_driver_front);
        // A hidden upload box alone does not mean the page was recognised, so the recognition
        // toast is awaited too.
        Host.await(() -> hidden(ui, R.id.uploading_view_box_front) && "行驶证信息采集成功".equals(ShadowToast.getTextOfLatestToast()));
        pick(ui, R.id.iv_driver_flat);
        Host.await(() -> hidden(ui, R.id.uploading_view_box_flat));
        ui.findViewById(R.id.tv_next).performClick();
        // The dialog appears only after the screen gets the recognised data. Until then the latest
        // dialog may still be the photo menu, which has no tv_confirm.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        android.app.Dialog lic = ShadowDialog.getLatestDialog();
        assertEquals("粤A3C002", ((TextView) lic.findViewById(R.id.tv_car_num)).getText().toString());
        lic.findViewById(R.id.tv_confirm).performClick();
        Host.await(() -> !hidden(ui, R.id.rl_step_2));
        return ui;
    }

    // J18: licence photos recognised, car photos, items -> take-over process submitted
    @Test
    public void j18_takeOverInThreeStepsSubmitsTheProcess() {
        // Step 2 needs only slots 1 and 3 here. One tapped item then goes to the backend as the
        // single nonItem id, and both licence pictures go as driverPictures. Status 5 is the
        // post-take-over status the fixture backend sets.
        UIConfirmTakeOver2 ui = licenceStep("o3002");
        pick(ui, R.id.iv_photo_1);
        pick(ui, R.id.iv_photo_3);
        Host.await(() -> hidden(ui, R.id.uploading_view_box_photo_1) && hidden(ui, R.id.uploading_view_box_photo_3));
        // The switch to step 3 happens at once on the click, with no request, so a plain assert
        // suffices.
        ui.findViewById(R.id.tv_next_2).performClick();
        assertTrue(!hidden(ui, R.id.rl_step_3));
        OrderRecordsTest.tap(ui.findViewById(R.id.check_items_box), "灭火器");
        ui.findViewById(R.id.tv_next_3).performClick();
        // The button is disabled right after the click, before the answer arrives. A second tap in
        // the meantime cannot submit twice.
        assertFalse(ui.findViewById(R.id.tv_next_3).isEnabled()); // no second submit meanwhile
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertEquals(5, OrdersTest.order("o3002").get("status").getAsInt());
        JsonObject process = OrdersTest.get("driver/order/pendingProcessInfo?roleType=1&orderId=o3002").getAsJsonObject();
        assertEquals("[\"203\"]", process.get("nonItem").toString());
        assertEquals(2, process.getAsJsonArray("driverPictures").size());
    }

    /** Car photos are required; a failed upload blocks the submit only until its slot is picked again. */
    @Test
    public void takeOverNeedsCarPhotosAndAFailedUploadCanBeRedone() {
        UIConfirmTakeOver2 ui = licenceStep("o3002");
        ui.findViewById(R.id.tv_next_2).performClick();
        // Step 2 rejects Next while both car photo slots are empty.
        assertEquals("请上传里程表等照片", alert());
        String backend = System.getProperty("boxundriver.backend");
        // The backend is pointed at a local port where the test expects no server, so the upload
        // for slot 1 fails. The property is restored before slot 3 is picked, so that upload
        // succeeds.
        System.setProperty("boxundriver.backend", "http://127.0.0.1:9");
        pick(ui, R.id.iv_photo_1);
        Host.await(() -> hidden(ui, R.id.uploading_view_box_photo_1));
        System.setProperty("boxundriver.backend", backend);
        pick(ui, R.id.iv_photo_3);
        Host.await(() -> hidden(ui, R.id.uploading_view_box_photo_3));
        ui.findViewById(R.id.tv_next_2).performClick();
        // Step 3 submits nothing while slot 1's upload has failed. Instead it shows the
        // wait-for-uploads toast.
        ui.findViewById(R.id.tv_next_3).performClick();
        assertEquals("请等待图片上传完成!", ShadowToast.getTextOfLatestToast());

        // Re-picking slot 1 against the restored backend replaces the failed upload, and the same
        // submit then reaches status 5.
        ui.findViewById(R.id.top_bar_back).performClick(); // back to the car photos
        pick(ui, R.id.iv_photo_1);
        Host.await(() -> hidden(ui, R.id.uploading_view_box_photo_1));
        ui.findViewById(R.id.tv_next_2).performClick();
        ui.findViewById(R.id.tv_next_3).performClick();
        Host.await(() -> OrdersTest.order("o3002").get("status").getAsInt() == 5);
    }

    /** True once the album list shows n pictures and none is still uploading. */
    static boolean uploaded(Activity a, int listId, int n) {
        // The child count must equal n exactly, so both a missing and an extra picture return
        // false. Any child whose own uploading_view_box is still VISIBLE also returns false.
        RecyclerView list = a.findViewById(listId);
        if (list.getChildCount() != n) return false;
        for (int i = 0; i < n; i++) {
            if (list.getChildAt(i).findViewById(R.id.uploading_view_box).getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * Reads the text of the latest dialog. It throws if that dialog has no alert_msg view, for
     * example while a photo menu is the latest.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString();
    }

    // J19: the deprecated one-page take-over, its required photos, then the process submitted
    @Test
    public void j19_onePageTakeOverNeedsItsPhotosThenSubmits() {
        // The one-page screen checks its photos in a fixed order. First comes the odometer list,
        // then the hand-over file list, then the licence list, which needs two pictures. Each
        // missing stage shows its own alert.
        UIConfirmTakeOver ui = Host.start(UIConfirmTakeOver.class, takeOver(UIConfirmTakeOver.class, "o3002"));
        Host.await(() -> hidden(ui, R.id.loading_box));
        ui.findViewById(R.id.operate_btn).performClick();
        assertEquals("请上传里程表照片!", alert());
        pick(ui, R.id.add_run_pic);
        Host.await(() -> uploaded(ui, R.id.run_list_view, 1));
        ui.findViewById(R.id.operate_btn).performClick();
        assertEquals("请上传验车交接单照片", alert());
        pick(ui, R.id.add_file_pic);
        pick(ui, R.id.add_driver_pic);
        Host.await(() -> uploaded(ui, R.id.file_list_view, 1) && uploaded(ui, R.id.driver_list_view, 1));
        ui.findViewById(R.id.operate_btn).performClick();
        assertEquals("请上传2张行驶证照片（正页正面，副业正面）", alert());
        // A second licence picture brings driver_list_view to the two pictures the check needs.
        pick(ui, R.id.add_driver_pic);
        Host.await(() -> uploaded(ui, R.id.driver_list_view, 2));
        OrderRecordsTest.tap(ui.findViewById(R.id.check_items_box), "车钥匙");
        ui.findViewById(R.id.operate_btn).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        JsonObject process = OrdersTest.get("driver/order/pendingProcessInfo?roleType=1&orderId=o3002").getAsJsonObject();
        // Tapping one item leaves one id in nonItem here too. Both licence pictures reach the
        // backend, and the order moves to status 5.
        assertEquals("[\"103\"]", process.get("nonItem").toString());
        assertEquals(2, process.getAsJsonArray("driverPictures").size());
        assertEquals(5, OrdersTest.order("o3002").get("status").getAsInt());
    }

    /** Each failed upload drops its own picture: one deleted while it uploads, then the rest in turn. */
    @Test
    public void failedUploadsDropTheirOwnPictures() throws Exception {
        // A listener on a free port, from ServerSocket(0), accepts the first upload and never
        // answers, so that picture stays uploading. The viewer result then deletes it. Three more
        // pictures join while the first connection is still held.
        UIGiveBackCar ui = giveBack("o3006");
        RecyclerView run = ui.findViewById(R.id.run_list_view), file = ui.findViewById(R.id.file_list_view);
        String backend = System.getProperty("boxundriver.backend");
        Socket[] first = new Socket[1];
        try (ServerSocket held = new ServerSocket(0)) { // takes the first upload and answers nothing
            new Thread(() -> {
                try {
                    first[0] = held.accept();
                } catch (Exception ignored) {
                }
            }).start();
            System.setProperty("boxundriver.backend", "http://127.0.0.1:" + held.getLocalPort());
            pick(ui, R.id.add_run_pic);
            Host.await(() -> first[0] != null);
            // This is the result the image viewer returns when a picture is deleted: picture 0 of
            // list 0, the odometer list.
            ui.onActivityResult(UIGiveBackCar.REQUEST_SHOW_IMAGE, Activity.RESULT_OK, // deleted in the viewer
                    new Intent().putExtra("show_pic_index", 0).putExtra("show_pic_position", 0));
            pick(ui, R.id.add_run_pic);
            pick(ui, R.id.add_file_pic);
            pick(ui, R.id.add_file_pic);
            // One odometer picture remains after the deletion, and there are two file pictures.
            // None of them has finished.
            Host.await(() -> run.getChildCount() == 1 && file.getChildCount() == 2);
            held.close();
            first[0].close(); // the held upload fails, and the next ones find no backend
            // With the held picture already gone, both lists reaching exactly zero shows that each
            // failure removed only its own picture.
            Host.await(() -> run.getChildCount() == 0 && file.getChildCount() == 0);
        } finally {
            // The socket is closed and the property restored even when an assertion above fails,
            // so later tests are not left aimed at the closed port.
            if (first[0] != null) first[0].close();
            System.setProperty("boxundriver.backend", backend);
        }
    }

    /** The album adapters take a head or an empty view, which has no upload progress. */
    @Test
    public void albumsTakeAHeadOrAnEmptyView() {
        // Both adapters get empty lists, so view type 0 falls to the empty view or the head view.
        // The test passes if creating that holder throws nothing.
        FrameLayout parent = new FrameLayout(Host.app());
        CheckAlbumAdapter one = new CheckAlbumAdapter(Host.app(), new ArrayList<>(), 0);
        one.setEmptyView(new View(Host.app()));
        one.createViewHolder(parent, one.getItemViewType(0));
        CheckAlbumAdapter2 two = new CheckAlbumAdapter2(Host.app(), new ArrayList<>(), 1);
        two.setHeadView(new View(Host.app()));
        two.createViewHolder(parent, two.getItemViewType(0));
    }

    /** The intent UIWorkerOrderDetail.confirmArriveCheckStation builds. */
    static UIConfirmArrivedStation arrive(String orderId) {
        // The screen starts the camera itself, so a test must call shoot next.
        return Host.start(UIConfirmArrivedStation.class, new Intent(Host.app(), UIConfirmArrivedStation.class)
                .putExtra("flag", true).putExtra("order_id", orderId));
    }

    /** The camera writes its picture where the screen asked and reports back. */
    static void shoot(Activity a, int result) throws Exception {
        // The file is written under UIConfirmArrivedStation.CACHE with the last segment of the Uri
        // the screen put in EXTRA_OUTPUT. That is where the screen looks for the photo after the
        // result. The result carries no data intent, and the file is written even for
        // RESULT_CANCELED.
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(UIConfirmArrivedStation.CACHE + out.getLastPathSegment())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(a).receiveResult(capture.intent, result, null);
    }

    // J20: arrival at the station with the camera's photo
    @Test
    public void j20_arrivalUploadsThePhotoAndMovesTheOrder() throws Exception {
        UIConfirmArrivedStation ui = arrive("o3004");
        shoot(ui, Activity.RESULT_OK);
        ui.findViewById(R.id.ok_btn).performClick();
        // The confirmation comes only after the upload and the backend call. The status then moves
        // to 6, and carArrivedPic holds a file address.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确认成功!", alert());
        assertFalse(ui.isFinishing()); // the message stays until it is tapped
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertEquals(6, OrdersTest.order("o3004").get("status").getAsInt());
        assertTrue(OrdersTest.get("driver/order/carArrivedPic?orderId=o3004").getAsString().contains("index/file?id="));
    }

    /** A failed upload says so and can be confirmed again; a cancelled camera closes the screen. */
    @Test
    public void arrivalUploadFailureCanBeRetriedAndCancelCloses() throws Exception {
        UIConfirmArrivedStation ui = arrive("o3004");
        shoot(ui, Activity.RESULT_OK);
        String backend = System.getProperty("boxundriver.backend");
        // With the backend unreachable, the upload-failed toast appears and the order keeps its
        // status 10. The property is restored before the other two screens run.
        System.setProperty("boxundriver.backend", "http://127.0.0.1:9");
        ui.findViewById(R.id.ok_btn).performClick();
        Host.await(() -> "图片上传失败,请重新确认!".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("boxundriver.backend", backend);
        assertEquals(10, OrdersTest.order("o3004").get("status").getAsInt());

        // Fixture o3005 is already past arrival, so the backend refuses it. The screen then
        // enables ok_btn again and keeps operate_bar visible for another try.
        UIConfirmArrivedStation refused = arrive("o3005"); // uploaded, but the order is past arrival
        shoot(refused, Activity.RESULT_OK);
        refused.findViewById(R.id.ok_btn).performClick();
        Host.await(() -> refused.findViewById(R.id.ok_btn).isEnabled());
        assertFalse(hidden(refused, R.id.operate_bar));

        UIConfirmArrivedStation cancelled = arrive("o3004");
        // A cancelled camera alone finishes the screen. No button is pressed.
        shoot(cancelled, Activity.RESULT_CANCELED);
        assertTrue(cancelled.isFinishing());
    }

    /** The intent UIWorkerOrderDetail.confirmGiveBack builds, with the order as the detail holds it. */
    static UIGiveBackCar giveBack(String orderId) {
        // The fixture JSON becomes the serializable CheckOrder that the screen receives as its
        // "order" extra.
        return giveBack(new Gson().fromJson(OrdersTest.order(orderId), CheckOrder.class));
    }

    /**
     * Returns only after the loading box is hidden, so the check items are in place before a test
     * taps them.
     */
    static UIGiveBackCar giveBack(CheckOrder order) {
        UIGiveBackCar ui = Host.start(UIGiveBackCar.class, new Intent(Host.app(), UIGiveBackCar.class)
                .putExtra("flag", true).putExtra("order", order));
        Host.await(() -> hidden(ui, R.id.loading_box));
        return ui;
    }

    /** The success alert shows msg and the screen closes on its tap. */
    static void closed(Activity ui, String msg) {
        // Checks that the screen is not finishing before the tap, so the message cannot close by
        // itself.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
        assertEquals(msg, alert());
        assertFalse(ui.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        assertTrue(ui.isFinishing());
    }

    /**
     * Picks one odometer picture and one document picture, the two a give-back submit needs.
     */
    static void photos(UIGiveBackCar ui) {
        pick(ui, R.id.add_run_pic);
        pick(ui, R.id.add_file_pic);
        Host.await(() -> uploaded(ui, R.id.run_list_view, 1) && uploaded(ui, R.id.file_list_view, 1));
    }

    // J21: a part return, then the rest returned in full
    @Test
    public void j21_giveBackPartlyThenFully() {
        // Selecting only some items labels the button as a partial return, and the submit moves
        // o3006 to status 8.
        UIGiveBackCar part = giveBack("o3006");
        OrderRecordsTest.tap(part.findViewById(R.id.check_items_box), "行驶证");
        assertEquals("确认部份还车", OrdersTest.text(part, R.id.operate_btn));
        photos(part);
        part.findViewById(R.id.operate_btn).performClick();
        closed(part, "部分还车成功!");
        assertEquals(Activity.RESULT_OK, shadowOf(part).getResultCode());
        assertEquals(8, OrdersTest.order("o3006").get("status").getAsInt());

        // The ✓ marks show items returned by the earlier partial return. The submit is refused
        // with a toast until the one unmarked item is tapped. That tap relabels the button as a
        // full return, and the order reaches status 9.
        UIGiveBackCar rest = giveBack("o3008"); // status 11: the part return is done
        assertEquals("[行驶证✓, 交强险保单, 三角警示牌✓]", OrderRecordsTest.leaves(rest.findViewById(R.id.check_items_box)).toString());
        photos(rest);
        rest.findViewById(R.id.operate_btn).performClick();
        assertEquals("请选所有车辆交接项", ShadowToast.getTextOfLatestToast());
        OrderRecordsTest.tap(rest.findViewById(R.id.check_items_box), "交强险保单");
        assertEquals("确认还车", OrdersTest.text(rest, R.id.operate_btn));
        rest.findViewById(R.id.operate_btn).performClick();
        closed(rest, "还车成功!");
        assertEquals(9, OrdersTest.order("o3008").get("status").getAsInt());
    }

    /** Photos are required in order; every item selected makes it a full return; arrears are shown. */
    @Test
    public void giveBackNeedsPhotosReturnsFullyWhenAllSelectedAndShowsArrears() {
        // The odometer photo is checked before the document photo, and each missing photo shows
        // its own toast. Selecting all four items is enough to make the return full.
        UIGiveBackCar ui = giveBack("o3006");
        ui.findViewById(R.id.operate_btn).performClick();
        assertEquals("请上传里程表照片!", ShadowToast.getTextOfLatestToast());
        pick(ui, R.id.add_run_pic);
        Host.await(() -> uploaded(ui, R.id.run_list_view, 1));
        ui.findViewById(R.id.operate_btn).performClick();
        assertEquals("请上传单据照片!", ShadowToast.getTextOfLatestToast());
        pick(ui, R.id.add_file_pic);
        Host.await(() -> uploaded(ui, R.id.file_list_view, 1));
        for (String item : new String[]{"行驶证", "交强险保单", "车钥匙", "备胎"}) {
            OrderRecordsTest.tap(ui.findViewById(R.id.check_items_box), item);
        }
        assertEquals("确认还车", OrdersTest.text(ui, R.id.operate_btn));
        ui.findViewById(R.id.operate_btn).performClick();
        closed(ui, "还车成功!");
        assertEquals(9, OrdersTest.order("o3006").get("status").getAsInt());

        // o3011 owes fees: the warning comes first, 知道了 submits, the backend's arrears answer shows it again
        UIGiveBackCar owing = giveBack("o3011");
        photos(owing);
        owing.findViewById(R.id.operate_btn).performClick();
        assertFalse(hidden(owing, R.id.err_msg_view));
        owing.findViewById(R.id.close_view).performClick();
        assertTrue(hidden(owing, R.id.err_msg_view));
        Host.await(() -> !hidden(owing, R.id.err_msg_view));
        assertEquals(7, OrdersTest.order("o3011").get("status").getAsInt());
        // an order held from before the fees: the arrears answer can still be closed
        JsonObject held = OrdersTest.order("o3011");
        held.addProperty("payStatus", 0);
        UIGiveBackCar stale = giveBack(new Gson().fromJson(held, CheckOrder.class));
        photos(stale);
        stale.findViewById(R.id.operate_btn).performClick();
        Host.await(() -> !hidden(stale, R.id.err_msg_view));
        stale.findViewById(R.id.close_view).performClick();
        assertTrue(hidden(stale, R.id.err_msg_view));
    }

    /** A screen recreated while the picker or preview was open takes the results that come back. */
    @Test
    public void recreatedScreensTakeTheReturnedPhoto() {
        // The intent comes from a screen started by giveBack. recreate() means these results reach
        // a new instance that started neither the picker nor the preview. Preview index 0 lands in
        // the odometer list.
        UIGiveBackCar back = Robolectric.buildActivity(UIGiveBackCar.class, giveBack("o3006").getIntent())
                .setup().recreate().get();
        back.onActivityResult(PhotoOptionMenus.REQUEST_PHOTO_CODE, Activity.RESULT_OK, new Intent().setData(png()));
        back.onActivityResult(PhotoOptionMenus.REQUEST_PREVIEW_CODE, Activity.RESULT_OK, new Intent().setData(png()).putExtra("preview_index", 0));
        Host.await(() -> uploaded(back, R.id.run_list_view, 1));
        UIConfirmTakeOver2 take = Robolectric.buildActivity(UIConfirmTakeOver2.class,
                takeOver(UIConfirmTakeOver2.class, "o3002")).setup().recreate().get();
        take.onActivityResult(PhotoOptionMenus.REQUEST_PHOTO_CODE, Activity.RESULT_OK, new Intent().setData(png()));
        // Index 7 lands in slot 1. The finished upload box and the now-hidden iv_photo_1 show
        // where it went.
        take.onActivityResult(PhotoOptionMenus.REQUEST_PREVIEW_CODE, Activity.RESULT_OK, new Intent().setData(png()).putExtra("preview_index", 7));
        Host.await(() -> hidden(take, R.id.uploading_view_box_photo_1));
        assertTrue(hidden(take, R.id.iv_photo_1));
    }

    // J22: the offer screen shows the order; confirming hands it back for request 518
    @Test
    public void j22_offerShowsTheOrderAndConfirmReturnsIt() {
        // The screen shows the offered order's plate and station and has the worker model
        // selected. Confirming returns the same order, checked by id.
        CheckOrder offer = new Gson().fromJson(OrdersTest.order("o2002"), CheckOrder.class);
        UIStriveOrder ui = Host.start(UIStriveOrder.class,
                new Intent(Host.app(), UIStriveOrder.class).putExtra("operate_order", offer));
        assertEquals("粤A1B202", OrdersTest.text(ui, R.id.licence_view));
        assertTrue(ui.findViewById(R.id.worker_model).isSelected());
        assertEquals(offer.getStation().getName(), OrdersTest.text(ui, R.id.name_view));
        assertEquals("确认接单", OrdersTest.text(ui, R.id.ok_btn));
        ui.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        CheckOrder back = (CheckOrder) shadowOf(ui).getResultIntent().getSerializableExtra("operate_order");
        assertEquals("o2002", back.getId());
    }
}
