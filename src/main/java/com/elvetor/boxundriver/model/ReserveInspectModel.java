/*
 * Fetches product service data for an id through the inherited api field and passes the resulting
 * ProductService, or the error, to a ReserveInspectPresenter. The network call runs on an io
 * thread, the callbacks run on the Android main thread, and both callbacks skip the presenter when
 * it is null.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.api.ReserveInspectApi;
import com.elvetor.boxundriver.model.entity.ProductService;
import com.elvetor.boxundriver.presenter.ReserveInspectPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ReserveInspectModel extends BaseModel<ReserveInspectApi> {
    /**
     * Held for the life of the model; passing null makes every request run without reporting
     * anywhere.
     */
    private ReserveInspectPresenter reserveInspectPresenter;

    public ReserveInspectModel(Class<ReserveInspectApi> clazz
            , ReserveInspectPresenter reserveInspectPresenter) {
        super(clazz);
        this.reserveInspectPresenter = reserveInspectPresenter;
    }

    /**
     * The id goes to getProService unchanged, and each call starts a separate subscription with
     * nothing returned to the caller.
     */
    public void getProductService(String id) {
        api.getProService(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InspectBaseObserver<ProductService>() {
                    @Override
                    protected void onSuccess(InspectBaseResponse<ProductService> response) {
                        // The ProductService from getResult is passed on as is, without a null
                        // check.
                        if (reserveInspectPresenter != null)
                            reserveInspectPresenter.onGetProductSuccess(response.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        // The int code and message from InspectBaseObserver reach the presenter
                        // unchanged.
                        if (reserveInspectPresenter != null)
                            reserveInspectPresenter.onGetProductFailed(code, msg);
                    }
                });

    }
}
