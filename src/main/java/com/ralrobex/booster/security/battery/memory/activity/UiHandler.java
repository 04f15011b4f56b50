/*
 * Applies apps manager UI changes by message code, holding the activity only through a weak
 * reference, so a message handled after the activity is gone does nothing. Code 2 reads the
 * current selection and either opens a per-app options dialog or fills the action bar. Codes 3, 4
 * and 5 step the backup sheet through start, progress and finish. The backingUp flag tells the
 * sheet's dismiss listener whether to ask to cancel or to reload the backup list. Other codes are
 * ignored.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.fw.basemodules.ad.manager.FacebookLoadedAd;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * UI updates of the apps manager: 2 redraws the actions for the selection, 3 opens the backup
 * sheet, 4 shows the backup progress (obj: the app being copied), 5 shows the backup summary.
 */
final class UiHandler extends Handler {
    /**
     * Weak, so pending messages do not keep a finished activity in memory.
     */
    private final WeakReference<AppsManagerActivity> activityRef;

    UiHandler(AppsManagerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message message) {
        // This is null once the activity has been collected; the message is then dropped.
        final AppsManagerActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        switch (message.what) {
            case 2:
                showSelection(activity);
                break;
            case 3:
                // Set before the sheet is shown, so a dismissal during the copy asks to cancel
                // instead of reloading the list.
                activity.backingUp = true;
                activity.actionLayout.setVisibility(View.GONE);
                activity.bottomSheet.showWithSheetView(activity.bottomSheetView, null);
                activity.bottomSheet.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                    @Override
                    public void onDismissed(BottomSheetLayout sheetLayout) {
                        // The flag is read at dismiss time, not when the listener is made. Code 5
                        // clears it, so dismissing after completion reloads the backup list
                        // without a prompt.
                        if (activity.backingUp) {
                            activity.showCancelBackupDialog();
                        } else {
                            activity.loadBackupList(false);
                        }
                    }
                });
                // The progress part is reset to zero and shown, and the completion part and ad are
                // hidden. The button reads cancel until code 5 turns it to view.
                activity.progressText.setText(R.string.backup_ready);
                activity.backupProgressLayout.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(0);
                activity.backupCompleteLayout.setVisibility(View.GONE);
                activity.backupAdStyle.setVisibility(View.GONE);
                activity.backupViewButton.setText(R.string.cancel);
                break;
            case 4:
                // message.obj is appended as it is, so the sender decides its text; backupCount
                // and selectedCount give the n/m part.
                activity.progressText.setText(activity.getString(R.string.backuping_app) + " "
                        + activity.backupCount + "/" + activity.selectedCount + "(" + message.obj + ")");
                // Percent of bytes copied; a zero totalSize yields 0 instead of dividing by zero.
                // For example, 30 MB of 120 MB gives 3000/120 = 25. The 100L makes the product
                // long, so a large size cannot overflow an int.
                activity.progressBar.setProgress(activity.totalSize != 0L
                        ? (int) (activity.backedUpSize * 100L / activity.totalSize) : 0);
                break;
            case 5: {
                // Touch and back key handling are given back to the sheet now that the copy is
                // over.
                activity.bottomSheet.setIgnoreTouchEventAndBackKeyEvent(false);
                activity.backingUp = false;
                activity.backupProgressLayout.setVisibility(View.GONE);
                activity.backupCompleteLayout.setVisibility(View.VISIBLE);
                // backupIndex counts the apps copied, e.g. "Backup completed(Success:3/Fail:2)".
                String summary = activity.getString(R.string.backup_completed) + "("
                        + activity.getString(R.string.success) + ":" + activity.backupIndex;
                // The fail part appears only when fewer apps were copied than selected; with 3 of
                // 3 the text ends after Success:3.
                if (activity.selectedCount - activity.backupIndex > 0) {
                    summary += "/" + activity.getString(R.string.fail) + ":"
                            + (activity.selectedCount - activity.backupIndex);
                }
                activity.completeNumText.setText(summary + ")");
                activity.backupPathText.setText(activity.getString(R.string.backup_locate,
                        AppManagerUtils.getDeviceBackupDirectory()));
                activity.backupViewButton.setText(R.string.backup_view);
                // Reset to zero, which the progress step above treats as nothing to measure.
                activity.totalSize = 0L;
                // The slot-4 ad, if one came, is shown in place of the blank space.
                if (activity.loadedAd instanceof FacebookLoadedAd) {
                    // The old view binding is dropped before the ad is bound to the backup ad
                    // style's click view, and the blank spacer gives way to it. With no native ad,
                    // the spacer stays.
                    NativeAd nativeAd = ((FacebookLoadedAd) activity.loadedAd).getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                        nativeAd.registerViewForInteraction(activity.backupAdStyle.clickView);
                        activity.blankView.setVisibility(View.GONE);
                        activity.backupAdStyle.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A single tap outside selection mode opens the options of that app (open, uninstall, backup);
     * in selection mode the action bar shows the count and size of the selection.
     */
    private static void showSelection(final AppsManagerActivity activity) {
        List list = activity.selectionManager.getSelectedApps();
        // An empty selection ends selection mode and hides the action bar, so the next single pick
        // opens the dialog again.
        if (list.isEmpty()) {
            activity.actionLayout.setVisibility(View.GONE);
            activity.allSelected = false;
            activity.selectionMode = false;
            return;
        }
        // Only the first selected app is used, both for the dialog and for the single-app row.
        AppBean bean = (AppBean) list.get(0);
        if (!activity.selectionMode) {
            // Copied into finals so the click listeners below keep the package and type as they
            // were when the dialog opened.
            final String packageName = bean.packageName;
            final int appType = bean.appType;
            final OperationDialog dialog = new OperationDialog(activity);
            dialog.addItem(R.drawable.ic_action_open, R.string.open, new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    AppManagerUtils.launchApp(activity, packageName);
                    dialog.dismiss();
                    EventTracker.trackEvent(activity, "appsmanager", "open");
                }
            });
            // Only user apps (type 1) can be uninstalled; for others the entry is dimmed.
            View itemView = dialog.inflater.inflate(R.layout.operation_dialog_item, null);
            ((ImageView) itemView.findViewById(R.id.action_icon)).setImageResource(R.drawable.ic_action_delete_black);
            ((TextView) itemView.findViewById(R.id.action_text)).setText(R.string.uninstall);
            // Dimmed, not removed: the row still takes clicks, and the click body checks the type
            // again.
            if (appType != 1) {
                itemView.findViewById(R.id.action_layout).setAlpha(0.2F);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (appType == 1) {
                        AppManagerUtils.uninstallApp(activity, packageName);
                        dialog.dismiss();
                        EventTracker.trackEvent(activity, "appsmanager", "uninstall");
                    }
                }
            });
            // Built by hand rather than with addItem, so the alpha and the type check can be
            // applied to this row.
            dialog.itemContainer.addView(itemView);
            dialog.addItem(R.drawable.ic_action_backup, R.string.backup, new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    activity.startBackup();
                    dialog.dismiss();
                }
            });
            // Closing the dialog in any way, including after an action, clears the selection.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.clearSelection();
                }
            });
            dialog.show();
        } else {
            activity.actionLayout.setVisibility(View.VISIBLE);
            activity.actionBackupLayout.setVisibility(View.VISIBLE);
            // With more than one app only backup stays. Open and uninstall show only for a single
            // app, and uninstall only for type 1.
            if (list.size() > 1) {
                activity.fileCountText.setText(activity.getString(R.string.bottom_sheet_list_title2,
                        String.valueOf(list.size())) + ", " + BoosterUtils.formatFileSize(activity.totalSize));
                activity.actionUninstallLayout.setVisibility(View.GONE);
                activity.actionOpenLayout.setVisibility(View.GONE);
            } else {
                activity.fileCountText.setText(activity.getString(R.string.bottom_sheet_list_title1) + ", "
                        + BoosterUtils.formatFileSize(activity.totalSize));
                activity.actionUninstallLayout.setVisibility(bean.appType == 1 ? View.VISIBLE : View.GONE);
                activity.actionOpenLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
