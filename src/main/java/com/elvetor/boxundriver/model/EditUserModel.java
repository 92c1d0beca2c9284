/*
 * Sends a profile update and, on success, copies the new values into the local Me record. The
 * outcome is announced as an OnEditUserEvent on the default EventBus instead of through a
 * presenter callback.
 */
package com.elvetor.boxundriver.model;

import android.text.TextUtils;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.EditUserApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.User;
import com.elvetor.boxundriver.model.entity.event.OnEditUserEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditUserModel extends BaseModel<EditUserApi> {
    private EditUserApi editUserApi = NEW_BUILDER.build().create(EditUserApi.class);

    public EditUserModel(Class<EditUserApi> clz) {
        super(clz);
    }

    public void onEditUser(final User user) {
        LogUtils.d("编辑用户参数：" + Http.GSON.toJson(user));
        Map<String,String> param = new HashMap<>();
        param.put("userId",user.getUserid());
        param.put("userPic",user.getUserPic());
        param.put("nickname",user.getNickname());
        param.put("signature",user.getSignature());
        // Both subscription and observation use the io scheduler, so the event is posted from a
        // background thread, not the main thread.
        editUserApi.updateUser(param).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(BaseResponse<String> response) {
                        // Avatar and nickname are saved only when non-empty, so a blank field
                        // keeps the stored value. The signature is always written, so an empty one
                        // replaces the stored intro.
                        if(!TextUtils.isEmpty(user.getUserPic())){
                            LogUtils.d("保存头像："+user.getUserPic());
                            Me.info().update(Me.USER_AVATAR,user.getUserPic());
                        }
                        if(!TextUtils.isEmpty(user.getNickname())){
                            Me.info().update(Me.USER_NICK,user.getNickname());
                        }
                        Me.info().update(Me.USER_INTRO, user.getSignature());
                        // Status 1 with no message marks success. A failure posts -1 with the
                        // server's message.
                        EventBus.getDefault().post(new OnEditUserEvent(1, null));
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        EventBus.getDefault().post(new OnEditUserEvent(-1, msg));
                    }
                });
    }
}
