/*
 * Drives the profile editor end to end against the backend, signing in before each test and
 * calling Host.end after it. pick opens the avatar menu and returns the intent the app started for
 * the album or the camera. The test answers that intent with a PNG written by png, and crop
 * finishes the crop screen that follows. One test saves the nickname, signature and avatar and
 * checks that they come back after a new sign-in; the other checks that a camera photo comes out
 * of the crop square.
 */
package com.elvetor.boxundriver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.UIEditUser;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.elvetor.boxundriver.WalletTest.back;
import static com.elvetor.boxundriver.WalletTest.text;
import static com.elvetor.boxundriver.WalletTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: edit the profile, with an avatar from the album or camera cropped square by UIImageCrop. */
@RunWith(RobolectricTestRunner.class)
public class EditUserTest {

    @After
    public void end() {
        Host.end();
    }

    @Before
    public void signIn() {
        Host.signIn("13800000005");
        // Granted up front, so opening the album or the camera does not stop at a permission
        // request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A w x h PNG, as the album or camera would leave it. */
    static File png(File file, int w, int h) throws IOException {
        // Creates the folder first, because the target folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough; only its width and height matter to the crop.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks album or camera in the photo menu; returns the intent the app started for it. */
    static Intent pick(UIEditUser edit, int option) {
        edit.findViewById(R.id.avatar_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // The option starts an outside activity, and the test takes its intent instead of running
        // another app.
        return Host.nextIntent();
    }

    /** Crops in UIImageCrop, which the app started, once its picture has loaded. */
    static Activity crop() {
        Activity crop = Host.next();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // getCroppedImage stays null until the picture has loaded, so clicking earlier would have
        // nothing to crop.
        Host.await(() -> view.getCroppedImage() != null);
        crop.findViewById(R.id.top_right_view).performClick();
        return crop;
    }

    // J23
    @Test
    public void editNicknameSignatureAndAvatar() throws IOException {
        UIEditUser edit = Host.start(UIEditUser.class);
        type(edit, R.id.nick_input, "赵师傅");
        type(edit, R.id.intro_input, "准时接送");
        Intent album = pick(edit, R.id.open_album);
        Uri picture = Uri.fromFile(png(new File(Host.app().getCacheDir(), "album.png"), 120, 80));
        // Answers the album intent as a gallery would, with the picture's URI as the result data.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        back(edit, crop());
        // Waits for the loading cover to hide once the cropped avatar has been handled.
        Host.await(() -> edit.findViewById(R.id.loading_cover_view).getVisibility() != View.VISIBLE);

        edit.findViewById(R.id.top_right_view).performClick();
        // Waits for the save button to show again before the snackbar is read.
        Host.await(() -> edit.findViewById(R.id.top_right_view).getVisibility() == View.VISIBLE);
        TextView tip = edit.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("编辑成功！", tip.getText().toString());
        assertNotEquals("the message shows on the bar", edit.getColor(R.color.main_color), tip.getCurrentTextColor());
        String avatar = Me.info().avatar;
        // The avatar URL starts with the backend's address, which shows the upload reached it.
        assertTrue(avatar, avatar.startsWith(Host.backend().baseUrl()));

        // Signs in again, so the values below are checked after a new login and not only on the
        // screen just saved.
        Host.signIn("13800000005");
        assertEquals("赵师傅", Me.info().nick);
        assertEquals("准时接送", Me.info().intro);
        assertEquals(avatar, Me.info().avatar);
        UIEditUser again = Host.start(UIEditUser.class);
        assertEquals("赵师傅", text(again, R.id.nick_input));
    }

    @Test
    public void cameraPhotoIsCroppedSquare() throws IOException {
        UIEditUser edit = Host.start(UIEditUser.class);
        Intent camera = pick(edit, R.id.open_camera);
        // Written where the app expects the camera's output, before the result is delivered.
        png(new File(PhotoOptionMenus.CACHE, PhotoOptionMenus.TEMP_PHOTO_NAME), 160, 90);
        // The data is null because a camera writes its photo to the file it was given rather than
        // returning it.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Activity crop = crop();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("IMAGE_PATH"));
        // The 160x90 input must come out with equal width and height.
        assertEquals(out.getWidth(), out.getHeight());
    }
}
