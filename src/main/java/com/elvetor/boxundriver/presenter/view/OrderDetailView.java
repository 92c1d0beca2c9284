/*
 * Callbacks delivering a loaded CheckOrder, or an int code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

public interface OrderDetailView {
    void onLoadSuccess(CheckOrder order);//返回ORDER状态
    void onLoadFailed(int code, String msg);
}
