/*
 * Backs the worker home screen, each request going through IndexWorkerModel: the count of station
 * orders waiting for pickup, the count of the driver's completed orders, the driver's online
 * status, switching that status, and paging the pending order list. Each request has a success
 * method and a failure method that forward to IndexWorkerView. The count, status and switch
 * successes are also logged as JSON with Gson. destroy clears both context and view, so the null
 * checks drop any callback that arrives after it.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.api.IndexWorkerApi;
import com.elvetor.boxundriver.model.entity.result.OnlineResult;
import com.elvetor.boxundriver.model.entity.result.QueryOnlineResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.view.IndexWorkerView;
import com.google.gson.Gson;

import java.util.List;

public class IndexWorkerPresenter extends BasePresenter {
    private IndexWorkerView view;
    private IndexWorkerModel model;

    public IndexWorkerPresenter(Context context, IndexWorkerView view) {
        super(context);
        this.view = view;
        model = new IndexWorkerModel(IndexWorkerApi.class, this);
    }

    /**
     * 获取检测站待接车订单数量
     */
    public void getStationOrders() {
        model.getStationOrders();
    }

    /**
     * 获取司机完成的代审单数量
     */
    public void getOrders() {
        model.getOrders();
    }

    /**
     * 查询司机在线状态
     */
    public void queryOnline() {
        model.queryOnline();
    }

    /**
     * 我要接单
     * @param online
     */
    public void switchOnline(int online) {
        // online is an int passed through unchanged, and its values are not checked here.
        model.switchOnline(online);
    }

    /**
     * 加载更多待检测订单
     * @param longtitude
     * @param latitude
     * @param page
     */
    public void loadMoreList(double longtitude, double latitude, int page) {
        // The coordinates and the page go to the model unchanged, with no range check on page.
        model.loadMoreList(longtitude, latitude, page);
    }

    /**
     * 获取检测站待接车订单数量
     */
    public void onGetStationOrdersSuccess(String data) {
        // Gson serializes a String as a quoted JSON string, so the text 3 is logged wrapped in
        // double quotes. The log line is built even when the view is null.
        LogUtils.d("获取检测站待接车订单数量：" + new Gson().toJson(data));
        if (view != null) {
            view.onGetStationOrdersSuccess(data);
        }
    }

    public void onGetStationOrdersFailed(int errorCode, String message) {
        if (view != null) {
            view.onGetStationOrdersFailed(errorCode, message);
        }
    }

    /**
     * 获取完成的代审单数量
     */
    public void onGetOrdersSuccess(String data) {
        LogUtils.d("获取司机完成的代审单数量：" + new Gson().toJson(data));
        if (view != null) {
            view.onGetOrdersSuccess(data);
        }
    }

    public void onGetOrdersFailed(int errorCode, String message) {
        if (view != null) {
            view.onGetOrdersFailed(errorCode, message);
        }
    }

    /**
     * 获取在线状态
     */
    public void onQueryOnlineSuccess(QueryOnlineResult data) {
        // The QueryOnlineResult object is serialized field by field for the log, then passed to
        // the view unchanged.
        LogUtils.d("获取在线状态：" + new Gson().toJson(data));
        if (view != null) {
            view.onQueryOnlineSuccess(data);
        }
    }

    public void onQueryOnlineFailed(int errorCode, String message) {
        if (view != null) {
            view.onQueryOnlineFailed(errorCode, message);
        }
    }

    /**
     * 切换状态
     * @param data
     */
    public void onSwitchOnlineSuccess(OnlineResult data) {
        LogUtils.d("切换状态：" + new Gson().toJson(data));
        if (view != null) {
            view.onSwitchOnlineSuccess(data);
        }
    }

    public void onSwitchOnlineFailed(int errorCode, String message) {
        if (view != null) {
            view.onSwitchOnlineFailed(errorCode, message);
        }
    }

    /**
     * A queried order list reaches the view through onRefreshListSuccess, its refresh name, not
     * through a query name.
     */
    public void onQueryOrderListSuccess(List<CheckOrder> checkOrderList) {
        if (view != null) {
            view.onRefreshListSuccess(checkOrderList);
        }
    }

    public void onQueryOrderListFailed(int errCode, String message) {
        if (view != null) {
            view.onRefreshListFailed(errCode, message);
        }
    }

    /**
     * The list holds what the model returned for the requested page. This presenter keeps no
     * accumulated list.
     */
    public void onLoadMoreListSuccess(List<CheckOrder> checkOrders) {
        if (view != null) {
            view.onLoadMoreListSuccess(checkOrders);
        }
    }

    public void onLoadMoreListFailed(int errCode, String message) {
        if (view != null) {
            view.onLoadMoreListFailed(errCode, message);
        }
    }

    @Override
    public void destroy() {
        // Clearing view after the base destroy turns every later callback into a no-op, since each
        // one forwards only when view is non-null.
        super.destroy();
        view = null;
    }
}
