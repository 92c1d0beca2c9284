/*
 * Callbacks for a take-over check: the loaded list of check items, confirmation success, or an int
 * code and message on either failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.List;

public interface ConfirmTakeOverView {
    void onLoadCheckItemsSuccess(List<MeetCheckItem> items);
    void onLoadCheckItemsFailed(int code, String msg);
    void onConfirmProcessSuccess();
    void onConfirmProcessFailed(int code, String msg);
}
