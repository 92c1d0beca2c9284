/*
 * Models a tree of check items in which leaves hold their own selection and branches report
 * selection through branchSum. Recursive depth-first walks record leaf paths, rename, disable or
 * check items by id, and collect leaf ids of type 1 or 2. checkKeep marks the items on the way to
 * a match, and removeNotKeep then prunes unmarked children, so they run in that order. createNode
 * mirrors the tree as TreeNode objects, and cloneItem copies it with new child lists.
 */
package com.elvetor.boxundriver.model.entity;

import android.content.Context;
import android.text.TextUtils;

import com.elvetor.boxundriver.view.custom.tree.ChecksTreeItemHolder;
import com.elvetor.boxundriver.view.custom.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MeetCheckItem {
    private String id;
    private String parentId;
    private String name;
    private int level;//级别
    private double price;
    private boolean enable = true;//能否点击，互斥是false
    private boolean isSelected = false;//是否选中，单个
    private int type;//标准类型
    private double branchSum = 0;//被选中子项目数，或分支和
    private List<MeetCheckItem> childs;
    /**
     * Set by checkKeep and read by removeNotKeep; reset does not clear it and cloneItem does not
     * copy it.
     */
    private boolean isKeep = false;//构造扫描树是否保留

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getBranchSum() {
        return branchSum;
    }

    public void setBranchSum(double branchSum) {
        this.branchSum = branchSum;
    }

    public void addBranchSum(double add){
        this.branchSum+=add;
    }

    public List<MeetCheckItem> getChilds() {
        return childs;
    }

    public void setChilds(List<MeetCheckItem> childs) {
        this.childs = childs;
    }

    /**
     * 最终路径,key是末端id，value是路径
     */
    public static Map<String,List> pathMap = new HashMap<>();


    /**
     * Results from separate walks accumulate in the one static map unless a caller replaces it
     * through setPathMap.
     */
    public Map<String, List> getPathMap() {
        return pathMap;
    }

    public void setPathMap(Map<String, List> pathMap) {
        MeetCheckItem.pathMap = pathMap;
    }

    /**
     * 寻找叶节点,求出最终路径
     * @param stack
     */
    public void iteratorNode(Stack<MeetCheckItem> stack){
        //先将本身添加
        stack.push(this);
        // A leaf never pops itself: each parent pops a child after it returns, and the caller must
        // pop the starting item. Example: root R with leaf A and branch B holding leaf C stores
        // [R, A] under A and [R, B, C] under C, leaving R on the stack.
        List<MeetCheckItem> kChilds = getChilds();
        if(kChilds ==null||kChilds.size()==0){
            //不存在子节点，则为叶子
            //pathMap为MeetCheckItem的静态对象，所有的实例共用。
            List list = new ArrayList();
            // The stack is copied bottom to top, so each path runs from the first item pushed down
            // to the leaf. A later leaf with the same id replaces the earlier path.
            for (MeetCheckItem item : stack) {
                list.add(item);
            }
            pathMap.put(getId(), list);
            return;
        }
        //遍历递归
        for (MeetCheckItem kd : kChilds) {
            kd.iteratorNode(stack);
            //退出一级分支，则将最上一级弹出。
            stack.pop();
        }

    }

    /**
     * 设置id对应的标题
     * @param id
     * @param title
     */
    public boolean setTitleById(String id, String title) {
        // Branches match as well as leaves. The search stops at the first match in depth-first
        // order, so with duplicate ids only the first is renamed.
        if (TextUtils.equals(id, getId())) {
            setName(title);
            return true;
        }
        if (childs != null) for (MeetCheckItem mci : childs) {
            if (mci.setTitleById(id, title)) return true;
        }
        return false;
    }

    /**
     * 是否可点，算子项目
     *
     * @return
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        //算叶项目，但计算分支选中和
        if(childs!=null&&childs.size()!=0) {
            // A branch ignores its own isSelected flag and counts as selected once branchSum is
            // positive.
            return branchSum>0;
        }else {
            return isSelected;
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 重置checkItem
     */
    public void reset(){
        // Clears selection and re-enables every item in the subtree; keep marks and pathMap are
        // left as they are.
        isSelected=false;
        branchSum=0;
        setEnable(true);
        if (childs != null){
            for (MeetCheckItem mci : childs){
                mci.reset();
            }
        }
    }


    public TreeNode createNode(Context ctx, boolean isEdit) {
        // Each item gets its own holder built with the same context and edit flag, and its
        // children are built recursively.
        TreeNode node = new TreeNode(this,getId()).setViewHolder(new ChecksTreeItemHolder(ctx, isEdit));
        if (childs != null && childs.size() != 0) {
            List<TreeNode> nodes = new ArrayList<>();
            for (MeetCheckItem mci:childs) {
                nodes.add(mci.createNode(ctx, isEdit));
            }
            node.addChildren(nodes);
        }
        return node;
    }

    public MeetCheckItem cloneItem() {
        MeetCheckItem me = new MeetCheckItem();
        me.setId(getId());
        me.setName(getName());
        me.setLevel(getLevel());
        me.setParentId(getParentId());
        me.setBranchSum(getBranchSum());
        me.setEnable(isEnable());
        // Copies the derived value, so a cloned branch stores in its own flag whether branchSum
        // was positive.
        me.setSelected(isSelected());
        me.setPrice(getPrice());
        me.setType(getType());
        if(childs!=null) {
            List<MeetCheckItem> clone = new ArrayList<>();
            for (MeetCheckItem item : childs) {
                clone.add(item.cloneItem());
            }
            me.setChilds(clone);
        }
        return me;
    }

    /**
     * 检测CheckItem树是否包含该id，包含则保留
     * @param id
     * @return 是否包含id，包含则true，不包含则false
     */
    public boolean checkKeep(String id) {
        // A match counts only for types 1 and 2. A match of any other type returns false without
        // searching the children below it.
        if (TextUtils.equals(id, getId())) {
            if(type==1||type==2){
                setKeep(true);
                return true;
            }
            return false;
        }
        //若为叶子则返回
        if(childs==null||childs.size()==0){
            return false;
        }
        boolean flag = false;
        //子部件包含，则本身就保留
        if (childs != null) for (MeetCheckItem mci : childs) {
            boolean keep = mci.checkKeep(id);
            if(keep){
                setKeep(true);
                flag =true;
            }
        }
        return flag;
    }

    /**
     * 排除不保留项
     */
    public void removeNotKeep() {
        //子节点删除
        if (childs != null){
            // The iterator lets children be removed during the walk. The item itself is never
            // tested, so a call on the root keeps the root.
            Iterator<MeetCheckItem> iterator = childs.iterator();
            while (iterator.hasNext()){
                MeetCheckItem next = iterator.next();
                if(!next.isKeep()){
                    iterator.remove();
                }else{
                    next.removeNotKeep();
                }
            }
        }
    }

    /**
     * 找到所有类型为1或2的叶子项目id
     * @return
     */
    public List<String> findReturnIds() {
        List<String>ids = new ArrayList<>();
        // Leaves of other types add nothing. For example, leaves A (type 1), B (type 3) and C
        // (type 2) give [A, C].
        if(childs==null||childs.size()==0) {
            if (type == 1||type==2) {
                ids.add(getId());
                return ids;
            }
            return ids;
        }else{
            //非叶子
            for (MeetCheckItem item: childs) {
                ids.addAll(item.findReturnIds());
            }
        }
        return ids;
    }

    /**
     * 设置该id不可选
     * @param id
     * @return
     */
    public boolean setDisableById(String id) {
        if(childs!=null&&childs.size()!=0) {
            for (MeetCheckItem mci : childs) {
                if (mci.setDisableById(id))
                    return true;
            }
        }else{
            if (TextUtils.equals(id, getId())) {
                // Only types below 3 are disabled. A matching leaf of type 3 or higher returns
                // false, so the search goes on to later siblings.
                if(type<3) {
                    setEnable(false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the first leaf with this id as selected. No ancestor's branchSum changes here, so a
     * branch's isSelected result stays as it was until branchSum is updated.
     */
    public boolean setChecked(String id) {
        if(childs!=null&&childs.size()!=0) {
            for (MeetCheckItem mci : childs) {
                if (mci.setChecked(id))
                    return true;
            }
        }else{
            if (TextUtils.equals(id, getId())) {
                setSelected(true);
                return true;
            }
        }
        return false;
    }

    public boolean isKeep() {
        return isKeep;
    }

    public void setKeep(boolean keep) {
        isKeep = keep;
    }

}
