/*
 * Separate outcome pairs for submitting a profile and for editing driver details.
 */
package com.elvetor.boxundriver.presenter.view;

public interface SubmitView {
    void onSubmitProfileSuccess();
    void onSubmitProfileFailed(int code, String msg);
    void onEditDriverSuccess();
    void onEditDriverFailed(int code, String msg);
}
