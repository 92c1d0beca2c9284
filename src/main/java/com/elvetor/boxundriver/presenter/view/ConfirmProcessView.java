/*
 * Callbacks for a process confirmation form: loading the form and submitting the confirmation each
 * report success, or an int code with a message.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.List;

public interface ConfirmProcessView {
    /**
     * Delivers the loaded check item with four separate picture lists for mileage, car, document
     * and driver pictures.
     */
    void onLoadProcessFormSuccess(MeetCheckItem checkItem,
                                  List<CheckPic> mileagePics,
                                  List<CheckPic> carPics,
                                  List<CheckPic> docPics,
                                  List<CheckPic> driverPics);

    void onLoadProcessFormFailed(int code, String msg);

    void onConfirmProcessSuccess();

    void onConfirmProcessFailed(int code, String msg);
}
