/*
 * Reports whether requesting a message code succeeded, failing with a string code and message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface MsgView {

    void onRequestMsgCodeSuccess();

    void onRequestMsgCodeFailed(String code, String msg);

}
