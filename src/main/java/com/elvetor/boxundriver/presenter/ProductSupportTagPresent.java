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
     * @param productId 产品ID
     * @param orderId 订单ID
     */
    public void getSupport(String productId, String orderId) {
        model.getSupport(productId, orderId);
    }

    public void getSupportSuccess() {
        if (null != view) {
            view.getSupportSuccess();
        }
    }

    /**
     * tag is an int code forwarded to the view as given, along with the result text.
     */
    public void getSupportFailed(int tag, String result) {
        if (null != view) {
            view.getSupportFailed(tag, result);
        }
    }

}
