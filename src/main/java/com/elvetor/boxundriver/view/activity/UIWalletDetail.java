/*
 * Shows a paged wallet transaction list under three tabs, loading it page by page through
 * WalletDetailPresent and showing loading, empty or retry states in one shared empty view. The
 * pager only drives tab selection: every tab shares one list, one adapter and one details list,
 * which each tab change clears and refills. Requests go out from onRefresh, onLoadmore and
 * retryLoad, and replies come back through the WalletDetailView callbacks. The isQuery flag allows
 * one request at a time. The reload flag makes a tab change wait for the reply already in flight
 * before its own refresh starts.
 */
package com.elvetor.boxundriver.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.http.response.WalletDetailResponse;
import com.elvetor.boxundriver.model.entity.DetailInfoEntity;
import com.elvetor.boxundriver.presenter.WalletDetailPresent;
import com.elvetor.boxundriver.presenter.view.WalletDetailView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.adapter.BasePagerAdapter;
import com.elvetor.boxundriver.view.adapter.WalletDetailAdapter;
import com.elvetor.boxundriver.view.custom.ISlidingTabLayout;
import com.elvetor.boxundriver.view.refreshview.OnRefreshLoadmoreListener;
import com.elvetor.boxundriver.view.refreshview.RefreshLayout;
import com.elvetor.boxundriver.view.refreshview.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UIWalletDetail extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnRefreshLoadmoreListener, WalletDetailView {
    /**
     * Tab titles. Their count also sets the number of pager pages, and their order matches the
     * positions mapped to a type in onPageSelected.
     */
    public static final String[] TITLES = {"全部", "收入", "支出"};

    private ViewPager pager;
    private ISlidingTabLayout tabLayout;
    private RecyclerView listView;
    private WalletDetailAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private AVLoadingIndicatorView loadingView;
    private TextView emptyMsgVew;
    private View emptyBox;
    private View emptyView;
    private View emptyIcon;
    private String defaultEmptyMsg;
    private WalletDetailPresent present;
    /**
     * True from sending a request until its reply callback runs. While it is set, pull-to-refresh
     * and load-more gestures end at once without sending a request.
     */
    private boolean isQuery = false;
    /**
     * Set when the tab changes while a request is in flight. That request's reply is dropped when
     * it lands, and the new tab's refresh starts then.
     */
    private boolean reload = false;
    /**
     * Next page to ask for. A refresh resets it to 1 and each non-empty reply adds one, so after a
     * first page with rows the next load-more asks for page 2.
     */
    private int curPage = 1;
    /**
     * Type sent with each request: empty for the first tab, and "1" and "2" for the second and
     * third.
     */
    private String curType = "";
    /**
     * Backing list shared with the adapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<DetailInfoEntity> details = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wallet_detail);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);

        pager = findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new BasePagerAdapter(TITLES.length));

        tabLayout = findViewById(R.id.tab_bar);
        tabLayout.setViewPager(pager, TITLES);

        initListView();
    }

    private void initListView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadmoreListener(this);

        // Inflated with no parent, so the layout's root params are not applied; the MATCH_PARENT
        // params set below let the empty view fill the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.check_list_empty_view, null, false);
        emptyIcon = emptyView.findViewById(R.id.check_empty_icon);
        defaultEmptyMsg = getString(R.string.default_empty_msg);
        emptyMsgVew = emptyView.findViewById(R.id.check_empty_msg);
        emptyMsgVew.setText(defaultEmptyMsg);
        emptyBox = emptyView.findViewById(R.id.check_empty_box);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);

        loadingView = emptyView.findViewById(R.id.check_loading_view);
        loadingView.setIndicator("BallBeatIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.black));
        // The spinner starts visible because the first refresh is sent at the end of this method.
        loadingView.smoothToShow();

        listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WalletDetailAdapter(this, details);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        // The presenter must exist before the onRefresh call below, which uses it.
        present = new WalletDetailPresent(this, this);
        onRefresh(refreshLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.check_empty_icon) {
            retryLoad();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A request from the previous tab keeps the in-flight flag, so the refresh at the end of
        // this method waits for its reply, which is dropped (see reload).
        reload = isQuery;
        // Ends any running pull or load-more animation left over from the tab being left.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();

        // The pager has one page per title, so positions run only from 0 to 2.
        switch (position) {
            case 0:
                curType = "";
                break;
            case 1:
                curType = "1";
                break;
            case 2:
                curType = "2";
                break;
        }

        // Clears and repaints before the reload so rows from the previous tab are not shown under
        // the new one.
        details.clear();
        adapter.notifyDataSetChanged();
        onRefresh(refreshLayout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Only one request runs at a time; the gesture is ended here so the footer does not keep
        // spinning.
        if (isQuery) {
            refreshlayout.finishLoadmore();
            return;
        }

        isQuery = true;
        // Asks for curPage without clearing rows, so the reply's rows are appended to those
        // already shown.
        present.onGetDetail(curType, curPage);
        showLoading();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Also reached from tab changes and from reloadTab. While a request is in flight, the new
        // tab's load is left to reloadTab.
        if (isQuery) {
            refreshlayout.finishRefresh();
            return;
        }
        isQuery = true;
        // Clearing the rows and resetting the page before the request makes the reply the first
        // page of a fresh list.
        details.clear();
        curPage = 1;
        adapter.notifyDataSetChanged();
        present.onGetDetail(curType, curPage);
        showLoading();
    }

    @Override
    public void onRefreshListSuccess(int requestCode, WalletDetailResponse result) {
        // A reply for a tab that was left is dropped here, before any field or view is touched.
        if (reloadTab()) {
            return;
        }
        isQuery = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();

        ToastUtils.showToast(this, "加载成功");
        List<DetailInfoEntity> items = result.getList();
        if (items != null) {
            details.addAll(items);
            adapter.notifyDataSetChanged();
            // Example: 20 rows on page 1 move curPage to 2 and keep load-more on; an empty page
            // turns load-more off until a later reply brings rows.
            if (items.size() > 0) {
                curPage++;
                refreshLayout.setLoadmoreFinished(false);
            } else {
                refreshLayout.setLoadmoreFinished(true);
            }
        }

        // With no rows, the empty box shows the list-empty title and its icon becomes a retry
        // button; otherwise the box and spinner are hidden.
        if (details.size() == 0) {
            hideLoading(true, true, getString(R.string.list_empty_title));
        } else {
            hideLoading(false, false, null);
        }
    }

    @Override
    public void onRefreshListFailed(int requestCode, String code, String msg) {
        if (reloadTab()) {
            return;
        }
        isQuery = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();

        ToastUtils.showToast(this, msg);

        // The server message replaces the empty text only when no rows are shown; with rows, the
        // failure appears only as a toast.
        if (details.size() == 0) {
            hideLoading(true, true, msg);
        } else {
            hideLoading(false, false, null);
        }
    }

    @Override
    public void onLoadMoreListSuccess(int requestCode, WalletDetailResponse result) {
        if (reloadTab()) {
            return;
        }
        isQuery = false;
        // Only the footer is ended here; the empty view is left in its current state.
        refreshLayout.finishLoadmore();

        ToastUtils.showToast(this, "加载成功");
        List<DetailInfoEntity> items = result.getList();
        // As on refresh, a null list leaves the rows and the load-more state unchanged.
        if (items == null) {
            return;
        }
        details.addAll(items);
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            curPage++;
            refreshLayout.setLoadmoreFinished(false);
        } else {
            refreshLayout.setLoadmoreFinished(true);
        }
    }

    @Override
    public void onLoadMoreListFailed(String code, String msg) {
        if (reloadTab()) {
            return;
        }
        // Rows and curPage are left as they were, so the next load-more asks for the same page
        // again.
        isQuery = false;
        refreshLayout.finishLoadmore();

        ToastUtils.showToast(this, msg);
    }

    /**
     * Hides the empty box and shows the spinner; it is called right after each request is sent.
     */
    private void showLoading() {
        if (emptyBox.getVisibility() == View.VISIBLE) {
            emptyBox.setVisibility(View.INVISIBLE);
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.smoothToShow();
    }

    /**
     * showEmpty toggles the empty box, showIcon turns the icon into a retry button through
     * onClick, and a null or empty emptyMsg keeps the current text. The spinner is hidden in every
     * case.
     */
    private void hideLoading(boolean showEmpty, boolean showIcon, String emptyMsg) {
        if (showEmpty) {
            if (emptyBox.getVisibility() != View.VISIBLE) {
                emptyBox.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyBox.getVisibility() == View.VISIBLE) {
                emptyBox.setVisibility(View.INVISIBLE);
            }
        }

        if (!TextUtils.isEmpty(emptyMsg)) {
            emptyMsgVew.setText(emptyMsg);
        }

        if (showIcon) {
            emptyIcon.setOnClickListener(this);
        } else {
            emptyIcon.setOnClickListener(null);
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        loadingView.hide();
    }

    /**
     * Asks for the current page and type again without clearing the list. It counts as the request
     * in flight.
     */
    private void retryLoad() {
        isQuery = true;
        present.onGetDetail(curType, curPage);
        showLoading();
    }

    /**
     * Drops the reply of a request from a tab that was left and starts the current tab's refresh
     * in its place. Returns true when the reply is to be dropped.
     */
    private boolean reloadTab() {
        if (!reload) {
            return false;
        }
        reload = false;
        isQuery = false;
        onRefresh(refreshLayout);
        return true;
    }
}
