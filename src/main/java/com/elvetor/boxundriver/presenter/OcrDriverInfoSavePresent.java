/*
 * Saves driver and vehicle details, given as a map of strings, through OcrDriverInfoSaveModel and
 * reports the outcome to OcrDriverInfoSaveView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.OcrDriverInfoSaveModel;
import com.elvetor.boxundriver.model.api.OCRDirverInfoSaveApi;
import com.elvetor.boxundriver.presenter.view.OcrDriverInfoSaveView;

import java.util.Map;

public class OcrDriverInfoSavePresent extends BasePresenter {
    private OcrDriverInfoSaveView view;
    private OcrDriverInfoSaveModel model;

    public OcrDriverInfoSavePresent(Context context, OcrDriverInfoSaveView view) {
        super(context);
        this.view = view;
        // OcrDriverInfoSavePresent.this is the same object as this here. The model gets this
        // presenter along with the api interface class.
        model = new OcrDriverInfoSaveModel(OCRDirverInfoSaveApi.class, OcrDriverInfoSavePresent.this);
    }

    /**
     * 保存司机车辆信息
     * @param map
     */
    public void onSave(Map<String, String> map) {
        // The map is handed over as it is, and its keys and values are not checked here.
        model.onSave(map);
    }

    public void onSaveSuccess() {
        if (view != null) {
            view.onSaveSuccess();
        }
    }

    public void onSaveFailed(int errCode, String msg) {
        if (view != null) {
            view.onSaveFailed(errCode, msg);
        }
    }
}
