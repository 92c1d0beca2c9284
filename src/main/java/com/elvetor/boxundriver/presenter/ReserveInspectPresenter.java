/*
 * Fetches the product service for a product id through ReserveInspectModel and delivers the
 * ProductService, or an error, to ReserveInspectView. The fields have longer names than in the
 * other presenters but play the same roles.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ReserveInspectModel;
import com.elvetor.boxundriver.model.api.ReserveInspectApi;
import com.elvetor.boxundriver.model.entity.ProductService;
import com.elvetor.boxundriver.presenter.view.ReserveInspectView;

public class ReserveInspectPresenter extends BasePresenter {
    private ReserveInspectView reserveInspectView;
    private ReserveInspectModel reserveInspectModel;
    /**
     * There is no destroy override, so the inherited one clears context but leaves the view in
     * place.
     */
    public ReserveInspectPresenter(Context context, ReserveInspectView reserveInspectView) {
        super(context);
        this.reserveInspectView = reserveInspectView;
        reserveInspectModel = new ReserveInspectModel(ReserveInspectApi.class, this);
    }

    /**
     * 根据产品id获取产品服务
     * @param productId
     */
    public void getProductService(String productId) {
        // productId goes to the model unchanged.
        reserveInspectModel.getProductService(productId);
    }

    public void onGetProductSuccess(ProductService data) {
        if (reserveInspectView != null) {
            reserveInspectView.onGetProductSuccess(data);
        }
    }

    public void onGetProductFailed(int errCode, String message) {
        // The failure code is an int.
        if (reserveInspectView != null) {
            reserveInspectView.onGetProductFailed(errCode, message);
        }
    }
}
