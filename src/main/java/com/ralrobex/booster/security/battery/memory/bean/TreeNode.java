/*
 * Builds a tree of sized, typed, selectable nodes in which adding a child adds its size to the
 * parent. applyState sets a node's mode; only the clear and restore modes reset the backup size
 * and pass down through the whole subtree. recalculateSize later works on that state: a partly
 * selected node drops its cleared children and takes its backup size, and a cleared node is
 * emptied. Groups get their child list in the constructor, and leaves get one on their first
 * addChild. Lookups by position or type return null instead of failing when nothing fits, and a
 * comparator orders nodes largest first.
 */
package com.ralrobex.booster.security.battery.memory.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 项目信息
 */
public final class TreeNode {

    /**
     * Null for a leaf until addChild creates it.
     */
    public List<TreeNode> children; // 子节点
    public String name; // 名称
    /**
     * Starts at the constructor's value; addChild adds each child's size as it is at the moment it
     * is added.
     */
    public long size = 0; // 大小
    /**
     * Set to 0 by MODE_CLEAR and to size by MODE_RESTORE; recalculateSize copies it into size for
     * MODE_SELECTED nodes.
     */
    public long backupSize; // 备份大小
    public int type; // 种类
    /**
     * Within this class, written only by applyState.
     */
    public int state; // 状态
    public int depth = 0; // 深度
    public String originalName;
    public String summary;

    /**
     * Size is set before applyState, because MODE_RESTORE copies size into backupSize. For
     * TYPE_2 or TYPE_8 leaves, the given name goes to getAppLabel and is kept in originalName.
     * The name falls back to it when no label comes back.
     */
    public TreeNode(Context context, String name, int type, long size,
        int mode, boolean isGroup) {
        this.name=name;
        this.type=type;
        this.size=size;

        // Only groups get a list here; a leaf stays childless unless addChild later creates one.
        if (isGroup) {
            children =new ArrayList<>();
        }else{
            if (type==ItemType.TYPE_2||type==ItemType.TYPE_8){
                originalName=name;

                this.name= AppManagerUtils.getAppLabel(context,name);
                if (TextUtils.isEmpty(this.name)){
                    this.name=originalName;
                }
            }
        }

        applyState(mode);
    }

    /**
     * Stores any mode, but only MODE_CLEAR and MODE_RESTORE reset backupSize and spread to the
     * subtree; MODE_ALL and MODE_SELECTED affect this node alone.
     */
    public void applyState(int state) {
        this.state=state;

        //如果状态不为SelectMode.MODE_CLEAR也不为SelectMode.MODE_RESTORE的话,就不继续设置状态了
        if (state!=SelectMode.MODE_CLEAR&&state!=SelectMode.MODE_RESTORE){
            return;
        }

        if (state==SelectMode.MODE_CLEAR){
            this.backupSize=0;
        }else if (state==SelectMode.MODE_RESTORE){
            // Example: restoring a node of size 500 gives it backupSize 500, while each descendant
            // copies its own size, not the parent's.
            this.backupSize=this.size;
        }

        //递归设置孩子节点的状态
        int childCount = getChildCount();
        // Recurses depth first through getChild, which gives null for a missing entry, and skips
        // any null child.
        for (int i=0;i<childCount;i++){
            TreeNode child = getChild(i);
            if (child!=null){
                child.applyState(state);
            }
        }
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Returns null when there is no list, the list is empty, or the position is at or past the
     * end.
     */
    public TreeNode getChild(int position) {
        if (children==null||children.size()==0||children.size()<=position||position>=children.size()){
            return null;
        }
        return children.get(position);
    }

    //添加子节点
    public void addChild(TreeNode node){
        if (children==null){
            children=new ArrayList<>();
        }

        children.add(node);

        // Example: a group of size 0 given children of 100 and 250 reports 350; adding the same
        // node twice counts it twice.
        this.size+=node.size;
    }

    /**
     * Only MODE_SELECTED and MODE_CLEAR nodes change here; MODE_ALL and MODE_RESTORE nodes are
     * left as they are, children included.
     */
    public void recalculateSize() {

        if (this.state == SelectMode.MODE_SELECTED) {

            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    TreeNode child = getChild(i);
                    if (child!=null){
                        if (child.state==SelectMode.MODE_CLEAR){
                            // Pruning never subtracts the removed child's size; this node's size
                            // is replaced from backupSize after the loop.
                            children.remove(child);
                            // 删除后下一个节点移到当前位置
                            i--;
                        }else{
                            child=children.get(i);
                            child.recalculateSize();
                        }
                    }
                }
            }

            // Example: a partly selected group whose backupSize was last set to 800 reports 800,
            // whatever children were pruned.
            this.size=this.backupSize;
        }else if(this.state==SelectMode.MODE_CLEAR){
            if (this.children!=null){
                this.children.clear();
            }
            this.size=0;
        }
    }

    public TreeNode findChildByType(int type){
        TreeNode childTmp = null;

        if (children == null || children.size() == 0) {
            return childTmp;
        }

        // Keeps overwriting the match, so when several children share a type the last one wins;
        // null when none match.
        for (int i=0;i<children.size();i++){
            TreeNode child = children.get(i);
            if (child!=null&&child.type==type){
                childTmp=children.get(i);
            }
        }

        return childTmp;
    }

    /**
     * Drops the node silently when no child has the type; otherwise only the matched child's size
     * grows, not this node's.
     */
    public void addChildByType(int type,TreeNode node){
        TreeNode childTmp = findChildByType(type);
        if (childTmp!=null){
            childTmp.addChild(node);
        }
    }

    /**
     * 选择模式
     */
    public final static class SelectMode {
        protected SelectMode(){}

        public static final int MODE_ALL = 1;
        public static final int MODE_CLEAR = 2;
        public static final int MODE_SELECTED = 3;
        public static final int MODE_RESTORE = 4;
        // The junk screen's names for the same modes: a scanning group keeps its mode to itself,
        // checking or unchecking passes down to every item, and a partly checked node is pruned by
        // recalculateSize.
        public static final int SCANNING = MODE_ALL;
        public static final int UNCHECKED = MODE_CLEAR;
        public static final int PARTIAL = MODE_SELECTED;
        public static final int CHECKED = MODE_RESTORE;
        private static final int[] MODES = {MODE_ALL, MODE_CLEAR, MODE_SELECTED, MODE_RESTORE};

        /**
         * Returns a copy, so callers cannot change the shared MODES array.
         */
        public static int[] values() {
            return MODES.clone();
        }
    }

    public final static class ItemType {
        protected ItemType(){}

        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;
        public static final int TYPE_6 = 6;
        public static final int TYPE_7 = 7;
        public static final int TYPE_8 = 8;
        public static final int TYPE_9 = 9;
        public static final int TYPE_10 = 10;
        // The junk tree's types. The constructor looks up the app label of TYPE_2 and TYPE_8
        // leaves, which are named by package: the app caches and the running processes.
        public static final int ROOT = TYPE_1;
        public static final int CACHE = TYPE_2;
        public static final int THUMBNAIL = TYPE_3;
        public static final int APK = TYPE_4;
        public static final int MEMORY = TYPE_8;
        public static final int PROCESS = MEMORY;
        /**
         * Lists TYPE_1 through TYPE_10 in order; the named aliases add no further entries.
         */
        private static final int[] TYPES =
            {TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9,TYPE_10};

        /**
         * Returns a copy so the shared TYPES array stays unchanged.
         */
        public static int[] values() {
            return TYPES.clone();
        }
    }

    //按大小降序
    public static final class SizeDescendingComparator implements Comparator {
        final TreeNode node;

        public SizeDescendingComparator(TreeNode node) {
            this.node=node;
        }

        @Override public final int compare(Object o1, Object o2) {
            TreeNode first = (TreeNode) o1;
            TreeNode second = (TreeNode) o2;
            // Sizes 300 and 100 give -1, so 300 sorts first; equal sizes give 0 and keep their
            // order in a stable sort.
            return first.size<second.size?1:first.size==second.size?0:-1;
        }
    }
}
