/*
 * Takes a photo with the camera to confirm arrival at a station for one order, uploads it, and
 * then sends the uploaded path to the confirm presenter. The camera launches from onCreate, or
 * from onPermission after the permission request. onActivityResult shows the photo or ends the
 * screen. Tapping OK runs an UploadTask, whose callbacks drive a progress ring. A successful
 * upload starts the confirm request, and its callbacks switch between the loading indicator and
 * the operate bar. Any running upload is cancelled when the screen finishes or is destroyed.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.Alert;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.presenter.ConfirmArrivedStationPresenter;
import com.elvetor.boxundriver.presenter.view.ConfirmArrivedStationView;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.utils.FileManager;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.custom.RingProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class UIConfirmArrivedStation extends BaseActivity implements View.OnClickListener, ConfirmArrivedStationView {

    /**
     * Request code used to match the camera's result in onActivityResult.
     */
    public static final int REQUEST_CAPTURE = 0x0012;
    private Uri tempUri = null;
    private String capturePath = null;
    private PhotoView photoView;
    private TextView okBtn;
    private TextView cancelBtn;
    private View operateBar;
    private AVLoadingIndicatorView loadingView;
    private TextView loadingTitleView;
    private ConfirmArrivedStationPresenter presenter;
    private View coverView;
    private UploadTask task;
    private RingProgressView progressView;
    private String orderId;
    private RequestOptions options;
    private RequestManager manager;
    /**
     * Worked out once, when the class loads, from the external storage root. Photos are written
     * here.
     */
    public static String CACHE = Environment.getExternalStorageDirectory() + "/boxunparking/";

    public static final String ORDER_ID = "order_id";
    /**
     * Taken from the "flag" extra. When true, success is reported to the caller as RESULT_OK.
     */
    private boolean forResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 22 up, the camera is launched only from onPermission. On older versions it
        // launches at once. Either way, that can happen before the order id check below finishes
        // the screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            requestMyPermissions(1003);
        } else {
            takePhoto();
        }
        forResult = getIntent().getBooleanExtra("flag", false);
        orderId = getIntent().getStringExtra(ORDER_ID);
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        setContentView(R.layout.ui_confirm_arrived);
        initUI();
    }

    @Override
    protected void onPermission(int code) {
        super.onPermission(code);
        takePhoto();
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        options = new RequestOptions().dontAnimate();
        manager = Glide.with(this).applyDefaultRequestOptions(options);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        coverView = findViewById(R.id.loading_cover_view);
        progressView = (RingProgressView) findViewById(R.id.uploading_ring_view);
        progressView.setMax(100);
        loadingTitleView = (TextView) findViewById(R.id.uploading_ring_title);

        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loadingView.setIndicator("BallBeatIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.red));
        loadingView.hide();
        operateBar = findViewById(R.id.operate_bar);
        presenter = new ConfirmArrivedStationPresenter(this, this);
    }

    /**
     * Each photo gets a file name from the current time, so earlier captures are not overwritten.
     * If no URI can be made for the file, the camera is not launched and tempUri stays null, which
     * makes uploadPicture do nothing.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //用于保存拍照的图片
        File file = new File(CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, "temp_photo_" + System.currentTimeMillis() + ".png");
        tempUri = PhotoOptionMenus.getUriForFile(this, file);
        if (tempUri == null) {
            return;
        }
        //将拍照结果保存至tempUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, REQUEST_CAPTURE);
        capturePath = file.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back || v.getId() == R.id.cancel_btn) {
            finish();
        } else if (v.getId() == R.id.ok_btn) {
            uploadPicture();
        }
    }

    private void confirmArrivedStation(String path) {
        presenter.confirmArrivedStation(orderId, path);
        showLoading();
    }

    /**
     * 上传
     */
    private void uploadPicture() {
        // No capture URI means there is nothing to upload.
        if (tempUri == null) {
            return;
        }
        // If capturePath was not set when the camera launched, it is resolved from the content URI
        // instead.
        if (TextUtils.isEmpty(capturePath)) {
            capturePath = FileManager.getFilePath(this, tempUri);
        }
        task = new UploadTask(null, capturePath) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                coverView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(BaseResponse<UploadResult> result) {
                super.onPostExecute(result);
                coverView.setVisibility(View.INVISIBLE);
                // Resets the ring and its label to 0 so that a retry starts from empty.
                progressView.setProgress(0);
                loadingTitleView.setText(String.valueOf(0));
                if (result.getCode() == 0) {
                    String picUrl = result.getResult().getPath();
                    confirmArrivedStation(picUrl);
                    LogUtils.d("上传成功：" + picUrl);
                } else {
                    LogUtils.d("上传错误结果：" + result.getCode() + "@@" + result.getMsg());
                    // The button is re-enabled on a failed upload. After a successful upload it stays
                    // disabled until the confirm request fails.
                    okBtn.setEnabled(true);
                    Toast.makeText(UIConfirmArrivedStation.this, "图片上传失败,请重新确认!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // The first value is used as the ring's progress, against the maximum of 100 set
                // in initUI.
                progressView.setProgress(values[0]);
                loadingTitleView.setText(String.valueOf(values[0]));
            }
        };
        task.execute();
        //避免多次点击
        okBtn.setEnabled(false);
    }

    @Override
    public void onConfirmArrivedSuccess() {
        // Passing true keeps the operate bar hidden, so the user cannot confirm a second time.
        hideLoading(true, null);
        Alert alert = new Alert(this);
        alert.setMsg("确认成功!");
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alert.show();
        // If the caller set flag, RESULT_OK is returned to it when the alert is tapped. Otherwise
        // the tracked order id is cleared, and the tap opens the order detail screen and finishes
        // this one.
        if (forResult) {
            setResult(RESULT_OK);
        } else {
            GPSModel.getModel(getApplicationContext()).updateOrderId(null);
            final Intent intent = new Intent(this, UIWorkerOrderDetail.class);
            intent.putExtra("orderId", orderId);
            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onConfirmArrivedFailed(int errorcode, String errormsg) {
        // The button was disabled in uploadPicture, so re-enabling it here lets the user run the
        // full upload and confirm again.
        okBtn.setEnabled(true);
        hideLoading(false, errormsg);
    }

    /**
     * Hides the operate bar while the confirm request runs.
     */
    private void showLoading() {
        if (operateBar.getVisibility() == View.VISIBLE) {
            operateBar.setVisibility(View.INVISIBLE);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.show();
    }

    private void hideLoading(boolean success, String errormsg) {
        // The operate bar comes back only on failure. An error message, if present, is shown as a
        // toast.
        if (!success && operateBar.getVisibility() != View.VISIBLE) {
            operateBar.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        loadingView.hide();
        if (!TextUtils.isEmpty(errormsg)) {
            ToastUtils.showToast(this, errormsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            // 照片获取成功
            if (resultCode == RESULT_OK) {
                // Loads the photo from the same URI the camera wrote to. Animations are off
                // through the default options set in initUI.
                manager.load(tempUri).into(photoView);
            } else {
                // Leaving the camera without a photo cancels the whole screen.
                setResult(RESULT_CANCELED);
                finish();
            }
        }

    }

    /**
     * Cancels the upload in both finish() and onDestroy(), so stopping from either path does not
     * leave a task running. Setting the field to null makes the second call skip it.
     */
    @Override
    public void finish() {
        if (task != null) {
            task.cancelTask();
            task = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancelTask();
            task = null;
        }
        super.onDestroy();
    }
}
