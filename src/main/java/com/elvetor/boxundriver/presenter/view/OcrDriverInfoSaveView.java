/*
 * Save outcome callbacks for OCR driver info, with failure carrying an int code and message.
 */
package com.elvetor.boxundriver.presenter.view;

public interface OcrDriverInfoSaveView {
    void onSaveSuccess();
    void onSaveFailed(int code, String msg);
}
