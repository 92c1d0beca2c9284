/*
 * Reports the fetched worker state result, or an int code and message when the check fails.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.result.WorkerStateResult;

/**
 * 工作者实名认证状态
 */
public interface ResultView {
    void onCheckWorkerStateSuccess(WorkerStateResult result);
    void onCheckWorkerStateFailed(int code, String msg);
}
