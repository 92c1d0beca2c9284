/*
 * Lists inspection orders a worker can take. Each row shows the licence, scheduled date and
 * address, a coloured full or half badge, a distance, an optional station row and optional contact
 * fields, with the same optional header row and empty row as the other adapters. For agent model 2
 * the distance comes from the order itself. Otherwise it is a straight line from currentPoint to
 * the station, measured with AMapUtils and formatted by formatDistance. refreshByLocation swaps
 * the point and rebinds all rows. Clicks on the request button, the car location row and the
 * station row go to the listener with the order last bound to that holder.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IndexWorkerOrdersAdapter extends RecyclerView.Adapter<IndexWorkerOrdersAdapter.IViewHolder> {
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    /**
     * Up to two decimals with no trailing zeros: 2.3456 becomes "2.35" and 1500.0 becomes "1500".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    private Context context;
    private List<CheckOrder> record = new ArrayList<>();
    private LayoutInflater inflater;
    private OnCheckOrderItemClickListener listener;
    //头部View
    private View headView;
    //空态View
    private View emptyView;
    /**
     * Shown wherever a distance cannot be worked out.
     */
    private String label = "未知";
    /**
     * Current location used for straight-line distances; it may be null until refreshByLocation
     * supplies one.
     */
    private LatLng currentPoint;

    public IndexWorkerOrdersAdapter(Context context, List<CheckOrder> record, LatLng currentPoint) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.record = record;
        this.currentPoint = currentPoint;
    }

    @NonNull
    @Override
    public IViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //头部View
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView, false);
        } else if (viewType == EMPTY && emptyView != null) {//空态View
            return new IViewHolder(emptyView, false);
        } else {
            return new IViewHolder(inflater.inflate(R.layout.index_worker_frg_list_item, parent, false), true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull IViewHolder holder, int position) {
        if (headView != null && position == 0) {//如果有头部View且当前是头部
            return;
        } else if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            return;
        }
        if (headView != null) {
            position--;
        }
        // Kept on the holder so that clicks report the order bound to this row.
        CheckOrder order = record.get(position);
        holder.setOrder(order);

        IndexWorkerModel model = IndexWorkerModel.getModel();
        if (model.isRequesting()) {
            String requestingId = model.getRequestingId();
            TextUtils.equals(requestingId, order.getId());
        }
        holder.licenceView.setText(order.getLicenseCode());
        // Keeps only the first ten characters of the scheduled date; a shorter string throws.
        holder.dateView.setText(order.getScheduleDate().substring(0, 10));
        holder.addressView.setText(order.getAddress());
        InspectStation station = order.getStation();

        // The order's distance string is parsed as a float in meters, and a non-numeric value
        // throws. Empty or zero shows label. For example, "1500" shows "1.5Km".
        if (order.getAgentModel() == 2) {//当前单为全程 则显示订单返回的距离
            String distance = order.getDistance();
            float dis = 0;
            if (!TextUtils.isEmpty(distance)) {
                dis = Float.parseFloat(distance);
            }
            holder.distanceView.setText(dis > 0 ? formatDistance(dis) : label);
            holder.car_mode_view.setText("全程");
            holder.car_mode_view.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_all));
        } else if (order.getAgentModel() == 1) {//当前单为半程 则显示我的位置到检测站的距离
            // A positive latitude is required here, while distance() itself only rejects 0.
            if (station != null && currentPoint != null && currentPoint.latitude > 0) {//位置信息如果有一方为空则不计算
                // Station coordinates are strings parsed with Double.valueOf.
                String distance = distance(Double.valueOf(station.getLatitude()), Double.valueOf(station.getLongitude()));
                holder.distanceView.setText(distance);
            } else {
                holder.distanceView.setText(label);
            }
            holder.car_mode_view.setText("半程");
            holder.car_mode_view.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_half));
        } else {
            // Any other model gets a grey badge with no mode text and an unknown distance.
            holder.car_mode_view.setText("");
            holder.car_mode_view.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_grey));
            holder.distanceView.setText(label);
        }
        // The station row shows the station's name and its distance from the current point,
        // whatever the agent model.
        if (order.getStation() != null) {
            holder.ll_station_location.setVisibility(View.VISIBLE);
            holder.check_address_view.setText(order.getStation().getName());
            holder.check_distance_view.setText(distance(Double.valueOf(station.getLatitude()), Double.valueOf(station.getLongitude())));
        } else {
            holder.ll_station_location.setVisibility(View.GONE);
        }
        // The optional text fields are only filled when the value is present, and emptied otherwise.
        if (!TextUtils.isEmpty(order.getOrderNo())) {
            holder.tv_order_num.setText(String.format(context.getString(R.string.order_id_string), order.getOrderNo()));
        } else {
            holder.tv_order_num.setText("");
        }
        if (!TextUtils.isEmpty(order.getContactPerson())) {
            holder.tv_order_contract_name.setText(String.format(context.getString(R.string.order_contract_name_string), order.getContactPerson()));
        } else {
            holder.tv_order_contract_name.setText("");
        }
        if (!TextUtils.isEmpty(order.getPhone())) {
            holder.tv_order_contract_phone.setText(String.format(context.getString(R.string.order_contract_phone_string), order.getPhone()));
        } else {
            holder.tv_order_contract_phone.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // For example, a header with 2 orders gives 3, and an empty view with no orders and no
        // header gives 1.
        int count = 0;
        if (headView != null) {
            count++;
        }
        if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            count++;
        }
        if (this.record != null) {
            count += this.record.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when one is set. With an empty view and no orders, any other
        // position is EMPTY.
        if (position == 0 && headView != null) {
            return HEAD;
        } else if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            return EMPTY;
        }
        return NORMAL;
    }

    /**
     * Rebinds every row, because each distance depends on the current point.
     */
    public void refreshByLocation(LatLng currentPoint) {
        this.currentPoint = currentPoint;
        notifyDataSetChanged();
    }

    /**
     * 设置头部View
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * 设置空态View
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setListener(OnCheckOrderItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Straight-line distance in meters from currentPoint, or label when there is no current point
     * or it has no position fix (latitude 0). Station coordinates are strings and must
     * parse as doubles.
     */
    private String distance(double lat, double lng) {

        if (currentPoint != null && currentPoint.latitude != 0) {
            float distance = AMapUtils.calculateLineDistance(currentPoint, new LatLng(lat, lng));
            return formatDistance(distance);
        }
        return label;
    }

    /**
     * Above 1000 meters the value is shown in kilometers: 2345.6 gives "2.35Km". Exactly 1000
     * stays "1000m", and 999.999 rounds to "1000m".
     */
    private String formatDistance(float distance) {
        return distance > 1000 ? FORMAT.format(distance / 1000) + "Km" : FORMAT.format(distance) + "m";
    }

    /**
     * Only data holders (isData true) find their subviews and register clicks; header and empty
     * holders leave every field null.
     */
    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView licenceView;
        public TextView dateView;
        public TextView addressView;
        public TextView distanceView;
        public TextView requestBtn;
        public TextView car_mode_view;
        public CheckOrder order;
        public TextView check_address_view;
        public TextView check_distance_view;
        public LinearLayout ll_car_location;
        public LinearLayout ll_station_location;
        private boolean isData = true;

        public TextView tv_order_num;
        public TextView tv_order_contract_name;
        public TextView tv_order_contract_phone;

        public IViewHolder(View itemView, boolean isData) {
            super(itemView);
            this.isData = isData;
            if (isData) {
                licenceView = itemView.findViewById(R.id.licence_view);
                dateView = itemView.findViewById(R.id.order_date_view);
                addressView = itemView.findViewById(R.id.address_view);
                distanceView = itemView.findViewById(R.id.distance_view);
                requestBtn = itemView.findViewById(R.id.request_order_business);
                requestBtn.setOnClickListener(this);
                car_mode_view = itemView.findViewById(R.id.car_mode_view);
                car_mode_view.setSelected(true);
                check_address_view = itemView.findViewById(R.id.check_address_view);
                check_distance_view = itemView.findViewById(R.id.check_distance_view);//距离送检站
                ll_car_location = itemView.findViewById(R.id.ll_car_location);
                ll_station_location = itemView.findViewById(R.id.ll_station_location);
                ll_car_location.setOnClickListener(this);
                ll_station_location.setOnClickListener(this);
                tv_order_num = itemView.findViewById(R.id.tv_order_num);
                tv_order_contract_name = itemView.findViewById(R.id.tv_order_contract_name);
                tv_order_contract_phone = itemView.findViewById(R.id.tv_order_contract_phone);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.request_order_business) {
                if (listener != null) {
                    listener.onStriveOrder(order, licenceView);
                }
            }
            if (v.getId() == R.id.ll_car_location) {
                if (listener != null) {
                    listener.onMeetLocation(order);
                }
            }
            if (v.getId() == R.id.ll_station_location) {
                if (listener != null) {
                    listener.onStationLocation(order);
                }
            }
        }

        public CheckOrder getOrder() {
            return order;
        }

        public void setOrder(CheckOrder order) {
            this.order = order;
        }
    }


    /**
     * Each callback gets the order last bound to the clicked row; onStriveOrder also gets the
     * licence view.
     */
    public interface OnCheckOrderItemClickListener {
        void onStriveOrder(CheckOrder order, View view);

        void onMeetLocation(CheckOrder order);

        void onStationLocation(CheckOrder order);
    }

}
