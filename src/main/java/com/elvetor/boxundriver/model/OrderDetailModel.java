/*
 * Loads one order by id on an io thread and hands the resulting CheckOrder to an
 * OrderDetailPresent on the Android main thread. Requests go through the model's own
 * orderDetailApi field, and a failure reports its int code and message to the same presenter. Both
 * callbacks do nothing when the presenter is null.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.OrderDetailApi;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.OrderDetailPresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OrderDetailModel extends BaseModel<OrderDetailApi> {
    /**
     * Created from the inherited NEW_BUILDER for each instance with the OrderDetailApi class
     * literal; onLoadOrder uses this field, not one from the base class.
     */
    private OrderDetailApi orderDetailApi = NEW_BUILDER.build().create(OrderDetailApi.class);
    private OrderDetailPresent presenter;

    public OrderDetailModel(Class<OrderDetailApi> clazz, OrderDetailPresent presenter) {
        super(clazz);
        this.presenter = presenter;
    }

    /**
     * The order id is passed straight to the endpoint; each call subscribes immediately and starts
     * its own request.
     */
    public void onLoadOrder(String orderId) {
        orderDetailApi.onLoadOrder(orderId).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CheckOrder>() {
                    @Override
                    protected void onSuccess(BaseResponse<CheckOrder> response) {
                        // Only the CheckOrder from getResult reaches the presenter, and it is
                        // passed without a null check.
                        if (presenter != null) presenter.onLoadSuccess(response.getResult());
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        // Failure code and message from BaseObserver go to the presenter
                        // unchanged.
                        if (presenter != null) presenter.onLoadFailed(code, msg);
                    }
                });
    }
}
