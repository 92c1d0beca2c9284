package com.elvetor.boxundriver.view.custom.tree;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Shows the children of a root TreeNode as nested rows. Every node gets a vertical box holding
 * its row and, below it, a box of its children (styled by the container style, e.g. indented),
 * hidden until the node is expanded. Tapping a row reports the click to the listener and then
 * expands or collapses the node. The view does not scroll by itself.
 */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private int containerStyle = 0;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private LinearLayout rootView;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /**
     * Style applied (as a theme) to every box of children, so its padding sets the indent.
     */
    public void setDefaultContainerStyle(int style) {
        this.containerStyle = style;
    }

    public void setDefaultNodeViewClickListener(TreeNode.TreeNodeClickListener listener) {
        this.nodeClickListener = listener;
    }

    /**
     * Builds the rows of the whole tree on the first call; later calls return the same view.
     */
    public View getView() {
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            addChildViews(root, rootView);
        }
        return rootView;
    }

    /**
     * Sets the title shown in the row of the node with this id.
     */
    public void refreshTitle(String nodeId, String title) {
        TreeNode node = find(root, nodeId);
        if (node != null && node.getViewHolder() != null) {
            node.getViewHolder().refreshTitle(title);
        }
    }

    /**
     * Lets every built row reset its "other" entry, then recomputes the branch sums.
     */
    public void resetOtherChecked() {
        resetOtherChecked(root);
        for (TreeNode child : root.getChildren()) {
            child.sumBranch(child);
        }
    }

    private void resetOtherChecked(TreeNode node) {
        if (node.getViewHolder() != null && node.getViewHolder().getView() != null) {
            node.getViewHolder().resetOtherChecked();
        }
        for (TreeNode child : node.getChildren()) {
            resetOtherChecked(child);
        }
    }

    private TreeNode find(TreeNode node, String nodeId) {
        if (node != root && TextUtils.equals(node.getNodeId(), nodeId)) {
            return node;
        }
        for (TreeNode child : node.getChildren()) {
            TreeNode found = find(child, nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void addChildViews(TreeNode parent, ViewGroup box) {
        for (TreeNode child : parent.getChildren()) {
            if (child.getViewHolder() != null) {
                box.addView(createNodeBox(child));
            }
        }
    }

    private View createNodeBox(final TreeNode node) {
        LinearLayout nodeBox = new LinearLayout(context);
        nodeBox.setOrientation(LinearLayout.VERTICAL);

        View row = node.getViewHolder().buildView();
        nodeBox.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout childBox = containerStyle != 0
                ? new LinearLayout(new ContextThemeWrapper(context, containerStyle), null, 0)
                : new LinearLayout(context);
        childBox.setOrientation(LinearLayout.VERTICAL);
        childBox.setVisibility(View.GONE);
        addChildViews(node, childBox);
        nodeBox.addView(childBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
                if (!node.isLeaf()) {
                    boolean expand = !node.isExpanded();
                    node.setExpanded(expand);
                    childBox.setVisibility(expand ? View.VISIBLE : View.GONE);
                    node.getViewHolder().toggle(expand);
                }
            }
        });
        return nodeBox;
    }
}
