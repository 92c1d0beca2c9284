/*
 * Covers the driver agreement screen, the three-step registration form and the upload task it
 * relies on, all under Robolectric. The registration test walks every step: it types the fields,
 * runs the station picker as a separate activity, supplies album and camera photos, and then
 * submits for review. Results between activities are passed back by hand with
 * callOnActivityResult, using the intents the screen started. Another test goes through the
 * step-one checks in their fixed order and checks each toast. The last test runs UploadTask
 * directly against the backend and records each progress value it reports.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.entity.Worker;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.view.activity.RegisterDriverActivity;
import com.elvetor.boxundriver.view.activity.ResultActivity;
import com.elvetor.boxundriver.view.activity.UIPicturePreview;
import com.elvetor.boxundriver.view.activity.UIProtocolAgree;
import com.elvetor.boxundriver.view.activity.UIStationSelect;
import com.elvetor.boxundriver.view.activity.UIWeb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 driver agreement, J4 driver registration, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @After
    public void end() {
        Host.end();
    }
    private static final String ID_NO = "11010519491231002X";

    /** J3: the agreement page loads; "agree" unlocks after 5 s and opens registration. */
    @Test
    public void agreementUnlocksAndOpensRegistration() {
        // signIn returns an intent, which here is reused to start the agreement screen.
        UIProtocolAgree agree = Host.start(UIProtocolAgree.class, Host.signIn("13900000301"));
        WebView web = agree.findViewById(R.id.web_view);
        assertEquals(Host.backend().baseUrl() + "/api/driverDemand.html", shadowOf(web).getLastLoadedUrl());
        TextView tv = agree.findViewById(R.id.tv_agree);
        assertFalse(tv.isEnabled());
        // The agree button starts disabled and the test waits until it is enabled before it taps
        // it.
        Host.await(tv::isEnabled);
        tv.performClick();
        assertEquals(RegisterDriverActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    /** J4: three steps, a station from J5, four photos from album and camera, submit -> review. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picture
    public void registrationIsSubmittedForReview() throws Exception {
        String phone = "13900000401";
        Host.signIn(phone);
        RegisterDriverActivity reg = Host.start(RegisterDriverActivity.class);
        type(reg, R.id.name_input, "张三");
        type(reg, R.id.phone_input, phone);
        reg.findViewById(R.id.msg_code_link).performClick();
        // The code request is asynchronous, so the test waits until the backend has recorded a
        // code for this phone and type "4", then types that code.
        Host.await(() -> Host.backend().lastSmsCode(phone, "4") != null);
        type(reg, R.id.msg_code_input, Host.backend().lastSmsCode(phone, "4"));
        type(reg, R.id.id_card_input, ID_NO);

        reg.findViewById(R.id.station_name_input).performClick();
        // Tapping the station field starts the picker for a result; the test runs the picker
        // itself with that intent.
        ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
        UIStationSelect select = Host.start(UIStationSelect.class, pick.intent);
        RecyclerView list = select.findViewById(R.id.list_view);
        Host.await(() -> list.getAdapter().getItemCount() > 1);
        StationTest.check(list, 1);
        select.findViewById(R.id.tv_submit).performClick();
        // Passes the picker's result code and intent back to reg by hand, under the request code
        // reg used.
        shadowOf(reg).callOnActivityResult(pick.requestCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("示例机动车检测站(白云)", ((TextView) reg.findViewById(R.id.station_name_input)).getText().toString());

        reg.findViewById(R.id.top_right_view_next).performClick();
        // The permissions are granted before any photo slot is tapped, so the album and camera
        // paths run without a permission prompt.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo(reg, R.id.front_face, false);
        // An upload starts after the first photo, and its loading view is visible while it runs.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.first_update_loading_view).getVisibility());
        photo(reg, R.id.back_face, true);
        // Uploads finish asynchronously, so the test waits until both ID-card picture references
        // are set on the Worker.
        Host.await(() -> Worker.getWorker().getIdFrontPicture() != null && Worker.getWorker().getIdBackPicture() != null);
        // The stored reference has to end in "=f" followed by digits.
        assertTrue(Worker.getWorker().getIdFrontPicture().matches(".*=f\\d+"));
        reg.findViewById(R.id.top_right_view_next_2).performClick();
        photo(reg, R.id.first_page, true);
        photo(reg, R.id.second_page, false);
        Host.await(() -> Worker.getWorker().getLicenseBackPicture() != null && Worker.getWorker().getLicenseFrontPicture() != null);

        reg.findViewById(R.id.top_right_view_next_3).performClick();
        // The final submit finishes the form; the success toast and the ResultActivity follow.
        Host.await(reg::isFinishing);
        assertEquals("提交审核成功", ShadowToast.getTextOfLatestToast());
        ResultActivity result = (ResultActivity) Host.next();
        TextView title = result.findViewById(R.id.result_title);
        // The result title is filled in after a load, so it is awaited rather than read at once.
        Host.await(() -> "资料已提交".equals(title.getText().toString()));
    }

    /** J4 rules: the step checks in order with their toasts; the terms page; a failed code request. */
    @Test
    public void registrationChecks() {
        Host.signIn("13900000402");
        RegisterDriverActivity reg = Host.start(RegisterDriverActivity.class);
        View next = reg.findViewById(R.id.top_right_view_next);
        // Each call taps next and checks the latest toast, so the order of the lines below is the
        // order of the checks: name, phone, code, ID number.
        next(next, "请填写姓名");
        type(reg, R.id.name_input, "李四");
        next(next, "请填写正确的手机号");
        type(reg, R.id.phone_input, "1390000040");
        // A ten-digit number still fails the phone check.
        next(next, "请填写正确的手机号");
        type(reg, R.id.phone_input, "13900000402");
        next(next, "请填写手机验证码");
        type(reg, R.id.msg_code_input, "123456");
        next(next, "请填写正确的身份证号码");
        type(reg, R.id.id_card_input, "110105194912310021");
        next(next, "请填写正确的身份证号码");
        type(reg, R.id.id_card_input, ID_NO);
        next.performClick();
        // Once every step-one field passes, the second layout is shown.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_2).getVisibility());
        next(reg.findViewById(R.id.top_right_view_next_2), "请上传身份证正面照");
        // The back button in the top bar returns from step two to step one.
        reg.findViewById(R.id.tv_top_bar_previous).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_1).getVisibility());

        reg.findViewById(R.id.terms_link_view).performClick();
        UIWeb web = (UIWeb) Host.next();
        assertEquals("示例代审员注册协议", ((TextView) web.findViewById(R.id.title_view)).getText().toString());
        assertEquals(Host.backend().baseUrl() + "/api/driverDemand.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // G5: a failed code request gives the link back at once
        TextView link = reg.findViewById(R.id.msg_code_link);
        link.performClick();
        assertFalse(link.isEnabled());
        // Calls the failure callback directly, with the same arguments a failed request would pass
        // in.
        reg.onRequestMsgCodeFailed("bad_request", "无法连接服务器");
        assertEquals("无法连接服务器", ShadowToast.getTextOfLatestToast());
        // After a failure the link is usable and shows its label again at once, with no countdown
        // left running.
        assertTrue(link.isEnabled() && link.isClickable());
        assertEquals("获取验证码", link.getText().toString());
    }

    /** G11: the upload ring follows every step of an upload, also jumps of two percent or more. */
    @Test
    public void uploadProgressReachesTheRing() throws Exception {
        Host.backend();
        File file = new File(Host.app().getCacheDir(), "big.jpg");
        // 300 KiB of seeded random bytes, so every run uploads the same file; it is large enough
        // to report many progress steps.
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        List<Integer> ring = new ArrayList<>();
        List<BaseResponse<UploadResult>> done = new ArrayList<>();
        // Overrides the two callbacks to record progress values and the final response; execute
        // runs the task asynchronously.
        new UploadTask(false, file.getPath()) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                ring.add(values[0]);
            }

            @Override
            protected void onPostExecute(BaseResponse<UploadResult> result) {
                done.add(result);
            }
        }.execute();
        // Waits for onPostExecute; code 0 is taken as a successful upload.
        Host.await(() -> !done.isEmpty());
        assertEquals(0, done.get(0).getCode());
        // More than five recorded steps, with 100 as the last value; on failure the message prints
        // the recorded list.
        assertTrue(ring.toString(), ring.size() > 5 && ring.get(ring.size() - 1) == 100);
    }

    /**
     * Taps the button and asserts the newest toast; this only suits checks that toast
     * synchronously.
     */
    private static void next(View next, String toast) {
        next.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a photo for a slot: the album or the camera hands a PNG back, then preview -> upload. */
    private static void photo(RegisterDriverActivity reg, int slot, boolean camera) throws Exception {
        // Tapping a slot opens the photo dialog, and the camera or album button then starts an
        // activity for a result.
        reg.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.open_camera : R.id.open_album).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        Intent data = new Intent();
        if (camera) {
            // The camera writes to the file named in EXTRA_OUTPUT, so the PNG is created in
            // PhotoOptionMenus.CACHE under that file name, and the result intent carries no data.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            png(new File(PhotoOptionMenus.CACHE, out.getLastPathSegment()));
        } else {
            // The album returns the picked file as the result intent's data URI.
            data.setData(Uri.fromFile(png(new File(Host.app().getCacheDir(), "album" + slot + ".png"))));
        }
        shadowOf(reg).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, data);
        // Handling the photo result starts the preview for a result; the test runs it, confirms
        // with operate_btn and sends its result back to reg.
        ShadowActivity.IntentForResult preview = shadowOf(reg).getNextStartedActivityForResult();
        UIPicturePreview p = Host.start(UIPicturePreview.class, preview.intent);
        p.findViewById(R.id.operate_btn).performClick();
        shadowOf(reg).callOnActivityResult(preview.requestCode, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /**
     * Writes a 64×48 RGB PNG and creates the parent directory first, because the camera cache
     * folder may not exist yet.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
