/*
 * Previews an image given as the intent's data Uri and sets up one action button according to
 * PREVIEW_ACTION, which is one of SAVE, UPLOAD or SEND. For upload and send, pressing the button
 * returns the image Uri with the index and category it was opened with, under RESULT_OK. The exit
 * button returns RESULT_CANCELED. For save, the button instead calls downloadAdnSave and returns
 * nothing.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;

public class UIPicturePreview extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PicturePreview";

    public static final String PREVIEW_ACTION ="preview_action";
    public static final String PREVIEW_INDEX ="preview_index";
    public static final String PREVIEW_CATEGORY ="preview_category";
    public static final String PREVIEW_URL ="preview_url";

    public static final String SAVE = "save";
    public static final String UPLOAD ="upload";
    public static final String SEND ="send";
    private String action;
    private ImageView preview;
    private Button operateBtn;
    private Uri uri;
    private int index = -1;
    private String categoryId;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action =getIntent().getStringExtra(PREVIEW_ACTION);
        index = getIntent().getIntExtra(PREVIEW_INDEX, -1);
        categoryId = getIntent().getStringExtra(PREVIEW_CATEGORY);
        url = getIntent().getStringExtra(PREVIEW_URL);
        uri = getIntent().getData();
        setContentView(R.layout.ui_picture_preview);
        init();
    }

   private final void init(){
       String title = "";
       operateBtn =findViewById(R.id.operate_btn);
       // A switch on a String throws NullPointerException for null, so callers must pass
       // PREVIEW_ACTION.
       switch (action){
           case SAVE:
               title = getString(R.string.save_title);
               // In save mode the button stays disabled when no PREVIEW_URL was given.
               if (TextUtils.isEmpty(url)){
                   operateBtn.setEnabled(false);
               }
               break;
           case UPLOAD:
               title =getString(R.string.upload_title);
               break;
           case SEND:
               title = getString(R.string.submit_title);
               break;
       }
       preview =findViewById(R.id.preview_view);
       preview.setImageURI(uri);
       // Any action other than the three constants leaves the title empty, so the button keeps its
       // layout text and is disabled.
       if (!TextUtils.isEmpty(title)){
           operateBtn.setText(title);
       }else {
           operateBtn.setEnabled(false);
       }
       findViewById(R.id.operate_btn).setOnClickListener(this);
       findViewById(R.id.exit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operate_btn){
            // Save mode returns early without calling setResult or finish, so the screen stays
            // open.
            if (SAVE.equals(action)){
                downloadAdnSave();
                return;
            }
            Intent intent = new Intent();
            // The caller gets back the index and category it passed in, so it can tell which
            // request the returned image answers.
            intent.putExtra(PREVIEW_INDEX, index);
            intent.putExtra(PREVIEW_CATEGORY, categoryId);
            intent.setData(uri);
            setResult(RESULT_OK, intent);
            finish();
        }else if (v.getId() == R.id.exit_btn){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void downloadAdnSave(){

    }
}
