package com.elvetor.boxundriver.view.custom.tree;

import android.content.Context;
import android.view.View;

import com.elvetor.boxundriver.model.entity.MeetCheckItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by AndroidTreeView. The invisible top node comes from root(); every
 * other node carries a value, a string id and the view holder that draws it. A node whose value is
 * a MeetCheckItem takes its initial selection from the item and keeps the item's selection and
 * branch sum in step with its own.
 */
public class TreeNode {

    private final Object mValue;
    private final String nodeId;
    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();
    private BaseNodeViewHolder mViewHolder;
    private boolean mSelected;
    private boolean mExpanded;

    public static TreeNode root() {
        return new TreeNode(null, null);
    }

    public TreeNode(Object value, String nodeId) {
        this.mValue = value;
        this.nodeId = nodeId;
        this.mSelected = value instanceof MeetCheckItem && ((MeetCheckItem) value).isSelected();
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public void addChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.mParent = this;
            children.add(node);
        }
    }

    /**
     * A copy of the children list, so a caller may delete children while walking it.
     */
    public List<TreeNode> getChildren() {
        return new ArrayList<>(children);
    }

    /**
     * Removes child from this node's children; a node that is not a child of this one is ignored.
     */
    public void deleteChild(TreeNode child) {
        if (children.remove(child)) {
            child.mParent = null;
        }
    }

    public Object getValue() {
        return mValue;
    }

    public String getNodeId() {
        return nodeId;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isLastChild() {
        return mParent != null && mParent.children.get(mParent.children.size() - 1) == this;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    void setExpanded(boolean expanded) {
        this.mExpanded = expanded;
    }

    public boolean isNodeSelected() {
        return mSelected;
    }

    public void setNodeSelected(boolean selected) {
        this.mSelected = selected;
        if (mValue instanceof MeetCheckItem && isLeaf()) {
            ((MeetCheckItem) mValue).setSelected(selected);
        }
    }

    /**
     * Toggles the selection of the leaf node and updates its row.
     */
    public void changeState(TreeNode node) {
        node.setNodeSelected(!node.isNodeSelected());
        if (node.mViewHolder != null) {
            node.mViewHolder.toggleItemSelectChanged(node.isNodeSelected());
        }
    }

    /**
     * The top-level ancestor of this node (the child of the invisible root that holds it).
     */
    public TreeNode getCurrentRoot() {
        TreeNode node = this;
        while (node.mParent != null && node.mParent.mParent != null) {
            node = node.mParent;
        }
        return node;
    }

    /**
     * Recomputes every branch under branchRoot (itself included): its sum is the total price of
     * the selected leaves below it, it counts as selected when any leaf below is, and its row
     * shows both.
     */
    public void sumBranch(TreeNode branchRoot) {
        branchRoot.sum();
    }

    /**
     * Returns {selected leaf count, price sum} of this subtree.
     */
    private double[] sum() {
        if (isLeaf()) {
            if (!mSelected) {
                return new double[]{0, 0};
            }
            double price = mValue instanceof MeetCheckItem ? ((MeetCheckItem) mValue).getPrice() : 0;
            return new double[]{1, price};
        }
        double count = 0;
        double price = 0;
        for (TreeNode child : children) {
            double[] s = child.sum();
            count += s[0];
            price += s[1];
        }
        mSelected = count > 0;
        if (mValue instanceof MeetCheckItem) {
            ((MeetCheckItem) mValue).setBranchSum(price);
        }
        if (mViewHolder != null) {
            mViewHolder.toggleBranchSum(mSelected, price);
        }
        return new double[]{count, price};
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Builds and updates the row of one node. createNodeView is called once per node, when the
     * tree view is built; the other methods are hooks with empty defaults.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;
        protected TreeNode mNode;
        private View mView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * The row created by createNodeView; null before the tree view is built.
         */
        public View getView() {
            return mView;
        }

        @SuppressWarnings("unchecked")
        View buildView() {
            if (mView == null) {
                mView = createNodeView(mNode, (E) mNode.getValue());
            }
            return mView;
        }

        /**
         * Called with true when the node expands and false when it collapses.
         */
        public void toggle(boolean active) {
        }

        public void toggleItemSelectChanged(boolean selected) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        public void toggleBranchSum(boolean selected, double price) {
        }

        public void refreshTitle(String title) {
        }

        public void resetOtherChecked() {
        }
    }
}
