/*
 * Loads worker order lists for four tabs chosen by an index, with a keyword and a page number.
 * onLoadData normalizes the keyword and leaves the tab choice to the model. queryList picks a
 * per-tab model method itself, and loadMoreList passes everything through. Results come back with
 * the index so the view can tell which tab they belong to. destroy is not overridden, so the view
 * stays referenced.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.elvetor.boxundriver.model.WorkerOrderManagerModel;
import com.elvetor.boxundriver.model.api.WorkerOrderManagerApi;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.view.WorkerOrderManagerView;

import java.util.List;

public class WorkerOrderManagerPresenter extends BasePresenter {

    private WorkerOrderManagerModel model;
    private WorkerOrderManagerView view;

    public WorkerOrderManagerPresenter(Context context, WorkerOrderManagerView view) {
        super(context);
        this.view = view;
        model = new WorkerOrderManagerModel(WorkerOrderManagerApi.class, this);
    }

    public void onLoadData(int index, String keyword, int page) {
        // TextUtils.isEmpty is true for both null and "", so a null keyword reaches the model as
        // "".
        String validKeyword = TextUtils.isEmpty(keyword) ? "" : keyword;
        model.onLoadData(index, validKeyword, page);
    }

    /**
     * Unlike onLoadData, this passes the keyword as given, so null reaches the model unchanged.
     */
    public void queryList(int index, String keyword, int page) {
        // index selects the tab: all, waiting for pickup, waiting for return, finished
        switch (index) {
            // Any index outside 0 to 3, for example 4, matches no case, so no model method is
            // called and nothing loads.
            case 0:
                model.loadAllList(keyword, page);
                break;
            case 1:
                model.loadWaitPickList(keyword, page);
                break;
            case 2:
                model.loadWaitReturnList(keyword, page);
                break;
            case 3:
                model.loadFinishList(keyword, page);
                break;
        }
    }

    public void loadMoreList(int index, String keyword, int page) {
        model.loadMoreList(index, keyword, page);
    }


    public void onRefreshListSuccess(int index, List<CheckOrder> orders) {
        if (view != null) {
            view.onRefreshListSuccess(index, orders);
        }
    }

    /**
     * The failure callbacks put errorId before index, while the success callbacks start with
     * index.
     */
    public void onRefreshListFailed(int errorId, int index, String msg) {
        if(view != null) {
            view.onRefreshListFailed(errorId, index, msg);
        }
    }

    public void onLoadMoreListSuccess(int index, List<CheckOrder> orders) {
        if(view != null) {
            view.onLoadMoreListSuccess(index, orders);
        }
    }

    public void onLoadMoreListFailed(int errorId, int index, String msg) {
        if(view != null) {
            view.onLoadMoreListFailed(errorId, index, msg);
        }
    }
}
