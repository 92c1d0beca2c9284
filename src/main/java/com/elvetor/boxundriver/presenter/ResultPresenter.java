/*
 * Queries the worker's state through ResultModel and passes the WorkerStateResult, or an error, to
 * ResultView. destroy clears the view as well as the context, and after that both callbacks do
 * nothing.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.ResultModel;
import com.elvetor.boxundriver.model.api.ResultApi;
import com.elvetor.boxundriver.model.entity.result.WorkerStateResult;
import com.elvetor.boxundriver.presenter.view.ResultView;

public class ResultPresenter extends BasePresenter {
    private ResultView view;
    private ResultModel model;

    public ResultPresenter(Context context, ResultView view) {
        super(context);
        this.view = view;
        model = new ResultModel(ResultApi.class, this);
    }

    /**
     * 查询工作人员状态
     */
    public void checkWorkerState() {
        // Takes no arguments, so the request carries nothing from this presenter.
        model.checkWorkerState();
    }

    public void onCheckWorkerStateSuccess(WorkerStateResult workerStateResult) {
        if (view != null) {
            view.onCheckWorkerStateSuccess(workerStateResult);
        }
    }

    public void onCheckWorkerStateFailed(int errorCode, String message) {
        if (view != null) {
            view.onCheckWorkerStateFailed(errorCode, message);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set after the base call. From then on the null checks drop late results.
        view = null;
    }
}
