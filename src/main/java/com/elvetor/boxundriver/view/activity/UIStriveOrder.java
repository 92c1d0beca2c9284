/*
 * Shows one check order received in the launching Intent under OPERATE_ORDER and lets the driver
 * accept it, which hands the same order back to the caller with RESULT_OK. onCreate closes the
 * screen at once when no order arrives; otherwise it takes the current location from the AMP
 * singleton and the requesting flag from IndexWorkerModel, and only then does initUI fill the
 * views. Distances are straight-line distances from that one location, computed by distance() and
 * rendered by formatDistance(), and label is shown wherever no position or distance is available.
 * While a request is already running, the button only closes the screen and sets no result.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;

/**
 * 抢单
 */
public class UIStriveOrder extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Intent extra key for both the incoming order and the order returned to the caller when the
     * driver accepts.
     */
    public static final String OPERATE_ORDER = "operate_order";
    private TextView licenceView;
    private TextView workerModeView;
    private TextView selfModeView;
    private TextView addressView;
    private TextView distanceView;
    private TextView timeView;
    private TextView stationNameView;
    private TextView locationView;
    private ImageView stationIconView;
    private Button ok;


    private CheckOrder order;
    private TextView stationDistanceView;
    private LatLng currentPoint;
    private RequestOptions options;
    /**
     * Read once in onCreate; when true, the confirm button becomes a plain back button and onClick
     * sets no result.
     */
    private boolean isRequesting = false;

    /**
     * Keeps at most two decimals and drops trailing zeros, so 1234.5 / 1000 gives "1.23" and 850
     * gives "850".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private String label = "未知";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (CheckOrder) getIntent().getSerializableExtra(OPERATE_ORDER);

        if (order == null) {
            // Finishing before setContentView means initUI never runs, so no view is filled from a
            // null order.
            finish();
        } else {
            AMapLocation amapLocation = AMP.getAmp().getCurrentLocation();
            if (amapLocation != null) {
                // Stays null when there is no location fix; distance() and the checks in initUI
                // then show label instead.
                currentPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            }

            setContentView(R.layout.ui_strive_order);
            isRequesting = IndexWorkerModel.getModel().isRequesting();
            initUI();
        }
    }

    private void initUI() {
        // Round icon with no animation; Glide reports the load to this activity as its
        // RequestListener.
        options = new RequestOptions().centerInside().circleCrop().dontAnimate();
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        licenceView = (TextView) findViewById(R.id.licence_view);
        workerModeView = (TextView) findViewById(R.id.worker_model);
        selfModeView = (TextView) findViewById(R.id.self_model);
        distanceView = (TextView) findViewById(R.id.distance_view);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time_view);
        stationIconView = (ImageView) findViewById(R.id.station_icon);
        Glide.with(this).applyDefaultRequestOptions(options).load(R.mipmap.line_bar_wallet_icon)
                .listener(this).into(stationIconView);
        stationNameView = (TextView) findViewById(R.id.name_view);
        stationDistanceView = (TextView) findViewById(R.id.station_distance_view);
        locationView = (TextView) findViewById(R.id.location_view);;

        licenceView.setText(order.getLicenseCode());
        // Agent model 2 selects the worker view and model 1 selects the self view; any other value
        // leaves both as the layout sets them.
        if (order.getAgentModel() == 2) {
            workerModeView.setSelected(true);
            selfModeView.setSelected(false);
        }
        if (order.getAgentModel() == 1) {
            workerModeView.setSelected(false);
            selfModeView.setSelected(true);
        }
        InspectStation station = order.getStation();
        if (order.getAgentModel() == 1) {
            // A latitude of 0 or below counts as no fix, so a distance is computed only with a
            // station, a location and a positive latitude.
            if (station != null && currentPoint != null && currentPoint.latitude > 0) {
                distanceView.setText(distance(Double.valueOf(station.getLatitude()),
                        Double.valueOf(station.getLongitude())));
            } else {
                distanceView.setText(label);//未定位
            }
        } else if (order.getAgentModel() == 2) {
            String distance = order.getDistance();
            // In model 2 the order's own distance string is shown instead; an empty string counts
            // as 0 and shows label, e.g. "2500" gives "2.5Km".
            float dis = TextUtils.isEmpty(distance) ? 0 : Float.parseFloat(distance);
            distanceView.setText(dis > 0 ? formatDistance(dis) : label);
        }

        if (station != null) {
            // The station row uses the same positive-latitude rule as the model 1 distance above.
            if (station != null && currentPoint != null && currentPoint.latitude > 0) {
                stationDistanceView.setText(distance(Double.valueOf(station.getLatitude()),
                        Double.valueOf(station.getLongitude())));
            } else {
                stationDistanceView.setText(label);//未定位
            }
            stationNameView.setText(station.getName());
            locationView.setText(station.getAddress());
        } else {
            stationDistanceView.setText(label);//未定位
        }

        addressView.setText(order.getAddress());
        timeView.setText(order.getScheduleDate());

        ok = (Button) findViewById(R.id.ok_btn);
        ok.setOnClickListener(this);
        if (isRequesting) {
            ok.setText("返回");
        } else {
            ok.setText("确认接单");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            // Only an accept with no request running sets RESULT_OK with the order; back and the
            // busy case finish with no result, so the caller receives RESULT_CANCELED.
            if (!isRequesting) {//确认接单
                Intent result = new Intent();
                result.putExtra(OPERATE_ORDER, order);
                setResult(RESULT_OK, result);
            }
        }
        finish();
    }

    private String distance(double lat, double lon) {
        if (currentPoint != null) {
            // Straight-line distance in meters, e.g. 2500 m becomes "2.5Km" in formatDistance.
            float dis = AMapUtils.calculateLineDistance(currentPoint,
                    new LatLng(lat, lon));
            return formatDistance(dis);
        }
        return label;
    }

    private String formatDistance(float dis) {
        // Exactly 1000 stays "1000m" because the test is strictly greater; 1500 becomes "1.5Km".
        return dis > 1000 ? FORMAT.format(dis / 1000f) + "Km" : FORMAT.format(dis) + "m";
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure and target update itself; onResourceReady
        // does the same for success.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
