/*
 * Callbacks for a worker's home screen, each paired with a failure that carries the response code
 * and message. They cover querying and switching online state, refreshing and paging a list of
 * orders, and two fetches that return orders as a raw string.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.result.OnlineResult;
import com.elvetor.boxundriver.model.entity.result.QueryOnlineResult;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import java.util.List;

public interface IndexWorkerView {
    void onQueryOnlineSuccess(QueryOnlineResult result);

    void onQueryOnlineFailed(int responseCode, String msg);

    void onSwitchOnlineSuccess(OnlineResult result);

    void onSwitchOnlineFailed(int responseCode, String msg);

    /**
     * Refresh and load-more deliver CheckOrder lists, whereas the two order fetches below hand
     * back plain strings.
     */
    void onRefreshListSuccess(List<CheckOrder> orders);

    void onRefreshListFailed(int responseCode, String msg);

    void onLoadMoreListSuccess(List<CheckOrder> orders);

    void onLoadMoreListFailed(int responseCode, String msg);

    void onGetOrdersSuccess(String orders);

    void onGetOrdersFailed(int responseCode, String msg);

    void onGetStationOrdersSuccess(String orders);

    void onGetStationOrdersFailed(int responseCode, String msg);
}
