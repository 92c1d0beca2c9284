/*
 * Fetches the stations matching a keyword and passes them to a StationPresenter. The request runs
 * on an RxJava I/O thread, and the InspectBaseObserver callbacks run on the Android main thread.
 * onSuccess forwards the result list and onErr forwards the error code and message. The instance
 * from getModel is built without a presenter, so results of calls made on it reach no one.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.InspectBaseObserver;
import com.elvetor.boxundriver.http.response.InspectBaseResponse;
import com.elvetor.boxundriver.model.api.StationApi;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.presenter.StationPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class StationModel extends BaseModel<StationApi> {

    private static StationModel model;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static StationModel getModel() {
        if (model == null) {
            model = new StationModel(StationApi.class);
        }
        return model;
    }

    public StationModel(Class<StationApi> serviceClass) {
        super(serviceClass);
    }

    public StationModel(Class<StationApi> serviceClass, StationPresenter presenter) {
        super(serviceClass);
        this.presenter = presenter;
    }

    /**
     * Always created for StationApi from NEW_BUILDER, whatever class reaches the constructor. As a
     * field initializer it is set after super returns and before the constructor body assigns the
     * presenter.
     */
    private StationApi stationApi = NEW_BUILDER.build().create(StationApi.class);

    private StationPresenter presenter;

    public void getStationList(String keyword) {
        stationApi.getStationList(keyword).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InspectBaseObserver<List<InspectStation>>() {
                    @Override
                    protected void onSuccess(InspectBaseResponse<List<InspectStation>> baseResponse) {
                        if (presenter != null) {
                            presenter.onSuccess(baseResponse.getResult());
                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            presenter.onFailed(code, msg);
                        }
                    }
                });

    }
}
