/*
 * Requests driving license details for a file id and a license type from DrivingLicenseModel,
 * which is built on OCRDriverApi. The returned DrivingLicenseInfoEntity, or an error, goes to
 * DrivingLicenseView.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.DrivingLicenseModel;
import com.elvetor.boxundriver.model.api.OCRDriverApi;
import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;
import com.elvetor.boxundriver.presenter.view.DrivingLicenseView;

public class DrivingLicensePresent extends BasePresenter {
    private DrivingLicenseView view;
    private DrivingLicenseModel model;

    public DrivingLicensePresent(Context context, DrivingLicenseView view) {
        super(context);
        this.view = view;
        model = new DrivingLicenseModel(OCRDriverApi.class, this);
    }

    public void getDrivingLicense(String fileId, String licenseType) {
        // Neither argument is checked here; both go to the model as given.
        model.getDrivingLicense(fileId, licenseType);
    }

    public void getDrivingLicenseSuccess(DrivingLicenseInfoEntity result) {
        if (null != view) {
            // The entity reaches the view as received, with no validation.
            view.getDrivingLicenseSuccess(result);
        }
    }

    public void getDrivingLicenseFailed(int errCode, String result) {
        if (null != view) {
            view.getDrivingLicenseFailed(errCode, result);
        }
    }

}
