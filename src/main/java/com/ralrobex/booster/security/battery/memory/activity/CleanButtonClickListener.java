package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

/**
 * Clean: the service cleans its scan result (obsolete APKs stay, as on the junk clean page) while
 * the summary rows slide out.
 */
final class CleanButtonClickListener implements View.OnClickListener {
    final CleanActivity activity;

    CleanButtonClickListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.bottomButtonLayout.setOnClickListener(null);
        activity.bottomButtonLayout.setEnabled(false);
        if (activity.progressAnimator != null) {
            activity.progressAnimator.cancel();
        }
        CleanActivity.showCleaningState(activity);
        AgCS service = activity.cleanerService;
        if (service != null && service.scanResult != null && !service.isCleaning() && service.cleanTask == null) {
            TreeNode apks = service.scanResult.findChildByType(TreeNode.ItemType.APK);
            if (apks != null) {
                apks.applyState(TreeNode.SelectMode.UNCHECKED);
            }
            service.phase = AgCS.CleanPhase.CLEANING;
            service.cleanTask = service.new CleanTask(service.scanResult);
            service.cleanTask.execute(new Void[0]);
        }
        CleanActivity.slideOutListItems(activity);
        // The slide-out tells its end only from the last row; with that row off screen the ring
        // moves back at once.
        if (activity.listView.getChildAt(activity.adapter.getCount() - 1) == null) {
            CleanActivity.restoreLoadingLayout(activity);
        }
        EventTracker.trackEvent(activity, "junkclean", "cleannow");
    }
}
