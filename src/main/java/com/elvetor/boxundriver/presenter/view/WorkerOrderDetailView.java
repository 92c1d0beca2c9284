/*
 * Callbacks for actions on one worker order: cancel, confirm arrival, confirm leaving, load the
 * arrival picture and return.
 */
package com.elvetor.boxundriver.presenter.view;

public interface WorkerOrderDetailView {
    /**
     * Cancel success echoes the cancelled order id.
     */
    void onCancelOrderSuccess(String orderId);

    void onCancelOrderFailed(int code, String msg);

    void onConfirmWorkerArrivedSuccess();

    void onConfirmWorkerArrivedFailed(int code, String msg);

    void onConfirmLeaveSuccess();

    void onConfirmLeaveFailed(int code, String msg);

    void onLoadArrivedPicSuccess(String file);

    /**
     * Return success reports the step as an int.
     */
    void onReturnSuccess(int step);

    void onReturnFailed(int code, String msg);
}
