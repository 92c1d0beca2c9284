/*
 * Lists wallet transactions in a RecyclerView, with the same optional header and empty-row layout
 * as the station list. Each row shows a signed amount with an income or outlay icon chosen by the
 * entry's seqflag. It also shows a label picked from changeType (refined by state for withdrawals)
 * and the creation time. getItemCount, getItemViewType and onBindViewHolder must agree on the
 * header offset and the empty case. The setters do not notify the adapter.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.entity.DetailInfoEntity;

import java.util.List;

public class WalletDetailAdapter extends RecyclerView.Adapter<WalletDetailAdapter.TextViewHolder> {
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    private View headView;
    private View emptyView;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<DetailInfoEntity> mlist;

    public WalletDetailAdapter(Context mContext, List<DetailInfoEntity> mlist) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mlist = mlist;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD && headView != null) {
            return new TextViewHolder(headView);
        } else if (viewType == EMPTY && emptyView != null) {
            return new TextViewHolder(emptyView);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_wallet_detail, parent, false);
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        if (headView != null && position == 0) {
            return;
        }
        if (emptyView != null && (mlist == null || mlist.size() == 0)) {
            return;
        }
        // Turns an adapter position into a list index; with a header, position 1 maps to entry 0.
        int pos = headView != null ? position - 1 : position;
        DetailInfoEntity entity = mlist.get(pos);
        // seqflag, state and changeType are unboxed in the comparisons below, so a null value in
        // any of them throws.
        Integer seqflag = entity.getSeqflag(); //流水变化类型 1 增加2 减少3 没有加减
        Integer state = entity.getState();
        Integer changeType = entity.getChangeType();// -10-退款 -9-代审第三方支出 -8-代审车钱包支出 -7-退款 -6-预定服务费 -5-违约金 -4-月卡支出 -3-冻结 -2-提现 -1-消费 1-充值 2-停车收益 3-地锁收益 4-赠送 5-月卡失败返款 6-月卡收益 7-预定违约金 8-扫码费收益 9-服务费收益 10-代审收益
        // Recycled rows may have had the icon hidden by a previous bind, so it is made visible
        // again before the branches decide.
        if (holder.iv_money_type.getVisibility() != View.VISIBLE)
            holder.iv_money_type.setVisibility(View.VISIBLE);
        if (seqflag == 1) {//流水增加
            holder.tv_price.setText("+" + entity.getMoney());
            holder.iv_money_type.setImageResource(R.mipmap.icon_income);
        } else if (seqflag == 2) {//流水减少
            // A withdrawal (-2) whose state is not 1 shows the bare amount with no icon. With
            // money 50, state 2 shows "50", while state 1 shows "-50" with the outlay icon.
            if (changeType == -2 && state != 1) {//提现中或者提现失败不加符号
                holder.tv_price.setText("" + entity.getMoney());
                holder.iv_money_type.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_price.setText("-" + entity.getMoney());
                holder.iv_money_type.setImageResource(R.mipmap.icon_outlay);
            }
        } else {//流水没有变化
            // For a seqflag other than 1 or 2, the amount is shown unsigned and the icon is
            // hidden.
            holder.tv_price.setText("" + entity.getMoney());
            holder.iv_money_type.setVisibility(View.INVISIBLE);
        }
        // Kept when changeType matches no case, and also for a withdrawal whose state is not 0, 1
        // or 2.
        String type = "未知";
        switch (changeType) {
            case -10:
                type = "退款";
                break;
            case -9:
                type = "代审第三方消费";
                break;
            case -8:
                type = "代审车钱包消费";
                break;
            case -7:
                type = "退款";
                break;
            case -6:
                type = "预定服务费";
                break;
            case -5:
                type = "违约金";
                break;
            case -4:
                type = "月卡消费";
                break;
            case -3:
                type = "冻结金额";
                break;
            case -2:
                if (state == 1) {
                    type = "提现";
                } else if (state == 2) {
                    type = "提现中";
                } else if (state == 0) {
                    type = "提现失败";
                }
                break;
            case -1:
                type = "消费";
                break;
            case 1:
                type = "钱包充值";
                break;
            case 2:
                type = "停车收益";
                break;
            case 3:
                type = "地锁收益";
                break;
            case 4:
                type = "赠送金额";
                break;
            case 5:
                type = "月卡失败返款";
                break;
            case 6:
                type = "月卡收益";
                break;
            case 7:
                type = "预定违约金收益";
                break;
            case 8:
                type = "扫码收益";
                break;
            case 9:
                type = "服务费收益";
                break;
            case 10:
                type = "代审收益";
                break;
        }
        holder.tv_detail_type.setText(type);
        // Replaces the "T" between date and time in the timestamp string with a space; a null
        // createTime throws here.
        holder.tv_detail_time.setText(entity.getCreateTime().replace("T", " "));
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (headView != null) {
            itemCount++;
        }
        if (emptyView != null && (mlist == null || mlist.size() == 0)) {
            itemCount++;
        }
        if (mlist != null) {
            itemCount += mlist.size();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headView != null) {
            return HEAD;
        } else if (emptyView != null && (mlist == null || mlist.size() == 0)) {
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

    /**
     * Header and empty views usually lack these ids, so the fields stay null for them;
     * onBindViewHolder returns before touching those rows.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_detail_type;
        public TextView tv_detail_time;
        public TextView tv_price;
        public CardView cv_item;
        public ImageView iv_money_type;

        public TextViewHolder(View itemView) {
            super(itemView);
            tv_detail_type = (TextView) itemView.findViewById(R.id.tv_detail_type);
            tv_detail_time = (TextView) itemView.findViewById(R.id.tv_detail_time);
            cv_item = (CardView) itemView.findViewById(R.id.cv_item);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_money_type = (ImageView) itemView.findViewById(R.id.iv_money_type);
        }
    }

}
