/*
 * The success callback carries no data; failure gives the response code and message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface ProductSupportTagView {

    void getSupportSuccess();

    void getSupportFailed(int responseCode, String msg);

}
