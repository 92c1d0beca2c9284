package com.elvetor.boxundriver.view.refreshview;

public interface OnRefreshLoadmoreListener {

    /**
     * The list was pulled down past the header.
     */
    void onRefresh(RefreshLayout refreshLayout);

    /**
     * The list was scrolled to its end.
     */
    void onLoadmore(RefreshLayout refreshLayout);
}
