/*
 * Sends a car tag id and name to the support endpoint on an io thread and reports the outcome to a
 * ProductSupportTagPresent on the Android main thread. Success carries no data to the presenter,
 * while a failure passes on the int code and message from InspectBaseObserver.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.api.ProductSupportTagApi;
import com.elvetor.boxundriver.model.entity.BaseEntity;
import com.elvetor.boxundriver.presenter.ProductSupportTagPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses the inherited api field. The carTagId and carTagName pair is sent as given.
 */
public class ProductSupportTagModel extends BaseModel<ProductSupportTagApi> {
    /**
     * Set once by the constructor; may be null, in which case both callbacks do nothing.
     */
    private ProductSupportTagPresent presenter;

    public ProductSupportTagModel(Class<ProductSupportTagApi> clazz, ProductSupportTagPresent presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    /**
     * Each call subscribes immediately and starts its own request; the method returns before any
     * result arrives.
     */
    public void getSupport(String carTagId, String carTagName) {
        api.getSupport(carTagId, carTagName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InspectBaseObserver<BaseEntity>() {
                    @Override
                    protected void onSuccess(InspectBaseResponse<BaseEntity> response) {
                        // The BaseEntity in the response is not read; the presenter only learns
                        // that the request succeeded.
                        if (presenter != null) presenter.getSupportSuccess();
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) presenter.getSupportFailed(code, msg);
                    }
                });
    }
}
