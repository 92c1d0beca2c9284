/*
 * Reports whether a message code check succeeded, failing with a string code and message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface MsgCheckView {

    void onCheckSuccess();

    void onCheckFailed(String code , String msg);

}
