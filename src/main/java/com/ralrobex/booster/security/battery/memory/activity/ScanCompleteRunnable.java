/*
 * Runs once the scan result is in rootJunk: it clears the info line, fills the progress bar and
 * turns the bottom button into the clean button. It then walks each top-level group, sorting its
 * items by size, checking or unchecking the group, adding checked sizes to junkTotal and expanding
 * the group in junkList. Finally ProgressStatusRunnable shows the new total and leaves the path
 * line alone.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;

import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the scan result: items sorted largest first, every group checked except the obsolete
 * APKs, the total rebuilt from the checked groups and the button ready to clean.
 */
final class ScanCompleteRunnable implements Runnable {
    final JunkCleanActivity activity;

    ScanCompleteRunnable(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.junkInfoText.setText("");
        activity.progressBar.setProgress(100);
        activity.bottomButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
        activity.bottomButtonText.setText(R.string.clean_now_count_time);
        TreeNode root = activity.rootJunk;
        final int groupCount = root == null ? 0 : root.getChildCount();
        // junkTotal is rebuilt from zero, so only checked groups count; for example, cache 40 MB,
        // memory 10 MB and APKs 5 MB give 50 MB.
        activity.junkTotal = 0;
        for (int i = 0; i < groupCount; i++) {
            TreeNode group = root.getChild(i);
            if (group == null) {
                continue;
            }
            if (group.children != null && group.children.size() > 1) {
                Collections.sort(group.children, new Comparator<TreeNode>() {
                    @Override
                    public int compare(TreeNode lhs, TreeNode rhs) {
                        // Larger sizes sort first, so a 5 MB entry comes before a 2 MB one.
                        return lhs.size < rhs.size ? 1 : (lhs.size == rhs.size ? 0 : -1);
                    }
                });
            }
            if (group.type == TreeNode.ItemType.APK) {
                group.applyState(TreeNode.SelectMode.UNCHECKED);
            } else {
                group.applyState(TreeNode.SelectMode.CHECKED);
                activity.junkTotal += group.size;
            }
            activity.junkList.expandGroup(i);
        }
        root.applyState(TreeNode.SelectMode.PARTIAL);
        new ProgressStatusRunnable(activity, false, "").run();
    }
}
