/*
 * Sets the payment password for the user currently in Me by sending the id and both password
 * entries to the server. The request runs on an io thread, and the result goes to a
 * SetPayPwdPresent on the Android main thread, with string error codes from BXObserver. Both
 * callbacks do nothing when the presenter is null.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BXObserver;
import com.elvetor.boxundriver.http.response.BXResponse;
import com.elvetor.boxundriver.model.api.SetPayPwdApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.presenter.SetPayPwdPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SetPayPwdModel extends BaseModel<SetPayPwdApi> {
    /**
     * Created from the inherited NEW_BUILDER for every instance; onSet sends only through this
     * field.
     */
    private SetPayPwdApi setPayPwdApi = NEW_BUILDER.build().create(SetPayPwdApi.class);
    private SetPayPwdPresent presenter;

    public SetPayPwdModel(Class<SetPayPwdApi> clazz, SetPayPwdPresent presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    public void onSet(String password1, String password2) {
        // The current Me id is read at call time and sent as the id key.
        String id = Me.info().id;
        // Both password strings go into the map unchanged; no local check that they match or are
        // non-empty is made before sending.
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("password1", password1);
        param.put("password2", password2);
        // Each call subscribes at once and starts a new request.
        setPayPwdApi.onSet(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BXObserver() {
                    @Override
                    protected void onSuccess(BXResponse response) {
                        // The response body is not read; the presenter only learns that the
                        // request succeeded.
                        if (presenter != null) presenter.onSetSuccess();
                    }

                    @Override
                    protected void onErr(String code, String msg) {
                        // The string code and message from BXObserver reach the presenter
                        // unchanged.
                        if (presenter != null) presenter.onSetFailed(code, msg);
                    }
                });
    }
}
