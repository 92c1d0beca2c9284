/*
 * Lets the driver pick an inspection station from a list filtered by the typed name.
 * StationPresenter loads the list on start, on every change to the search text and on retry, and
 * reports through onSuccess or onFailed. Those callbacks update the adapter and switch the shared
 * empty view between its loading spinner and its message box. StationListAdapter reports taps
 * through onStationSelect, which remembers the choice. On submit the choice is either returned
 * directly when the "flag" extra is true, or first saved through SubmitPresenter and returned only
 * after onEditDriverSuccess.
 */
package com.elvetor.boxundriver.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.presenter.StationPresenter;
import com.elvetor.boxundriver.presenter.SubmitPresenter;
import com.elvetor.boxundriver.presenter.view.StationView;
import com.elvetor.boxundriver.presenter.view.SubmitView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.adapter.StationListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class UIStationSelect extends BaseActivity implements View.OnClickListener, StationView, StationListAdapter.OnStationSelectListener, SubmitView {

    private RecyclerView listView;
    private StationListAdapter adapter;
    private List<InspectStation> stations = new ArrayList<>();
    private StationPresenter presenter;
    private View emptyView;
    private View emptyBox;
    private AVLoadingIndicatorView loadingView;
    private boolean isQuery = false;
    private String defaultEmptyMsg;
    private TextView emptyMsgVew;
    private View emptyIcon;
    private EditText et_station_name;
    private TextView tv_submit;
    /**
     * Last station tapped; it is kept across new searches because only onStationSelect assigns it.
     */
    private InspectStation selectedStation;
    /**
     * When true, submit returns the choice to the caller without calling the server.
     */
    private boolean pickOnly;
    private SubmitPresenter submitPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_station_select);
        pickOnly = getIntent().getBooleanExtra("flag", false);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        et_station_name = findViewById(R.id.et_station_name);
        // Every edit triggers a new query with the trimmed text, so the list always reflects the
        // current search string.
        et_station_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                presenter.getStationList(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initListView();
    }

    private void initListView() {
        // Inflated without a parent and given match-parent RecyclerView layout params so the
        // adapter can show it as a full-size placeholder; it holds the spinner, the message box,
        // its text and the retry icon.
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
        loadingView.smoothToShow();
        listView = findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        adapter = new StationListAdapter(this, stations);
        adapter.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        presenter = new StationPresenter(this, this);
        // The first query uses whatever the search field holds at start, normally empty, and the
        // spinner is shown until a callback arrives.
        presenter.getStationList(et_station_name.getText().toString().trim());
        isQuery = true;
        showLoading();
        submitPresenter = new SubmitPresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.tv_submit) {
            if (selectedStation != null) {
                // Outside pick-only mode the selection is saved remotely first; the result is set
                // only in onEditDriverSuccess.
                if (!pickOnly) {
                    submitPresenter.onEditDriverInfo(selectedStation.getId(), selectedStation.getName());
                } else {
                    // Result layout shared with onEditDriverSuccess: the station sits under
                    // "selectedStation" inside a Bundle stored as the "bundle" extra.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedStation", selectedStation);
                    intent.putExtra("bundle", bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                ToastUtils.showToast(this, "请选择绑定的检测站");
            }

        } else if (v.getId() == R.id.check_empty_icon) {
            // Only reachable after hideLoading attached this listener with canRetry true.
            retryLoad();
        }
    }

    /**
     * Hides the message box and shows the spinner, the state kept while a query is running.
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
     * Ends the loading state: show decides whether the message box is visible, canRetry decides
     * whether the icon reacts to taps, and a null or empty emptyMsg keeps the text shown before.
     */
    private void hideLoading(boolean show, boolean canRetry, String emptyMsg) {
        if (show) {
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

        // Setting or clearing the listener each time means the icon only retries while the last
        // result offered it.
        if (canRetry) {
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
     * Repeats the query with the current search text and returns to the loading state.
     */
    private void retryLoad() {
        presenter.getStationList(et_station_name.getText().toString().trim());
        isQuery = true;
        showLoading();
    }

    /**
     * The error text appears both in the placeholder, with retry enabled, and in a toast.
     */
    @Override
    public void onFailed(int errorCode, String errorMsg) {
        isQuery = false;
        hideLoading(true, true, errorMsg);
        ToastUtils.showToast(this, errorMsg);
    }

    /**
     * Replaces the whole list with the result; a null result is treated as an empty list.
     */
    @Override
    public void onSuccess(List<InspectStation> stations) {
        isQuery = false;
        this.stations.clear();
        if (stations != null) {
            this.stations.addAll(stations);
        }
        adapter.notifyDataSetChanged();

        // An empty result shows the empty-list title with retry enabled, while a non-empty one
        // hides the message box so only the list shows.
        if (this.stations.size() == 0) {
            hideLoading(true, true, getString(R.string.list_empty_title));
        } else {
            hideLoading(false, false, null);
        }
    }

    /**
     * A null station is ignored, so any earlier selection stays.
     */
    @Override
    public void onStationSelect(InspectStation station) {
        if (station != null) {
            this.selectedStation = station;
        }
    }

    /**
     * Returns the station that was just saved in the same result layout as pick-only mode, then
     * closes.
     */
    @Override
    public void onEditDriverSuccess() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedStation", selectedStation);
        intent.putExtra("bundle", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onEditDriverFailed(int errorCode, String errorMsg) {
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void onSubmitProfileSuccess() {

    }

    @Override
    public void onSubmitProfileFailed(int errorCode, String errorMsg) {

    }
}
