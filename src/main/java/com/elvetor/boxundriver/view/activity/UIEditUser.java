/*
 * Lets the user edit the nickname, intro and avatar taken from Me.info(). Edits collect in
 * tempUser: text watchers write each keystroke, and a successful avatar upload writes the new
 * picture path. submit sends tempUser through EditUserModel, and the outcome comes back as an
 * OnEditUserEvent over EventBus, which is registered in onCreate and unregistered in onDestroy. An
 * avatar change goes from PhotoOptionMenus (gallery or camera) through UIImageCrop to an
 * UploadTask.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.EditUserModel;
import com.elvetor.boxundriver.model.api.EditUserApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.User;
import com.elvetor.boxundriver.model.entity.event.OnEditUserEvent;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.custom.FrescoImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UIEditUser extends BaseActivity implements View.OnClickListener {

    /**
     * Every tip is shown through one lazily built Snackbar anchored on rootView.
     */
    private FrescoImageView avatarView;//头像
    private TextView submitView;//提交
    private View rootView;//根布局
    private PhotoOptionMenus menus;//更换头像弹窗
    private EditText nickInput;//昵称输入框
    private EditText introInput;//简介输入框

    protected AVLoadingIndicatorView loading;//正在加载
    private View loadingCover;//加载的view

    /**
     * Set from the crop result. uploadAvatar reads it, so it must be assigned before an upload
     * starts.
     */
    private String cropResultPath;//截取的照片路径
    /**
     * Kept so finish and onDestroy can cancel an upload that is still running.
     */
    private UploadTask task;

    private EditUserModel model;

    /**
     * Holds the values to submit. The avatar field changes only after a successful upload, so a
     * submit made during an upload sends the previous avatar.
     */
    private User tempUser;//待提交的用户信息

    private Snackbar tipBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide enterSlide = new Slide();
            enterSlide.setSlideEdge(Gravity.RIGHT);
            enterSlide.setDuration(200);
            getWindow().setEnterTransition(enterSlide);

            Slide returnSlide = new Slide();
            returnSlide.setMode(Slide.MODE_OUT);
            returnSlide.setSlideEdge(Gravity.LEFT);
            returnSlide.setDuration(200);
            getWindow().setReturnTransition(returnSlide);
        }
        // Registered before the layout is inflated, and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.ui_edit_user);
        initUI();
    }

    private void initUI() {
        rootView = findViewById(R.id.root_view);
        rootView.setOnClickListener(this);
        this.findViewById(R.id.top_bar_back).setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.top_right_view);
        submitView.setOnClickListener(this);
        avatarView = (FrescoImageView) findViewById(R.id.profile_avatar);
        if (TextUtils.isEmpty(Me.info().avatar)) {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.default_avatar));
        } else {
            String avatarPath = Me.info().avatar;
            avatarView.setImageURI(Uri.parse(avatarPath));
        }
        this.findViewById(R.id.avatar_link).setOnClickListener(this);//上传头像
        /*创建Loading*/
        loadingCover = findViewById(R.id.loading_cover_view);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loading.setIndicator("BallClipRotatePulseIndicator");
        loading.setIndicatorColor(this.getResources().getColor(R.color.red));
        loading.hide();
        nickInput = (EditText) findViewById(R.id.nick_input);
        nickInput.setText(Me.info().nick);
        // setText runs before each watcher is attached, so the initial fill does not trigger
        // afterTextChanged.
        nickInput.addTextChangedListener(new InputChangeListener(0));
        introInput = (EditText) findViewById(R.id.intro_input);
        introInput.setText(Me.info().intro);
        introInput.addTextChangedListener(new InputChangeListener(1));
        // Seeded with the same values the screen shows, so fields the user leaves alone are
        // submitted unchanged.
        tempUser = new User();
        tempUser.setUserid(Me.info().id);
        tempUser.setUserPic(Me.info().avatar);
        tempUser.setNickname(Me.info().nick);
        tempUser.setSignature(Me.info().intro);

        model = new EditUserModel(EditUserApi.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.avatar_link) {
            // Above API 21 the permission request 1003 goes first, and onPermission opens the menu
            // once it is granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showPhotoMenus();
            }
        } else if (v.getId() == R.id.top_right_view) {
            submit();
        }
        // Runs after every click, including taps on the root view, so tapping the background
        // dismisses the keyboard.
        hideSoft();
    }

    @Override
    protected void onPermission(int requestCode) {
        super.onPermission(requestCode);
        showPhotoMenus();
    }

    private void showPhotoMenus() {
        // The menu is built once and sized to the full screen width in pixels.
        if (menus == null) {
            menus = new PhotoOptionMenus(this);
            //初始化宽度
            menus.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
        }
        menus.show(true);
    }

    private final void submit() {
        // An empty nickname stops the submit. The submit view stays hidden until the edit event
        // arrives, which prevents repeat submits.
        if (TextUtils.isEmpty(tempUser.getNickname())) {
            showActionTip("请填写昵称");
            return;
        }
        if (submitView.getVisibility() == View.VISIBLE) {
            submitView.setVisibility(View.INVISIBLE);
        }
        model.onEditUser(tempUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEidtUserEvent(OnEditUserEvent event) {
        // Code 1 means the edit succeeded; anything else shows the server's message.
        if (event.getCode() == 1) {
            showActionTip("编辑成功！");
        } else {
            //编辑信息失败
            showActionTip(event.getMsg());
        }
        if (submitView.getVisibility() != View.VISIBLE) {
            submitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks return a Uri, camera shots use the path kept by the menu, and both go on
        // to cropping.
        if (requestCode == PhotoOptionMenus.REQUEST_PHOTO_CROP_CODE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("REQUEST_PHOTO_CROP_CODE back ok");
                if (data != null && data.getData() != null) {
                    showCrop(null, data.getData());
                } else {
                    LogUtils.d("REQUEST_PHOTO_CROP_CODE back uri null");
                }
            }

        } else if (requestCode == PhotoOptionMenus.REQUEST_CAPTURE_CROP_CODE) {//相机拍摄照片
            if (resultCode == RESULT_OK) {
                // Without the menu there is no capture path to crop, so the result is dropped.
                if (menus == null) {
                    return;
                }
                showCrop(menus.getCapturePath(), null);

            }

        } else if (requestCode == PhotoOptionMenus.REQUEST_CROP_CODE) {//显示截取照片
            // REQUEST_CROP_CODE is the request code that showCrop starts UIImageCrop with. The
            // cropped file path comes back under the same "IMAGE_PATH" key.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    cropResultPath = data.getStringExtra("IMAGE_PATH");
                    File file = new File(cropResultPath);
                    // The cropped file is turned into a Uri by PhotoOptionMenus for immediate
                    // display, before the upload finishes.
                    Uri cropUri = PhotoOptionMenus.getUriForFile(this, file);
                    LogUtils.d("剪切后保存路径：" + cropResultPath);
                    avatarView.setImageURI(cropUri);
                    uploadAvatar();
                }
            }
        }
    }

    /**
     * Exactly one of path or uri is non-null, matching the gallery or camera branch in
     * onActivityResult.
     */
    private void showCrop(String path, Uri uri) {
        Intent intent = new Intent(this, UIImageCrop.class);
        intent.putExtra("IMAGE_PATH", path);
        intent.setData(uri);
        startActivityForResult(intent, PhotoOptionMenus.REQUEST_CROP_CODE);
    }

    private String url;//头像地址

    /**
     * The cover and spinner block the screen from onPreExecute until onPostExecute.
     */
    private final void uploadAvatar() {
        task = new UploadTask(false, cropResultPath) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingCover.setVisibility(View.VISIBLE);
                loading.show();
            }


            @Override
            protected void onPostExecute(BaseResponse<UploadResult> result) {
                super.onPostExecute(result);
                /*loading 隐藏*/
                loading.hide();
                loadingCover.setVisibility(View.INVISIBLE);
                // Code 0 means success for uploads, unlike the edit event, which uses 1. The
                // returned path replaces the local preview and is stored in tempUser for the next
                // submit.
                if (result.getCode() == 0) {
                    url = result.getResult().getPath();
                    avatarView.setImageURI(Uri.parse(url));
                    avatarView.setImageURI(Uri.parse(url));
                    tempUser.setUserPic(url);
                    LogUtils.d("上传成功：" + url);

                } else {
                    showActionTip(result.getMsg());
                    LogUtils.d("上传错误结果：" + result.getCode() + "@@" + result.getMsg());
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

            }
        };
        task.execute();
    }

    /**
     * The Snackbar is styled once. Its action has an empty listener, so pressing it only dismisses
     * the bar.
     */
    private void showActionTip(final String tip) {
        if (tipBar == null) {
            tipBar = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
            /*背景色*/
            View view = tipBar.getView();
            view.setBackgroundColor(UIEditUser.this.getResources().getColor(R.color.main_color));
            ((TextView) view.findViewById(R.id.snackbar_text))
                    .setTextColor(getResources().getColor(R.color.red));
            tipBar.setActionTextColor(getResources().getColor(R.color.white));
            tipBar.setAction("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        tipBar.setText(tip);
        tipBar.show();
    }

    private void hideSoft() {
        // The nick field's window token serves for any focused field, since both inputs share the
        // window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickInput.getApplicationWindowToken(), 0);
    }


    @Override
    public void finish() {
        // Cancelling on finish stops a running upload from updating views after the user leaves.
        if (task != null && !task.isCancelled()) {
            task.cancelTask();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // This is repeated here because the activity can be destroyed without finish having been
        // called.
        if (task != null && !task.isCancelled()) {
            task.cancelTask();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 用户信息变化监听的
     */
    private class InputChangeListener implements TextWatcher {
        //0->nick,1->intro
        private int index = 0;

        /**
         * An index of 0 writes the nickname and 1 writes the signature; any other value is
         * ignored.
         */
        public InputChangeListener(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole current text is copied each time. For example, typing "Bo" into the nick
            // field leaves the nickname as "Bo".
            if (s == null) {
                return;
            }
            if (index == 0) {
                tempUser.setNickname(s.toString());
            }
            if (index == 1) {
                tempUser.setSignature(s.toString());
            }

        }
    }
}
