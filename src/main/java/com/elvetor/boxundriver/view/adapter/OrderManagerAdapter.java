/*
 * Shows a list of check orders in a RecyclerView, with an optional header row above them and an
 * optional empty row in place of the list when it has no orders. getItemCount and getItemViewType
 * decide which rows exist, and onCreateViewHolder picks the header view, the empty view or a
 * freshly inflated order card for each type. onBindViewHolder fills an order card from its
 * CheckOrder: number, plate, date, address, contact, trip mode, and a state label with an action
 * button. Taps on a card or on its action button reach the registered listener together with the
 * order bound to that row.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerAdapter extends RecyclerView.Adapter<OrderManagerAdapter.IViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; only their
     * being distinct from each other matters.
     */
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    /**
     * Optional header and empty rows, each a single View handed as is to one holder; null means
     * that row is absent.
     */
    private View headView;
    private View emptyView;
    private OnCheckOrderItemClickListener listener;

    /**
     * The constructor replaces this with the caller's own list, not a copy, so the caller's later
     * changes show after the adapter is notified; a null list is counted as having no orders.
     */
    private List<CheckOrder> record = new ArrayList<>();

    /**
     * The inflater is taken once, and the context is kept for string, color and drawable lookups
     * while binding.
     */
    public OrderManagerAdapter(Context context, List<CheckOrder> record) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.record = record;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared header and empty views are wrapped rather than inflated, so each exists in
        // only one holder.
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView);
        }
        if (viewType == EMPTY && emptyView != null) {
            return new IViewHolder(emptyView);
        }
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return new IViewHolder(inflater.inflate(R.layout.order_manager_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        // Header and empty rows carry no order, so nothing is bound to them.
        if (headView != null && position == 0) {
            return;
        }

        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                return;
            }
        }
        // With a header, every order row is shifted down by one: position 3 maps to record index
        // 2, since position 0 is the header.
        int recordIndex = headView == null ? position : position - 1;
        CheckOrder order = record.get(recordIndex);
        holder.setOrder(order);
        holder.orderNumber.setText(order.getOrderNo());
        holder.licenceView.setText(order.getLicenseCode());
        holder.dateView.setText(order.getScheduleDate());
        holder.addressView.setText(order.getAddress());
        // An absent contact name or phone still formats the template with an empty string, so a
        // reused card never keeps the previous order's contact.
        if (!TextUtils.isEmpty(order.getContactPerson())) {
            holder.tv_order_contract_name.setText(String.format(context.getString(R.string.order_contract_name_string), order.getContactPerson()));
        } else {
            holder.tv_order_contract_name.setText(String.format(context.getString(R.string.order_contract_name_string), ""));
        }
        if (!TextUtils.isEmpty(order.getPhone())) {
            holder.tv_order_contract_phone.setText(String.format(context.getString(R.string.order_contract_phone_string), order.getPhone()));
        } else {
            holder.tv_order_contract_phone.setText(String.format(context.getString(R.string.order_contract_phone_string), ""));
        }
        /**
         *
         * agentModel    1-半程  2-全程
         */
        if (order.getAgentModel() == 2) {
            // Full-trip orders show the car location row and the half-trip branch hides it again,
            // which matters because cards are reused.
            holder.car_mode_view.setText("全程");
            holder.car_mode_view.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_all));
            holder.ll_car_location.setVisibility(View.VISIBLE);
        } else if (order.getAgentModel() == 1) {
            holder.car_mode_view.setText("半程");
            holder.car_mode_view.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_half));
            holder.ll_car_location.setVisibility(View.GONE);
        }
        // Active states from PAID through FULLRETURN show their title in red and the action button
        // labelled with that state's operate text; COMPLETE, the cancel states, REFUND and ABEND
        // show grey text and hide the button.
        CheckOrder.State state = order.state();
        switch (state) {
            case PAID:
                holder.stateView.setText(CheckOrder.State.PAID.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.PAID.operate);
                break;
            case PIKING:
                holder.stateView.setText(CheckOrder.State.PIKING.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.PIKING.operate);
                break;
            case MEETING:
                holder.stateView.setText(CheckOrder.State.MEETING.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.MEETING.operate);
                break;
            case MEETINGCAR:
                holder.stateView.setText(CheckOrder.State.MEETINGCAR.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.MEETINGCAR.operate);
                break;
            case PICKED:
                holder.stateView.setText(CheckOrder.State.PICKED.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.PICKED.operate);
                break;
            case ARRIVED:
                holder.stateView.setText(CheckOrder.State.ARRIVED.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));

                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.ARRIVED.operate);
                break;
            case LEAVE:
                holder.stateView.setText(CheckOrder.State.LEAVE.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.LEAVE.operate);
                break;
            case HALFRETURN:
                holder.stateView.setText(CheckOrder.State.HALFRETURN.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.HALFRETURN.operate);
                break;
            case HALFSUBMIT:
                holder.stateView.setText(CheckOrder.State.HALFSUBMIT.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.HALFSUBMIT.operate);
                break;
            case FULLRETURN:
                holder.stateView.setText(CheckOrder.State.FULLRETURN.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.red_out));
                holder.rl_btn_operate.setVisibility(View.VISIBLE);
                holder.btn_operate.setText(CheckOrder.State.FULLRETURN.operate);
                break;
            case COMPLETE:
                // A completed order that has an appraise object shows a fixed evaluated label
                // instead of the COMPLETE title.
                if (order.getAppraise() == null) {
                    holder.stateView.setText(CheckOrder.State.COMPLETE.title);
                } else {
                    holder.stateView.setText("已评价");
                }

                holder.stateView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.rl_btn_operate.setVisibility(View.GONE);
                break;
            case USERCANCEL:
            // Both cancel states display the CUSTOMCANCEL title.
            case CUSTOMCANCEL:
                holder.stateView.setText(CheckOrder.State.CUSTOMCANCEL.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.rl_btn_operate.setVisibility(View.GONE);
                break;
            case REFUND:
                holder.stateView.setText(CheckOrder.State.REFUND.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.rl_btn_operate.setVisibility(View.GONE);
                break;
            case ABEND:
                holder.stateView.setText(CheckOrder.State.ABEND.title);
                holder.stateView.setTextColor(context.getResources().getColor(R.color.grey));
                holder.rl_btn_operate.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the header (0 or 1), plus one empty row only when an empty view is set and
        // there are no orders, plus the orders: a header and 3 orders give 4, while a header, an
        // empty view and no orders give 2.
        int count = 0;
        if (headView != null) {
            count++;
        }
        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                count++;
            }
        }
        if (record != null) {
            count += record.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headView != null) {
            return HEAD;
        }
        // With no orders, every position after the header is the empty row; with orders present,
        // every such position is an order card.
        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                return EMPTY;
            }
        }
        return NORMAL;
    }

    /**
     * None of the setters notify the RecyclerView, so a new header, empty view or listener takes
     * effect for rows created or bound after the change.
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setListener(OnCheckOrderItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击整个的card
     * 点击操作按钮
     */
    public interface OnCheckOrderItemClickListener {
        /**
         * 点击操作按钮
         *
         * @param order
         */
        void onOperate(CheckOrder order);

        /**
         * 点击整个的card
         *
         * @param order
         */
        void onOrderOperate(CheckOrder order);
    }

    /**
     * One holder class serves all three row types; view lookups run only when the row contains an
     * order_card, otherwise every view field stays null and the holder is never bound.
     */
    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckOrder order;
        private CardView cardView;
        public TextView orderNumber;
        public TextView stateView;
        public TextView licenceView;
        public TextView dateView;
        public TextView addressView;
        public TextView car_mode_view;
        private RelativeLayout rl_btn_operate;
        private TextView btn_operate;
        private TextView tv_order_contract_name;
        private TextView tv_order_contract_phone;
        private LinearLayout ll_car_location;

        public IViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.order_card);
            if (cardView != null) {
                cardView.setOnClickListener(this);
                orderNumber = (TextView) itemView.findViewById(R.id.order_no);
                stateView = (TextView) itemView.findViewById(R.id.state_view);
                licenceView = (TextView) itemView.findViewById(R.id.licence_view);
                dateView = (TextView) itemView.findViewById(R.id.order_time);
                addressView = (TextView) itemView.findViewById(R.id.address);
                car_mode_view = (TextView) itemView.findViewById(R.id.car_mode_view);
                car_mode_view.setSelected(true);
                rl_btn_operate = (RelativeLayout) itemView.findViewById(R.id.rl_btn_operate);
                btn_operate = (TextView) itemView.findViewById(R.id.btn_operate);
                btn_operate.setOnClickListener(this);
                tv_order_contract_name = (TextView) itemView.findViewById(R.id.tv_order_contract_name);
                tv_order_contract_phone = (TextView) itemView.findViewById(R.id.tv_order_contract_phone);
                ll_car_location = (LinearLayout) itemView.findViewById(R.id.ll_car_location);
            }
        }

        @Override
        public void onClick(View v) {
            // The card and the action button share this handler and are told apart by view id; the
            // order passed is the one last set by onBindViewHolder.
            if (listener != null) {
                if (v.getId() == R.id.order_card) {
                    listener.onOrderOperate(order);
                }
                if (v.getId() == R.id.btn_operate) {

                    listener.onOperate(order);
                }
            }

        }

        public CheckOrder getOrder() {
            return order;
        }

        /**
         * Called on every bind, so after the holder is reused a click reports the order now shown
         * rather than an earlier one.
         */
        public void setOrder(CheckOrder order) {
            this.order = order;
        }
    }
}
