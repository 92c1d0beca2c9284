/*
 * Refresh and load-more callbacks for a worker's order lists. Every callback carries pageType, so
 * the receiver can tell which page type the data or error belongs to.
 */
package com.elvetor.boxundriver.presenter.view;

import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import java.util.List;

/**
 * 工作者 订单列表
 */
public interface WorkerOrderManagerView {
    void onRefreshListSuccess(int pageType, List<CheckOrder> data);
    void onRefreshListFailed(int code, int pageType, String msg);
    void onLoadMoreListSuccess(int pageType, List<CheckOrder> data);
    void onLoadMoreListFailed(int code, int pageType, String msg);
}
