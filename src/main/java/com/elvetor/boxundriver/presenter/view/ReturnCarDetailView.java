/*
 * Delivers a car's return form: its check item, a list of pictures, and the mileage picture as a
 * single string; failure gives a code and message.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.List;

public interface ReturnCarDetailView {
    void onLoadFormSuccess(MeetCheckItem checkItem, List<CheckPic> files, String mileagePic);

    void onLoadFormFailed(int code, String msg);
}
