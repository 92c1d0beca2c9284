/*
 * Delivers a loaded driving licence entity, or on failure the response code and message.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;

public interface DrivingLicenseView {
    void getDrivingLicenseSuccess(DrivingLicenseInfoEntity entity);

    void getDrivingLicenseFailed(int responseCode, String msg);
}
