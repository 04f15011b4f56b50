/*
 * Click handler for the junk clean page's bottom button, which has two jobs. While the scan runs,
 * it stops the scan and shows the partial result through onScanCompleted(null). After the scan,
 * the first tap starts the clean: it refreshes the tree's sizes, expands every group, and starts
 * one CleanTask on the cleaner service over the whole rootJunk tree. It then schedules the scroll
 * to the top and, 300 ms later, the button's cleaning look and the slide-out of the rows.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.text.TextUtils;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;
import com.ralrobex.booster.security.battery.memory.util.AnalyticsLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

/**
 * The bottom button: during the scan it stops it and shows what was found; on the result it cleans
 * the checked junk through the service while the rows slide out.
 */
final class BottomButtonClickListener implements View.OnClickListener {
    final JunkCleanActivity activity;

    BottomButtonClickListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Tapping during the scan finishes it early with whatever has been found so far.
        if (!activity.scanFinished) {
            if (activity.cleanerService != null) {
                activity.cleanerService.stopScan();
            }
            activity.onScanCompleted(null);
        } else if (!activity.animationStarted) {
            activity.animationStarted = true;
            // Sizes are recomputed from the current checks before the list redraws, so the totals
            // match what will be cleaned.
            activity.rootJunk.recalculateSize();
            activity.junkAdapter.notifyDataSetChanged();
            final int groupCount = activity.rootJunk.getChildCount();
            // Collapsed groups are expanded so their rows are on the list when the slide-out runs.
            for (int i = 0; i < groupCount; i++) {
                if (!activity.junkList.isGroupExpanded(i)) {
                    activity.junkList.expandGroup(i);
                }
            }
            AgCS service = activity.cleanerService;
            if (service != null) {
                // A scan still running in the service is stopped before the clean begins.
                if (service.isScanning()) {
                    service.stopScan();
                }
                // A new CleanTask is created only when the service is not cleaning and has no
                // task, so no second clean runs on the same tree.
                if (!service.isCleaning()) {
                    service.phase = AgCS.CleanPhase.CLEANING;
                    if (service.cleanTask == null) {
                        TreeNode cleanTarget = activity.rootJunk;
                        service.cleanTask = service.new CleanTask(cleanTarget);
                        service.cleanTask.execute(new Void[0]);
                    }
                }
            }
            // After 100 ms the list jumps to the first child of group 0, so the slide-out starts
            // from the top.
            activity.junkList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.junkList.setSelectedChild(0, 0, true);
                }
            }, 100);
            // At 300 ms, after the scroll, the button turns to its disabled color, reads
            // "cleaning" and the rows slide out.
            activity.junkList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.bottomButton.setBackgroundColor(
                            activity.getResources().getColor(R.color.guide_start_btn_color_disabled));
                    activity.bottomButtonText.setText(R.string.cleaning);
                    activity.playSlideOutAnimation();
                }
            }, 300);
            EventTracker.trackEvent(activity, "junkclean", "cleannow");
            // TextUtils.isEmpty is true for null, so this event is logged whenever the page was
            // not opened from a notification.
            if (TextUtils.isEmpty(activity.fromNotification)) {
                AnalyticsLogger.logEvent(activity, "fb_mobile_add_payment_info");
            }
        }
    }
}
