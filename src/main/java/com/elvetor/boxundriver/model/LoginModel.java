/*
 * Logs in with a phone number and verification code. When the reply is a LoginResponse, it stores
 * the session and profile fields in Me before telling the presenter. The request runs on the io
 * scheduler and the reply is handled on the main thread, and any failure that BXObserver reports
 * reaches the presenter only as a message.
 */
package com.elvetor.boxundriver.model;

import android.text.TextUtils;

import com.elvetor.boxundriver.core.app.MyApplication;
import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.http.response.LoginResponse;
import com.elvetor.boxundriver.jpush.JPushManager;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.api.LoginApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.User;
import com.elvetor.boxundriver.presenter.LoginPresent;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginModel extends BaseModel<LoginApi> {
    /**
     * May be null, in which case the success handler stores nothing and the error handler reports
     * nothing.
     */
    private LoginPresent presenter;
    private LoginApi loginApi = NEW_BUILDER.build().create(LoginApi.class);

    public LoginModel(Class<LoginApi> apiCls, LoginPresent presenter) {
        super(apiCls);
        this.presenter = presenter;
    }


    /**
     * account is sent as the phone number, with code passed alongside it to dynamicLogin.
     */
    public void onLogin(final String account, String code) {
        // only the phone number is logged; the verification code stays out of the log
        Map<String, String> params = new HashMap<>();
        params.put("phone", account);
        LogUtils.d("登录：" + new Gson().toJson(params));
        loginApi.dynamicLogin(account, code)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {

                    @Override
                    protected void onSuccess(BXResponse response) {
                        // All storing happens inside this check, so a reply that arrives with no
                        // presenter leaves Me unchanged.
                        if (presenter != null) {
                            LogUtils.d("验证码手机登录结果：" + (response instanceof LoginResponse));
                            if (response instanceof LoginResponse) {
                                LoginResponse loginResponse = (LoginResponse) response;
                                // The token, roles and car number are stored before the user
                                // check, so a reply without userinfo still leaves them saved while
                                // loginErr is reported.
                                Me.info().update(Me.USER_TOKEN, loginResponse.getToken());
                                // If serializing the roles fails, the error is printed and skipped
                                // so that the rest of the login still completes.
                                try {
                                    Me.info().update(Me.USER_ROLES_INFO, Me.GSON.toJson(loginResponse.getRoles()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Me.info().update(Me.USER_BIND_LICENCE, loginResponse.getCarNumber());
                                User user = loginResponse.getUserinfo();
                                if (user != null) {

                                    // The push alias and the stored user id both take the user id
                                    // sent by the server.
                                    JPushManager.getManager().setAlias(user.getUserid());
                                    Me.info().update(Me.USER_ID, user.getUserid());
                                    // The GPS model gets the new worker id only when the stored
                                    // worker state equals OK.
                                    if(Me.WorkerState.OK.equalTo(Me.info().getWorkerState())){
                                        GPSModel.getModel(MyApplication.getInstance()).updateWorkerId(user.getUserid());
                                    }
                                    // Falls back to the username when the nickname is null or
                                    // empty.
                                    if (!TextUtils.isEmpty(user.getNickname())) {
                                        Me.info().update(Me.USER_NICK, user.getNickname());
                                    } else {
                                        Me.info().update(Me.USER_NICK, user.getUsername());
                                    }
                                    Me.info().update(Me.USER_AVATAR, user.getUserPic());
                                    Me.info().update(Me.USER_INTRO, user.getSignature());
                                    Me.info().update(Me.USER_PHONE, user.getPhone());

                                    // Reached only after every profile field has been stored.
                                    presenter.onLoginSuccess();
                                } else {
                                    presenter.loginErr("user is null");
                                 }
                            } else {
                                presenter.loginErr("null response");
                            }
                        }
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        LogUtils.d("111err:null_response---------"+msg);
                        if (presenter != null) {
                            presenter.loginErr(msg);
                        }
                    }
                });
    }
}
