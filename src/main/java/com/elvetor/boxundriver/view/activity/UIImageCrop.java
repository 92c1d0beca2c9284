/*
 * Loads an image from the intent's data Uri or from a file path extra and lets the user pick a
 * square crop. It then compresses the crop with PhotoOptionMenus and returns the new file's path
 * under PATH with RESULT_OK. Once cropping begins, the back button and key presses are ignored
 * until the activity finishes.
 */
package com.elvetor.boxundriver.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class UIImageCrop extends Activity implements View.OnClickListener {

    private Uri uri;
    private String path;
    public static final String PATH = "IMAGE_PATH";
    private CropImageView cropImageView;
    private View cropBtn;
    /**
     * Set when a crop starts and never cleared, since onCrop always ends by finishing the
     * activity.
     */
    private boolean isCroping =false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uri = getIntent().getData();
        path = getIntent().getStringExtra(PATH);
        if (TextUtils.isEmpty(path) && uri == null){
            finish();
            return;
        }
        setContentView(R.layout.ui_crop);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        cropBtn = findViewById(R.id.top_right_view);
        cropBtn.setOnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Locks the crop window to a 1:1 ratio.
        cropImageView.setAspectRatio(1, 1);
        // A path is only used when no Uri came in; a missing file or a directory closes the screen
        // without a result.
        if (uri == null) {
            File file = new File(path);
            if (file.exists()&& file.isFile()) {
                uri = PhotoOptionMenus.getUriForFile(this, file);
            }else {
                finish();
                return;
            }
        }
        cropImageView.setImageUriAsync(uri);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back){
            if (!isCroping)
                finish();
        }else if (v.getId() == R.id.top_right_view){
            onCrop();
        }
    }

    private void onCrop(){
        isCroping = true;
        cropBtn.setVisibility(View.INVISIBLE);
        Bitmap bitmap = cropImageView.getCroppedImage();
        // The cropped bitmap is compressed synchronously on the main thread, and the returned
        // path, not the input path, is what the caller receives.
        String path = PhotoOptionMenus.pictureCompress(bitmap, 500);
        Intent intent = new Intent();
        intent.putExtra(PATH, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isCroping){
            // Returning false without calling super skips the default key handling, including
            // back, while a crop is in progress.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
