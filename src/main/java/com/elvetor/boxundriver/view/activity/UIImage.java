/*
 * Displays one picture full screen in a zoomable PhotoView, loaded through Glide from either the
 * intent's data Uri or a URL string extra, and closes at once if neither is given. When loading
 * from the URL, a loading indicator is shown first, and the Glide listener callbacks hide it on
 * success or failure. Opened with JUST_SHOW set to false, the screen offers a delete button whose
 * confirmation hands the picture's identifying extras back to the caller with RESULT_OK, so the
 * caller performs the actual removal.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

public class UIImage extends AppCompatActivity implements RequestListener, View.OnClickListener {
    /**
     * These keys are read from the starting intent and, on delete, written into the result intent,
     * so a caller can match the result to the picture it opened.
     */
    public static final String URL = "show_pic_url";
    public static final String INDEX = "show_pic_index";
    public static final String CATEGORY = "show_pic_category";
    public static final String PIC_ID = "show_pic_id";
    public static final String POSITION = "show_pic_position";
    public static final String JUST_SHOW = "is_just_show";

    private Uri uri;
    private String url;
    private RequestManager manager;
    private RequestOptions options;
    private PhotoView photoView;
    protected AVLoadingIndicatorView loading;
    private View deleteView;
    private int index = -1;
    private int position = -1;
    private String id;
    private String categoryId;
    /**
     * Defaults to view-only; the delete button is made visible only when the caller passes false
     * for JUST_SHOW.
     */
    private boolean isOnlyShow = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Holds the shared-element entry animation until the image load has been started at
            // the end of onCreate.
            supportPostponeEnterTransition();
        }
        // The data Uri wins over the URL extra: when both are set, only the Uri is loaded and the
        // indicator is not shown.
        uri = getIntent().getData();
        url = getIntent().getStringExtra(URL);
        if (uri == null && TextUtils.isEmpty(url)){
            finish();
            return;
        }
        isOnlyShow =getIntent().getBooleanExtra(JUST_SHOW, true);
        index = getIntent().getIntExtra(INDEX, -1);
        id = getIntent().getStringExtra(PIC_ID);
        categoryId = getIntent().getStringExtra(CATEGORY);
        position = getIntent().getIntExtra(POSITION, -1);

        setContentView(R.layout.ui_imager);
        options = new  RequestOptions();
        options.dontAnimate();
        // Every request from this manager inherits dontAnimate, so images appear without Glide's
        // transition animation.
        manager = Glide.with(this).applyDefaultRequestOptions(options);
        photoView = (PhotoView) findViewById(R.id.image_view);
        photoView.setOnClickListener(this);
        deleteView = findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        if (!isOnlyShow){
            deleteView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.back).setOnClickListener(this);
        loading = findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.hide();
        if (uri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                manager.load(uri).listener(this).into(photoView);
            }else {
                // Below Lollipop the Uri load has no listener; nothing needs hiding, because the
                // indicator is only shown on the URL path.
                manager.load(uri).into(photoView);
            }
        }else if (!TextUtils.isEmpty(url)){
            // Shown before the load starts, because a cached picture calls the listener at once.
            // Guard so an indicator that is already visible is not shown again.
            if (loading.getVisibility()!= View.VISIBLE){
                loading.setVisibility(View.VISIBLE);
                loading.show();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                manager.load(Uri.parse(url)).listener(this).into(photoView);
            }else {

                // Both branches attach the listener here, since the indicator shown above must be
                // hidden when the load ends either way.
                manager.load(Uri.parse(url)).listener(this).into(photoView);
            }
        }
        // Called after the load has been queued, releasing the transition postponed at the top of
        // onCreate.
        supportStartPostponedEnterTransition();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back){
            finish();
        }else if (v.getId() == R.id.delete){
            // Deletion is confirmed first; cancelling leaves the viewer open with nothing
            // returned.
            InteractiveDialog dialog =new InteractiveDialog(this);
            dialog.setTitle("删除照片");
            dialog.setSummary("是否删除照片");
            dialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {
                    // url is returned as received, so it is null when the picture was opened by
                    // Uri.
                    Intent intent = new Intent();
                    intent.putExtra(INDEX, index);
                    intent.putExtra(PIC_ID, id);
                    intent.putExtra(URL, url);
                    intent.putExtra(CATEGORY, categoryId);
                    intent.putExtra(POSITION, position);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        if (loading.getVisibility() == View.VISIBLE){
            loading.setVisibility(View.INVISIBLE);
            loading.hide();
        }
        // Returning false lets Glide continue its normal failure handling on the PhotoView target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        if (loading.getVisibility() == View.VISIBLE){
            loading.setVisibility(View.INVISIBLE);
            loading.hide();
        }
        // Returning false lets Glide set the loaded image on the PhotoView itself; returning true
        // would leave that to this listener.
        return false;
    }
}
