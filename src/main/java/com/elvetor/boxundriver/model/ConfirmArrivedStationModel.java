/*
 * Reports arrival for an order by sending a form map with the current user's id, the order id and
 * a picture string. The request runs on the io scheduler, and its result is passed on the main
 * thread to the presenter's success or failure callback. The request uses an API instance from
 * NEW_BUILDER rather than the inherited api.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.ConfirmArrivedStationApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.result.IDResult;
import com.elvetor.boxundriver.presenter.ConfirmArrivedStationPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ConfirmArrivedStationModel extends BaseModel<ConfirmArrivedStationApi> {
	private ConfirmArrivedStationApi confirmArrivedStationApi = NEW_BUILDER.build().create(ConfirmArrivedStationApi.class);
	/**
	 * May be null; both callbacks check it before use.
	 */
	private ConfirmArrivedStationPresenter presenter;


	public ConfirmArrivedStationModel(Class<ConfirmArrivedStationApi> confirmArrivedStationApiClass, ConfirmArrivedStationPresenter present) {
		super(confirmArrivedStationApiClass);
		this.presenter = present;
	}

	public void confirmArrivedStation(String orderId,String picture){
		Map<String,String> params = new HashMap<>();
		// The user id is read from Me.info() on each call, so it reflects whoever is current at
		// that time.
		params.put("userId", Me.info().id);
		params.put("orderId",orderId);
		params.put("picture",picture);
		confirmArrivedStationApi.confirmArriveStation(params)
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {

					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<IDResult>() {
					@Override
					protected void onSuccess(BaseResponse<IDResult> response) {
						// The IDResult body is not used; only success is reported.
						if(null != presenter) presenter.onConfirmArrivedSuccess();
					}
					@Override
					protected void onErr(int code, String msg) {
						// The error code and message are passed to the presenter unchanged.
						if(null != presenter) presenter.onConfirmArrivedFailed(code, msg);
					}
				});
	}
}
