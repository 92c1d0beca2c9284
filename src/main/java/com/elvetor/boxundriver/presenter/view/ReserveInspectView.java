/*
 * Delivers the loaded ProductService, or an int code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.ProductService;

public interface ReserveInspectView {

    void onGetProductSuccess(ProductService service);

    void onGetProductFailed(int code, String msg);
}
