/*
 * Shows inspection stations in a RecyclerView as rows with a check icon, with an optional header
 * view at position 0 and an optional empty-state row when the list is null or empty. getItemCount,
 * getItemViewType and onBindViewHolder use the same layout: the header if set, then either one
 * empty row or one row per station, with the header shifting station indexes by one. Selection is
 * single-choice. mSelectedPos holds the selected index into stationList, and clicks in the holder
 * move the selected flag and report the station to the listener. The setters do not notify the
 * adapter, so changing the header or empty view after the list is shown needs a refresh by the
 * caller.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.entity.InspectStation;

import java.util.ArrayList;
import java.util.List;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.IViewHolder> {
    /**
     * View-type codes shared by getItemViewType and onCreateViewHolder.
     */
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    private LayoutInflater inflater;
    private View headView;
    private View emptyView;
    private List<InspectStation> stationList = new ArrayList<>();
    /**
     * Index into stationList, not an adapter position; -1 means no station is selected.
     */
    private int mSelectedPos = -1;
    private OnStationSelectListener listener;

    /**
     * The list must not be null here, even though the other methods test for null. If several
     * stations are flagged selected, the last one found becomes mSelectedPos.
     */
    public StationListAdapter(Context context, List<InspectStation> stationList) {
        this.inflater = LayoutInflater.from(context);
        this.stationList = stationList;
        for (int i = 0; i < this.stationList.size(); i++) {
            InspectStation inspectStation = this.stationList.get(i);
            if (inspectStation.isSelected()) {
                mSelectedPos = i;
            }
        }
    }

    @Override
    @NonNull
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When the type is HEAD or EMPTY but that view is null, it falls through and inflates a
        // normal station row.
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView);
        } else if (viewType == EMPTY && emptyView != null) {
            return new IViewHolder(emptyView);
        } else {
            View view = inflater.inflate(R.layout.station_item_view, parent, false);
            return new IViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull IViewHolder holder, int position) {
        // Header and empty rows carry no station data, so nothing is bound to them.
        if (headView != null && position == 0) {
            return;
        }
        if (emptyView != null && (stationList == null || stationList.size() == 0)) {
            return;
        }
        // Turns an adapter position into a list index; with a header, position 3 maps to station
        // 2.
        int pos = headView != null ? position - 1 : position;
        InspectStation station = stationList.get(pos);
        if (station != null) {
            // An empty name or address is skipped, so a recycled row keeps the text it had before.
            if (!TextUtils.isEmpty(station.getName()))
                holder.tv_station_name.setText(station.getName());
            if (!TextUtils.isEmpty(station.getAddress()))
                holder.tv_station_address.setText(station.getAddress());
            holder.iv_check.setSelected(station.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        // With a header, an empty view and an empty list, the count is 2. With a header and 5
        // stations, it is 6.
        int itemCount = 0;
        if (headView != null) {
            itemCount++;
        }
        if (emptyView != null && (stationList == null || stationList.size() == 0)) {
            itemCount++;
        }
        if (stationList != null) {
            itemCount += stationList.size();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first. While the list is empty and an empty view is set, every
        // other position is the empty row.
        if (position == 0 && headView != null) {
            return HEAD;
        } else if (emptyView != null && (stationList == null || stationList.size() == 0)) {
            return EMPTY;
        } else {
            return NORMAL;
        }
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setListener(OnStationSelectListener listener) {
        this.listener = listener;
    }

    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_station_name;
        private TextView tv_station_address;
        private ImageView iv_check;
        public View view;

        /**
         * The row views are looked up under rl_station. Header and empty views without that id
         * leave these fields null and get no click listener.
         */
        public IViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.rl_station);
            if (view != null) {
                tv_station_name = (TextView) view.findViewById(R.id.tv_station_name);
                tv_station_address = (TextView) view.findViewById(R.id.tv_station_address);
                iv_check = (ImageView) view.findViewById(R.id.iv_check);
                iv_check.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_check) {
                // A header shifts adapter positions by one against stationList indexes.
                int offset = headView != null ? 1 : 0;
                // This branch is taken when another station is already selected and it is not the
                // one tapped; the size check guards against a list that has shrunk since.
                if (mSelectedPos != -1 && mSelectedPos < stationList.size() && mSelectedPos != getAdapterPosition() - offset) {
                    //已有选中条目且与当前点击的不是同一个位置
                    //首先，取消原来选中条目的状态
                    stationList.get(mSelectedPos).setSelected(false);
                    // Adds the offset back to turn the list index into an adapter position for the
                    // refresh.
                    notifyItemChanged(mSelectedPos + offset);
                    //改变点击条目的状态为勾选，同样的刷新状态
                    mSelectedPos = getAdapterPosition() - offset;
                    stationList.get(mSelectedPos).setSelected(true);
                    notifyItemChanged(mSelectedPos + offset);
                    //这里是接口的回调，返回当前点击条目的数据
                    listener.onStationSelect(stationList.get(mSelectedPos));
                } else {
                    // This branch covers no previous selection or a second tap on the selected
                    // row. That row stays selected and the listener fires again. With a header, a
                    // tap at adapter position 2 selects station 1 and refreshes position 2.
                    mSelectedPos = getAdapterPosition() - offset;
                    stationList.get(mSelectedPos).setSelected(true);
                    notifyItemChanged(mSelectedPos + offset);
                    listener.onStationSelect(stationList.get(mSelectedPos));
                }
            }
        }
    }

    /**
     * Callback for the station picked by a tap on its check icon.
     */
    public interface OnStationSelectListener {
        void onStationSelect(InspectStation station);
    }
}
