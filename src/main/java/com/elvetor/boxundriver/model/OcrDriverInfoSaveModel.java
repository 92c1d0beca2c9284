/*
 * Saves a map of driver information through the inherited api field and tells an
 * OcrDriverInfoSavePresent whether the save worked. The request runs on an io thread, and results
 * come back on the Android main thread through an InspectBaseObserver whose error codes are ints.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.api.OCRDirverInfoSaveApi;
import com.elvetor.boxundriver.model.entity.BaseEntity;
import com.elvetor.boxundriver.presenter.OcrDriverInfoSavePresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class OcrDriverInfoSaveModel extends BaseModel<OCRDirverInfoSaveApi> {
    private OcrDriverInfoSavePresent presenter;

    public OcrDriverInfoSaveModel(Class<OCRDirverInfoSaveApi> clazz, OcrDriverInfoSavePresent presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    /**
     * The map is passed to onSaveInfo as given; the method adds no keys and checks none of them.
     */
    public void onSave(Map<String, String> infoMap) {
        api.onSaveInfo(infoMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InspectBaseObserver<BaseEntity>() {
                    @Override
                    protected void onSuccess(InspectBaseResponse<BaseEntity> response) {
                        // The BaseEntity result is ignored, so the presenter learns only that the
                        // save succeeded.
                        if (presenter != null) presenter.onSaveSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        // The int code and message from InspectBaseObserver are forwarded
                        // unchanged; a null presenter drops them.
                        if (presenter != null) presenter.onSaveFailed(code, msg);
                    }
                });
    }
}
