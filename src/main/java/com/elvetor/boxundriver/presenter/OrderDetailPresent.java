/*
 * Loads one order by id through OrderDetailModel and gives the resulting CheckOrder, or an error,
 * to OrderDetailView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.OrderDetailModel;
import com.elvetor.boxundriver.model.api.OrderDetailApi;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.view.OrderDetailView;

public class OrderDetailPresent extends BasePresenter {
    private OrderDetailView view;
    private OrderDetailModel model;

    public OrderDetailPresent(Context context, OrderDetailView view) {
        super(context);
        this.view = view;
        model = new OrderDetailModel(OrderDetailApi.class, this);
    }

    public void onLoadOrder(String orderId) {
        // The id is not checked, so an empty or null id reaches the model unchanged.
        model.onLoadOrder(orderId);
    }

    public void onLoadSuccess(CheckOrder order) {
        if (view != null) {
            view.onLoadSuccess(order);
        }
    }

    public void onLoadFailed(int errorCode, String message) {
        // errorCode and message go to the view unchanged.
        if (view != null) {
            view.onLoadFailed(errorCode, message);
        }
    }
}
