/*
 * Reads a driving licence from a picture. The parsed DrivingLicenseInfoEntity, or the failure code
 * and message, goes to the presenter on the main thread.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.api.OCRDriverApi;
import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;
import com.elvetor.boxundriver.presenter.DrivingLicensePresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DrivingLicenseModel extends BaseModel<OCRDriverApi> {
    private DrivingLicensePresent presenter;

    public DrivingLicenseModel(Class<OCRDriverApi> clz, DrivingLicensePresent presenter) {
        super(clz);
        this.presenter = presenter;
    }

    public void getDrivingLicense(String picPath, String side) {
        // Uses the inherited api field instead of building its own client. picPath and side are
        // passed through unchanged, and the result is dropped when the presenter is null.
        api.getDriverLicense(picPath, side).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InspectBaseObserver<DrivingLicenseInfoEntity>() {
                    @Override
                    protected void onSuccess(InspectBaseResponse<DrivingLicenseInfoEntity> response) {
                        if (presenter != null) {
                            presenter.getDrivingLicenseSuccess(response.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.getDrivingLicenseFailed(code, msg);
                        }
                    }
                });

    }
}
