package com.ralrobex.booster.security.battery.memory.bean;

import java.util.Comparator;

//按大小降序
public final class TreeNode$1 implements Comparator {
    final TreeNode node;

    public TreeNode$1(TreeNode node) {
        this.node=node;
    }

    /**
     * Sorts largest first: sizes 10, 30, 20 become 30, 20, 10. Equal sizes compare as 0, and
     * non-TreeNode arguments fail the cast.
     */
    @Override public final int compare(Object o1, Object o2) {
        TreeNode first = (TreeNode) o1;
        TreeNode second = (TreeNode) o2;
        return first.size<second.size?1:first.size==second.size?0:-1;
    }
}
