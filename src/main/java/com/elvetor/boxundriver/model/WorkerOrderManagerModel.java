/*
 * Loads pages of CheckOrder records for the current user through WorkerOrderManagerApi and reports
 * them to a WorkerOrderManagerPresenter, tagged with a list type. onLoadData sends a list type
 * chosen by the caller along with page size, station and driver type. The four tab methods each
 * call their own endpoint and tag results with a fixed number: 0 for loadAllList, 1 for
 * loadWaitPickList, 2 for loadWaitReturnList and 3 for loadFinishList. loadMoreList maps a tab
 * number to one of those four methods. In every method, an index above 1 selects the load-more
 * callbacks.
 */
package com.elvetor.boxundriver.model;

import com.elvetor.boxundriver.http.BaseObserver;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.model.api.WorkerOrderManagerApi;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.WorkerOrderManagerPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WorkerOrderManagerModel extends BaseModel<WorkerOrderManagerApi> {

    /**
     * Always created for WorkerOrderManagerApi from NEW_BUILDER, whatever class reaches the
     * constructor, and used for all five requests.
     */
    private WorkerOrderManagerApi workerOrderManagerApi = NEW_BUILDER.build().create(WorkerOrderManagerApi.class);

    private WorkerOrderManagerPresenter presenter;

    /**
     * Each instance gets its presenter here. If it is null, requests still go out but no result is
     * delivered.
     */
    public WorkerOrderManagerModel(Class<WorkerOrderManagerApi> serviceClass, WorkerOrderManagerPresenter presenter) {
        super(serviceClass);
        this.presenter = presenter;
    }

    /**
     * listType is sent to the server and also passed back unchanged with the result, so the
     * presenter can tell which list the page belongs to. Station id and driver type are read from
     * Me.info() at call time, and the page size comes from Http.PAGE_SIZE.
     */
    public void onLoadData(final int listType, String keyword, final int index) {
        String userId = Me.info().id;
        String stationId = Me.info().stationId;
        String driverType = Me.info().driverType;
        workerOrderManagerApi.onLoadData(listType, userId, keyword, index, Http.PAGE_SIZE, stationId, driverType).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CheckOrder>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<CheckOrder>> baseResponse) {
                        if (presenter != null) {
                            // An index of 1 or lower is treated as a first page and goes to the
                            // refresh callback. An index of 2 or more goes to the load-more
                            // callback, for example index 2 to onLoadMoreListSuccess.
                            if (index > 1) {
                                presenter.onLoadMoreListSuccess(listType, baseResponse.getResult());
                            } else {
                                presenter.onRefreshListSuccess(listType, baseResponse.getResult());
                            }

                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            if (index > 1) {
                                // The failure callbacks take the code before the list type,
                                // whereas the success callbacks start with the list type.
                                presenter.onLoadMoreListFailed(code, listType, msg);
                            } else {
                                presenter.onRefreshListFailed(code, listType, msg);
                            }

                        }
                    }
                });

    }

    /**
     * Results of this list are tagged with type 0 for both success and failure, matching case 0 in
     * loadMoreList.
     */
    public void loadAllList(String keyword, final int index) {
        String userId = Me.info().id;
        // This request carries only user id, keyword and page: no page size, station or driver type,
        // unlike onLoadData.
        workerOrderManagerApi.loadAllList(userId, keyword, index).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CheckOrder>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<CheckOrder>> baseResponse) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListSuccess(0, baseResponse.getResult());
                            } else {
                                presenter.onRefreshListSuccess(0, baseResponse.getResult());
                            }

                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListFailed(code, 0, msg);
                            } else {
                                presenter.onRefreshListFailed(code, 0, msg);
                            }

                        }
                    }
                });
    }

    /**
     * Same flow as loadAllList against its own endpoint, with results tagged as type 1, matching
     * case 1 in loadMoreList. Unlike onLoadData, it sends no page size, station or driver type.
     */
    public void loadWaitPickList(String keyword, final int index) {
        workerOrderManagerApi.loadWaitPickList(Me.info().id, keyword, index).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CheckOrder>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<CheckOrder>> baseResponse) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListSuccess(1, baseResponse.getResult());
                            } else {
                                presenter.onRefreshListSuccess(1, baseResponse.getResult());
                            }

                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListFailed(code, 1, msg);
                            } else {
                                presenter.onRefreshListFailed(code, 1, msg);
                            }

                        }
                    }
                });
    }

    /**
     * Same flow with results tagged as type 2, matching case 2 in loadMoreList. Only the user id,
     * keyword and page index are sent.
     */
    public void loadWaitReturnList(String keyword, final int index) {
        workerOrderManagerApi.loadWaitReturnList(Me.info().id, keyword, index).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CheckOrder>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<CheckOrder>> baseResponse) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListSuccess(2, baseResponse.getResult());
                            } else {
                                presenter.onRefreshListSuccess(2, baseResponse.getResult());
                            }

                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListFailed(code, 2, msg);
                            } else {
                                presenter.onRefreshListFailed(code, 2, msg);
                            }

                        }
                    }
                });

    }

    /**
     * Same flow with results tagged as type 3, matching case 3 in loadMoreList.
     */
    public void loadFinishList(String keyword, final int index) {
        workerOrderManagerApi.loadFinishList(Me.info().id, keyword, index).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CheckOrder>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<CheckOrder>> baseResponse) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListSuccess(3, baseResponse.getResult());
                            } else {
                                presenter.onRefreshListSuccess(3, baseResponse.getResult());
                            }

                        }
                    }

                    @Override
                    protected void onErr(int code, String msg) {
                        if (presenter != null) {
                            if (index > 1) {
                                presenter.onLoadMoreListFailed(code, 3, msg);
                            } else {
                                presenter.onRefreshListFailed(code, 3, msg);
                            }

                        }
                    }
                });

    }

    /**
     * Dispatches by tab number to the matching list method; a tabType outside 0 to 3 starts no
     * request and produces no callback. Despite its name, it also refreshes. For example,
     * loadMoreList(2, keyword, 1) calls loadWaitReturnList, whose index of 1 leads to
     * onRefreshListSuccess(2, ...) on success.
     */
    public void loadMoreList(int tabType, String keyword, int index) {
        switch (tabType) {
            case 0:
                loadAllList(keyword, index);
                break;
            case 1:
                loadWaitPickList(keyword, index);
                break;
            case 2:
                loadWaitReturnList(keyword, index);
                break;
            case 3:
                loadFinishList(keyword, index);
                break;
        }
    }

}
