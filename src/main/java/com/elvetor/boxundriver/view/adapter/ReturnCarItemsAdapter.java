/*
 * Shows return-car items as tappable text rows in an AdapterView, each row showing its item's
 * title and selected state. A tap on an editable item flips its selected flag and reports the item
 * id and new state to the listener; taps on other items do nothing. notifyDataSetChanged logs the
 * whole list as JSON before refreshing.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.ReturnCarItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReturnCarItemsAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;

    private List<ReturnCarItem> items = new ArrayList<>();
    private OnCarItemClickListener listener;


    /**
     * Keeps the caller's list itself, so toggles made here are seen by the caller, and the
     * caller's changes show after notifyDataSetChanged.
     */
    public ReturnCarItemsAdapter(Context context, List<ReturnCarItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, so text, selected state, tag and listener are all
        // set again on each call to match the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.return_car_item_view, parent, false);
        }
        TextView view = (TextView) convertView.findViewById(R.id.car_item);
        ReturnCarItem item = items.get(position);
        view.setText(item.getTitle());
        view.setSelected(item.isSelected());
        // The tag carries the item to onClick, which has no position to look it up by.
        view.setTag(item);
        view.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        Gson gson = new Gson();
        LogUtils.d("刷新数据：" + gson.toJson(items));
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ReturnCarItem) {
            ReturnCarItem item = (ReturnCarItem) tag;
            if (item.isEditable()) {
                //切换状态
                item.setSelected(!item.isSelected());
                if (listener != null) {
                    listener.onReturnItemChange(item.getId(), item.isSelected());
                }
            }
        }
    }

    public void setListener(OnCarItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnCarItemClickListener {
        void onReturnItemChange(int itemId, boolean selected);
    }
}
