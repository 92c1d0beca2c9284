package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.model.WorkerOrderModel;
import com.elvetor.boxundriver.model.api.WorkerOrderApi;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.view.ConfirmTakeOverView;
import com.elvetor.boxundriver.presenter.view.WorkerOrderDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves two screens. The detail view gets cancel, arrival, leave, give-back and arrived-picture
 * results. The take-over view gets check items and process results. Callbacks meant for the view
 * that was not supplied are dropped.
 */
public class WorkerOrderPresenter extends BasePresenter {

    private WorkerOrderModel model;
    private WorkerOrderDetailView detailView;
    private ConfirmTakeOverView takeView;

    public WorkerOrderPresenter(Context context, WorkerOrderDetailView view) {
        super(context);
        this.detailView = view;
        model = new WorkerOrderModel(WorkerOrderApi.class, this);
    }

    public WorkerOrderPresenter(Context context, ConfirmTakeOverView view) {
        super(context);
        this.takeView = view;
        model = new WorkerOrderModel(WorkerOrderApi.class, this);
    }

    public void loadCheckItems() {
        model.loadCheckItems();
    }

    public void cancelOrder(String orderId) {
        model.cancelOrder(orderId);
    }

    public void confirmWorkerArrived(String orderId, double lat, double lng) {
        model.confirmWorkerArrive(orderId, lat, lng);
    }

    public void onCancelOrderSuccess(String result) {
        if(detailView != null) {
            detailView.onCancelOrderSuccess(result);
        }
    }

    public void onCancelOrderFailed(int errorId, String msg) {
        if(detailView != null) {
            detailView.onCancelOrderFailed(errorId, msg);
        }
    }

    /**
     * Each CheckPic list is reduced to its URLs, keeping list order. All four lists must be
     * non-null, or the loops throw NullPointerException. selectedIds is already strings and is
     * passed on as given.
     */
    public void confirmProcess(String orderId, List<String> selectedIds, List<CheckPic> carPics,
                               List<CheckPic> docPics, List<CheckPic> mileagePics,
                               List<CheckPic> driverPics, String desc) {
        List<String> carPicUrls = new ArrayList<>();
        for (CheckPic checkPic : carPics) {
            carPicUrls.add(checkPic.getUrl());
        }

        List<String> docPicUrls = new ArrayList<>();
        for (CheckPic checkPic : docPics) {
            docPicUrls.add(checkPic.getUrl());
        }

        List<String> driverPicUrls = new ArrayList<>();
        for (CheckPic checkPic : driverPics) {
            driverPicUrls.add(checkPic.getUrl());
        }

        List<String> mileagePicUrls = new ArrayList<>();
        for (CheckPic checkPic : mileagePics) {
            mileagePicUrls.add(checkPic.getUrl());
        }

        // Argument order differs from the parameter order. The docPics URLs go third,
        // selectedIds fourth and the mileagePics URLs fifth. Swapping them changes which picture
        // set lands in which slot.
        model.confirmWorkerProcess(orderId, carPicUrls, docPicUrls, selectedIds, mileagePicUrls, driverPicUrls, desc);
    }

    public void confirmLeave(String orderId) {
        model.confirmLeave(orderId);
    }

    public void loadArrivePic(String orderId) {
        model.loadArrivePic(orderId);
    }

    public void onConfirmWorkerArrivedSuccess() {
        if(detailView != null) {
            detailView.onConfirmWorkerArrivedSuccess();
        }
    }

    public void onConfirmWorkerArrivedFailed(int errorId, String msg) {
        if(detailView != null) {
            detailView.onConfirmWorkerArrivedFailed(errorId, msg);
        }
    }

    public void onLoadCheckItemsSuccess(List<MeetCheckItem> items) {
        if(takeView != null) {
            takeView.onLoadCheckItemsSuccess(items);
        }
    }

    public void onLoadCheckItemsFailed(int errorId, String msg) {
        if(takeView != null) {
            takeView.onLoadCheckItemsFailed(errorId, msg);
        }
    }

    public void onConfirmProcessSuccess() {
        if(takeView != null) {
            takeView.onConfirmProcessSuccess();
        }
    }

    public void onConfirmProcessFailed(int errorId, String msg) {
        if(takeView != null) {
            takeView.onConfirmProcessFailed(errorId, msg);
        }
    }

    public void onConfirmLeaveSuccess() {
        if(detailView != null) {
            detailView.onConfirmLeaveSuccess();
        }
    }

    public void onConfirmLeaveFailed(int errorId, String msg) {
        if(detailView != null) {
            detailView.onConfirmLeaveFailed(errorId, msg);
        }
    }

    /**
     * Give-back results go to the detail view: 1 for the partial return, 2 for the full one.
     */
    public void onReturnSuccess(int step) {
        if(detailView != null) {
            detailView.onReturnSuccess(step);
        }
    }

    public void onReturnFailed(int errorId, String msg) {
        if(detailView != null) {
            detailView.onReturnFailed(errorId, msg);
        }
    }

    /**
     * Only a success relay exists for the arrived picture, so a failed load leaves the detail view
     * without a callback.
     */
    public void onLoadArrivedPicSuccess(String url) {
        if(detailView != null) {
            detailView.onLoadArrivedPicSuccess(url);
        }
    }
}
