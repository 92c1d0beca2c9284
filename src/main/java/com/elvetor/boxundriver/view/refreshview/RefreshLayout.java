package com.elvetor.boxundriver.view.refreshview;

/**
 * What a refresh listener may call on the layout that fired it.
 */
public interface RefreshLayout {

    /**
     * Ends the pull-down refresh; the header slides back.
     */
    void finishRefresh();

    /**
     * Ends the running load-more, so the next one can fire.
     */
    void finishLoadmore();
}
