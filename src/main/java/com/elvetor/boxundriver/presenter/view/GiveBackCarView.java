/*
 * Callbacks for returning a car, covering loading its form and submitting the return.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.List;

public interface GiveBackCarView {
    /**
     * Gives the check item plus two separate lists of id strings, full and part.
     */
    void onLoadProcessFormSuccess(MeetCheckItem checkItem, List<String> fullIds, List<String> partIds);
    void onLoadProcessFormFailed(int code, String msg);
    /**
     * Success reports the operation type back as an int.
     */
    void onReturnSuccess(int operType);
    void onReturnFailed(int code, String msg);
}
