package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

/**
 * Shows the junk found so far: the total, the path line (when showText) and, while the scan runs,
 * the progress weighted cache 40%, memory 30%, gallery 20% and APKs 10%.
 */
final class ProgressStatusRunnable implements Runnable {
    final JunkCleanActivity activity;
    final boolean showText;
    final String text;

    ProgressStatusRunnable(JunkCleanActivity activity, boolean showText, String text) {
        this.activity = activity;
        this.showText = showText;
        this.text = text;
    }

    @Override
    public void run() {
        String[] sizes = BoosterUtils.splitFileSize(activity.junkTotal);
        activity.junkSizeText.setText(sizes[0]);
        activity.junkSizeUnitText.setText(sizes[1]);
        if (showText) {
            activity.junkInfoText.setText(text);
        }
        activity.junkAdapter.notifyDataSetChanged();
        if (!activity.scanFinished) {
            activity.progressBar.setProgress((int) (activity.cacheProgress * 0.4 + activity.memoryProgress * 0.3
                    + activity.apkProgress * 0.1 + activity.galleryProgress * 0.2));
        }
    }
}
