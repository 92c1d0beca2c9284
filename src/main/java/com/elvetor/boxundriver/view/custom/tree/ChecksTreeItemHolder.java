/*
 * Builds and updates the row view for one MeetCheckItem in a tree of checks. createNodeView
 * inflates the layout, stores its child views in fields and sets the title, the leaf tick or
 * branch arrow, the optional price and the checked state. The later callbacks change those stored
 * views, so they rely on createNodeView having run first. The price column's visibility is fixed
 * when the holder is constructed.
 */
package com.elvetor.boxundriver.view.custom.tree;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;

public class ChecksTreeItemHolder extends TreeNode.BaseNodeViewHolder<MeetCheckItem> {

    private TextView tvValue;
    private ImageView nodeSelector;
    private ImageView arrowView;
    private ImageView arrowSelectedView;
    private TextView priceView;
    /**
     * Set once in the constructor; when false the price view is GONE and no price text is written.
     */
    private boolean isShowPrice = false;
    /**
     * Kept from createNodeView so that resetOtherChecked can read the item's id later.
     */
    private MeetCheckItem nodeVal;

    public ChecksTreeItemHolder(Context context, boolean isShowPrice) {
        super(context);
        this.isShowPrice = isShowPrice;
    }

    @Override
    public View createNodeView(TreeNode node, MeetCheckItem value) {
        nodeVal = value;

        //inflate custom layout
        final View view = LayoutInflater.from(context).inflate(R.layout.tree_node_check_item, null, false);

        view.getLayoutParams();

        nodeSelector = (ImageView) view.findViewById(R.id.node_selector);
        arrowView = (ImageView) view.findViewById(R.id.arrow_icon_normal);
        priceView = view.findViewById(R.id.branch_sum_value);
        if (isShowPrice) {
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        arrowSelectedView = (ImageView) view.findViewById(R.id.arrow_icon_selected);

        //node title
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(nodeVal.getName());

        // Leaves show the tick selector and hide the arrow with INVISIBLE, so its space stays;
        // branches show the arrow and drop the selector from layout with GONE.
        if (node.isLeaf()) {
            tvValue.setText(nodeVal.getName());
            nodeSelector.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            tvValue.setText(nodeVal.getName());
            arrowView.setVisibility(View.VISIBLE);
            nodeSelector.setVisibility(View.GONE);
        }

        node.isLastChild();

        // Branches show their branch sum and leaves their own price, so a branch with branch sum 0
        // and price 5 passes this test and still shows its branch sum. When neither value is
        // positive, the price view keeps its layout text.
        if ((nodeVal.getBranchSum() > 0 || nodeVal.getPrice() > 0) && isShowPrice) { //不为有效数字时不填充，不显示
            if (!node.isLeaf()) {
                priceView.setText(String.valueOf(nodeVal.getBranchSum()));
            } else {
                priceView.setText("" + nodeVal.getPrice());
            }
        }

        // A disabled leaf always gets the checked icon, whatever isSelected says; a branch's
        // selector is already GONE.
        if (!nodeVal.isEnable()) { //不可操作
            if (node.isLeaf()) {
                nodeSelector.setImageResource(R.mipmap.meet_check_item_checked);
            }
        } else { //可操作
            // Enabled items follow isSelected; a selected branch also shows the highlighted arrow
            // over the normal one.
            if (nodeVal.isSelected()) {
                LogUtils.d("被选中：" + nodeVal.getId());
                if (!node.isLeaf()) {
                    arrowSelectedView.setVisibility(View.VISIBLE);
                }
                nodeSelector.setImageResource(R.mipmap.meet_check_item_checked);
            } else {
                LogUtils.d("未选中：" + nodeVal.getId());
                nodeSelector.setImageResource(R.mipmap.meet_check_item_normal);
            }
        }
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Only branches expand. Both arrow images flip, up when active, so whichever arrow is
        // visible matches the open state.
        if (!mNode.isLeaf()) {
            arrowView.setImageResource(active ? R.mipmap.tree_normal_arrow_up : R.mipmap.tree_normal_arrow_down);
            arrowSelectedView.setImageResource(active ? R.mipmap.tree_select_arrow_up : R.mipmap.tree_select_arrow_down);
        }
    }

    @Override
    public void toggleItemSelectChanged(boolean selected) {
        // Still null if createNodeView has not run, and then the call does nothing.
        if (nodeSelector != null) {
            if (selected) {
                nodeSelector.setImageResource(R.mipmap.meet_check_item_checked);
            } else {
                nodeSelector.setImageResource(R.mipmap.meet_check_item_normal);
            }

        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        mNode.isLeaf();
    }

    @Override
    public void toggleBranchSum(boolean isSelected, double price) {
        // Does nothing if the arrows were never built. Deselecting only swaps the arrows back and
        // leaves the last price text in place.
        if (arrowView == null || arrowSelectedView == null) {
            return;
        }

        if (isSelected) {
            arrowView.setVisibility(View.INVISIBLE);
            arrowSelectedView.setVisibility(View.VISIBLE);
            LogUtils.d("总价：" + price);
            priceView.setText(String.valueOf(price));
        } else {
            arrowView.setVisibility(View.VISIBLE);
            arrowSelectedView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshTitle(String name) {
        if (tvValue != null) {
            tvValue.setText(name);
        }
    }

    @Override
    public void resetOtherChecked() {
        // Only the item with this fixed id is reset. Its title goes back to the prompt, and both
        // the node's selection flag and the selector icon are cleared, so the model and the view
        // stay in step.
        if (TextUtils.equals(nodeVal.getId(), "99999")) {
            tvValue.setText("输入其它内容");
            mNode.setNodeSelected(false);
            toggleItemSelectChanged(false);
        }
    }
}
