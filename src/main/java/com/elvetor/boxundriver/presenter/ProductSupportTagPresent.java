package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ProductSupportTagModel;
import com.elvetor.boxundriver.model.api.ProductSupportTagApi;
import com.elvetor.boxundriver.presenter.view.ProductSupportTagView;

/**
 * Presenter for the support tag request of a product within an order. Results are forwarded to the
 * view.
 */
public class ProductSupportTagPresent extends BasePresenter {
    private ProductSupportTagView view;
    private ProductSupportTagModel model;

    public ProductSupportTagPresent(Context context, ProductSupportTagView view) {
        super(context);
        this.view = view;
        model = new ProductSupportTagModel(ProductSupportTagApi.class, this);
    }

    /**
     * 支持标签
     * @param carTagId 车型标签ID
     * @param carTagName 车型名称
     */
    public void getSupport(String carTagId, String carTagName) {
        model.getSupport(carTagId, carTagName);
    }

    public void getSupportSuccess() {
        if (null != view) {
            view.getSupportSuccess();
        }
    }

    /**
     * errCode is an int code forwarded to the view as given, along with the result text.
     */
    public void getSupportFailed(int errCode, String result) {
        if (null != view) {
            view.getSupportFailed(errCode, result);
        }
    }

}
