/*
 * Delivers an UpdateInfoEntity, or a response code and message on failure.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.UpdateInfoEntity;

public interface UpdateView {
    void onUpdateSuccess(UpdateInfoEntity info);

    void onUpdateFailed( int responseCode, String msg);
}
