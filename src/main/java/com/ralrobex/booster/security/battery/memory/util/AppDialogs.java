/*
 * Hosts an activity's dialogs: a background update check that either installs a downloaded APK or
 * shows an update dialog, a rating prompt, and a helper that restarts into Lion. Update checks are
 * throttled by a timestamp in the "BC" preferences that only showUpdateDialog writes, so showing a
 * dialog starts the next 24-hour wait. The rating flow lives in the "sort" preferences.
 * recordCleanSession counts cleans and arms a prompt, maybeShowRatingOnExit consumes that flag,
 * and disableRating pushes the count to 2000 so shouldShowRating turns false. The rating and
 * submit dialogs are kept in fields so their listeners can close them later.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.Lion;
import com.ralrobex.booster.security.battery.memory.traffic.InnerScrollView;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.UpdateDialog;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.fw.basemodules.event.AchievementEvent;
import com.fw.basemodules.model.UpdateInfo;
import com.fw.basemodules.update.UpdateChecker;
import com.fw.basemodules.utils.AppSetUtils;

import java.io.File;
import java.util.Random;

public final class AppDialogs {
    public static boolean enabled = false;
    /**
     * Holds the last update dialog built; showUpdateDialog returns it unchanged while it is still
     * showing, so repeated checks do not stack dialogs.
     */
    public UpdateDialog updateDialog;
    public UpdateCheckTask updateTask;
    protected Activity activity;
    /**
     * Assigned only at the end of showRatingDialog, after its listeners are set up; those
     * listeners read the field when clicked, so it has to be a field rather than a local.
     */
    ConfirmDialog ratingDialog;
    /**
     * Replaced each time a submit dialog opens from the rating flow; its button listeners close
     * whichever instance the field holds at click time.
     */
    ConfirmDialog submitDialog;

    public static AppDialogs create(Activity activity) {
        return new AppDialogs(activity);
    }

    private AppDialogs(Activity activity) {
        this.activity = activity;
    }

    /**
     * Update check whose Boolean result means a newer version is ready to install from disk;
     * doInBackground fills updateInfo, prefs and apkFile, which onPostExecute then reads.
     */
    public final class UpdateCheckTask extends BackgroundTask {
        SharedPreferences prefs;
        UpdateInfo updateInfo;
        File apkFile;
        /**
         * With manualCheck false a negative result shows nothing; with forceCheck false the
         * 24-hour throttle in doInBackground applies. The constructor leaves both false.
         */
        boolean manualCheck = false;
        boolean forceCheck = false;

        public UpdateCheckTask() {
            manualCheck = false;
            forceCheck = false;
        }

        @Override
        protected final Object doInBackground() {
            this.prefs = activity.getSharedPreferences("BC", Context.MODE_PRIVATE);
            // Skips the check when less than 86400000 ms (24 hours) have passed since an update
            // dialog was last shown, unless forceCheck is set. For example, a dialog shown 10
            // hours ago gives 36000000 < 86400000 and returns false. A stored 0 means never shown,
            // so the elapsed time is far above the limit and the check goes on.
            if ((System.currentTimeMillis() - prefs.getLong("CLIENT_UPDATES_NOTIF_LASTTIME", 0)) < 86400000L && !forceCheck) {
                return false;
            }

            this.updateInfo = UpdateChecker.getInstance(activity).getUpdateInfo();

            // Missing update info or an empty download URL counts as no update.
            if (null == updateInfo || updateInfo.downloadUrl == null || updateInfo.downloadUrl.length() == 0) {
                return false;
            }
            // Only a strictly higher remote versionCode counts; installed 42 against remote 42
            // returns false.
            if (BoosterUtils.getAppVersionCode(activity) >= updateInfo.versionCode) {
                return false;
            }
            // The update is offered only when the APK recorded under NEW_VERSION_INSTALL_PATH is
            // present on disk; a newer version that has not been downloaded yields false.
            String apkPath = prefs.getString("NEW_VERSION_INSTALL_PATH", "");
            apkFile = new File(apkPath);
            return apkFile.exists();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The cast relies on doInBackground returning a Boolean; a false result stays silent
            // unless the check was manual.
            if (!(Boolean) result) {
                if (manualCheck) {
                    Toast.makeText(activity, R.string.Is_Newest_Version, Toast.LENGTH_LONG).show();
                }
            } else {
                // A forced update installs at once and skips the dialog, so the throttle timestamp
                // is not refreshed on this path.
                if (updateInfo.forceUpdate) {
                    BoosterUtils.installApk(activity, apkFile);
                } else {
                    updateDialog = showUpdateDialog(updateInfo, prefs, apkFile);
                }
            }
        }
    }

    /**
     * Builds, wires and shows the update dialog from updateInfo, then records the time shown so
     * UpdateCheckTask waits another 24 hours. Tapping update hands apkFile to the installer.
     */
    public final UpdateDialog showUpdateDialog(UpdateInfo updateInfo, final SharedPreferences prefs, final File apkFile) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return updateDialog;
        }

        // With missing inputs nothing is built, and the current field is returned; it may be null
        // or a dismissed dialog.
        if (updateInfo == null || prefs == null) {
            return updateDialog;
        }

        final UpdateDialog.Builder builder = new UpdateDialog.Builder(activity);
        builder.versionName = builder.context.getString(R.string.app_name) + " " + updateInfo.versionName;
        builder.versionSize = builder.context.getString(R.string.update_size, updateInfo.size);
        builder.updateTime = builder.context.getString(R.string.update_time, updateInfo.updateTime);
        builder.whatsNew = updateInfo.whatsNew;
        builder.downloadUrl = updateInfo.downloadUrl;
        // Sets a static flag on UpdateDialog before any view of this dialog is created.
        UpdateDialog.setDownloaded(true);

        builder.updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records that the user accepted an update; the flag is written once and then left
                // true.
                if (!prefs.getBoolean("UPDATE_DIALOG_IS_UPDATED", false)) {
                    prefs.edit().putBoolean("UPDATE_DIALOG_IS_UPDATED", true).commit();
                }
                BoosterUtils.installApk(activity, apkFile);
                dialog.dismiss();
            }
        };
        builder.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final UpdateDialog actionDialog = new UpdateDialog(builder.context);
        // The layout is inflated without a parent, so its size comes from the LayoutParams passed
        // when it is added below.
        View layout = inflater.inflate(R.layout.update_dialog_new, null);
        if (builder.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // in portrait, pad both sides by a twentieth of the screen width
            Context context = builder.context;
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // A 1080 px wide screen gives 54 px on each side; in landscape the layout keeps its
            // own padding.
            int padding = metrics.widthPixels / 20;
            layout.setPadding(padding, 0, padding, 0);
        }
        actionDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.versionNameView = (TextView) layout.findViewById(R.id.update_version_name);
        builder.versionSizeView = (TextView) layout.findViewById(R.id.update_version_size);
        builder.updateTimeView = (TextView) layout.findViewById(R.id.update_update_time);
        builder.whatsNewView = (TextView) layout.findViewById(R.id.update_what_new);
        builder.failedButton = (TextView) layout.findViewById(R.id.update_failed_btn);
        // The cancel and update buttons are stored statically on UpdateDialog and read back
        // through its getters below, so they belong to the most recently built dialog.
        UpdateDialog.setCancelButton((TextView) layout.findViewById(R.id.update_cancel_btn));
        UpdateDialog.setUpdateButton((TextView) layout.findViewById(R.id.update_update_btn));
        builder.parentScrollView = (ScrollView) layout.findViewById(R.id.scrollView_parent);
        builder.innerScrollView = (InnerScrollView) layout.findViewById(R.id.scrollView_inner);
        builder.innerScrollView.setParentScrollView(builder.parentScrollView);
        // Each text is set only when it is non-empty, otherwise the layout's default text stays;
        // cancelText and updateText are not set in this method, so those two follow whatever the
        // builder holds.
        if (!TextUtils.isEmpty(builder.versionName)) {
            builder.versionNameView.setText(builder.versionName);
        }
        if (!TextUtils.isEmpty(builder.versionSize)) {
            builder.versionSizeView.setText(builder.versionSize);
        }
        if (!TextUtils.isEmpty(builder.updateTime)) {
            builder.updateTimeView.setText(builder.updateTime);
        }
        if (!TextUtils.isEmpty(builder.whatsNew)) {
            builder.whatsNewView.setText(builder.whatsNew);
        }
        if (!TextUtils.isEmpty(builder.cancelText)) {
            UpdateDialog.getCancelButton().setText(builder.cancelText);
        }
        if (!TextUtils.isEmpty(builder.updateText)) {
            UpdateDialog.getUpdateButton().setText(builder.updateText);
        }
        builder.failedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // let the user fetch the update by hand when the install failed
                try {
                    // Any failure to start the viewer, such as no app able to open the URL, is
                    // swallowed and the tap does nothing.
                    builder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.downloadUrl)));
                } catch (Exception e) {
                }
            }
        });
        // Taps are routed through the builder listeners with actionDialog as the dialog, so the
        // dismiss() calls in those listeners close this dialog.
        if (builder.updateListener != null) {
            UpdateDialog.getUpdateButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.updateListener.onClick(actionDialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        if (builder.cancelListener != null) {
            UpdateDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancelListener.onClick(actionDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        actionDialog.setContentView(layout);

        updateDialog = actionDialog;
        updateDialog.show();
        // Stamping the time only after show() is what starts the 24-hour throttle read by
        // UpdateCheckTask; commit writes synchronously.
        prefs.edit().putLong("CLIENT_UPDATES_NOTIF_LASTTIME", System.currentTimeMillis()).commit();
        return updateDialog;
    }

    /**
     * Starts Lion in a new task and clears the existing one, so back navigation does not return to
     * the caller.
     */
    public static void startLionActivity(Activity activity) {
        Intent intent = new Intent(activity, Lion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // FLAG_ACTIVITY_CLEAR_TASK is honoured only from Honeycomb (API 11), so older releases
        // finish the calling activity by hand unless it is itself a Lion.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (activity != null && !(activity instanceof Lion)) {
                activity.finish();
            }
        }
    }

    /**
     * Shows the rating dialog when recordCleanSession has armed it, then clears the flag whether
     * or not it was shown, so each arming yields at most one prompt.
     */
    public final void maybeShowRatingOnExit() {
        SharedPreferences prefs = activity.getSharedPreferences("sort", Context.MODE_PRIVATE);
        boolean show = prefs.getBoolean("show_rating_on_restart_or_exit", false);

        if (show) {
            long cleanSize = prefs.getLong("show_rating_clean_size", 0);
            if (cleanSize == 0) {
                Random random = new Random();
                // When no size was saved, a random one is made: nextFloat()*500 truncates to
                // 0..499, plus 1000 gives 1000..1499 MiB, plus 0..1023 KiB. For example, 0.2 and
                // 512 give 1100*1048576 + 524288 = 1153957888 bytes. The L suffix makes the final
                // multiply long.
                long rangeSize = ((int) (random.nextFloat() * 500) + 1000) * 1024 * 1024L;
                cleanSize = rangeSize + random.nextInt(1024) * 1024;
            }
            showRatingDialog(true, cleanSize);
        }

        SharedPreferences.Editor editor = activity.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_rating_on_restart_or_exit", false);
        editor.commit();
    }

    /**
     * Counts clean sessions up to 9 and arms the exit-time rating prompt on the 3rd and 8th,
     * saving that session's cleaned size for the dialog title.
     */
    public static void recordCleanSession(Context context, long cleanSize) {
        SharedPreferences prefs = context.getSharedPreferences("sort", Context.MODE_PRIVATE);
        int totalClean = prefs.getInt("clean_times", 0);
        if (totalClean < 9) { // disabled, set to 2000
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("clean_times", totalClean + 1);
            // A stored count of 2 becomes 3 and arms the prompt; a stored 8 becomes 9, after which
            // the guard above stops all counting.
            if (totalClean + 1 == 3 || totalClean + 1 == 8) {
                editor.putBoolean("show_rating_on_restart_or_exit", true);
                editor.putLong("show_rating_clean_size", cleanSize);
            }
            editor.commit();
        }
    }

    /**
     * Moves the count far past every threshold, so recordCleanSession stops counting and
     * shouldShowRating returns false.
     */
    final void disableRating() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
        editor.putInt("clean_times", 2000);
        editor.commit();
    }

    public final boolean shouldShowRating() {
        SharedPreferences prefs = activity.getSharedPreferences("sort", Context.MODE_PRIVATE);
        // True for counts 0 through 8; the 9th recorded clean, or disableRating's 2000, makes it
        // false.
        return prefs.getInt("clean_times", 0) <= 8;
    }

    /**
     * Builds and shows the rating dialog; entryBtnHidden selects the title that reports cleanSize.
     * Rating changes update a level label and the OK button, and a 5-star rating jumps straight to
     * the submit dialog. OK below 5 sends feedback by email.
     */
    public final void showRatingDialog(boolean entryBtnHidden, long cleanSize) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ratingus_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.title);
        final TextView level = (TextView) layout.findViewById(R.id.level);
        final TextView msg = (TextView) layout.findViewById(R.id.rateus_msg);
        final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.raingbar);
        final TextView dialog_cancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        final TextView dialog_ok = (TextView) layout.findViewById(R.id.dialog_ok);

        if (entryBtnHidden) {// show the cleaned size in the title
            title.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.black));
            // The formatted size is inserted into the title string and also passed as the part to
            // highlight in the accent colour.
            String s = BoosterUtils.formatFileSize(cleanSize);
            BoosterUtils.setHighlightText(activity, title, 1.0f, s, activity.getString(R.string.rate_us_dialog_cleaned_title, s), R.color
                    .theme_color_accent);
        } else {
            title.setText(R.string.rateus_dialog_title);
            title.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.theme_color_accent));
        }
        String appName = activity.getString(R.string.app_name);
        msg.setText(activity.getString(R.string.rateus_dialog_msg, appName));

        dialog_ok.setEnabled(false);//default
        dialog_cancel.setTextColor(activity.getResources().getColor(R.color.black_666666));
        // Ratings are compared with ==, so only the whole values 0 to 5 change the views; any
        // other value leaves them as they were. A rating of 0 disables OK again.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
                if (rating == 0) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.dialog_button_disable));
                    dialog_ok.setEnabled(false);
                    level.setTextColor(activity.getResources().getColor(R.color.white));
                    level.setText(R.string.rateus_level_poor);
                } else if (rating == 1) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.theme_color_accent));
                    dialog_ok.setEnabled(true);
                    level.setTextColor(activity.getResources().getColor(R.color.black_333333));
                    level.setText(R.string.rateus_level_poor);
                } else if (rating == 2) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.theme_color_accent));
                    dialog_ok.setEnabled(true);
                    level.setTextColor(activity.getResources().getColor(R.color.black_333333));
                    level.setText(R.string.rateus_level_fair);
                } else if (rating == 3) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.theme_color_accent));
                    dialog_ok.setEnabled(true);
                    level.setTextColor(activity.getResources().getColor(R.color.black_333333));
                    level.setText(R.string.rateus_level_good);
                } else if (rating == 4) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.theme_color_accent));
                    dialog_ok.setEnabled(true);
                    level.setTextColor(activity.getResources().getColor(R.color.black_333333));
                    level.setText(R.string.rateus_level_verygood);
                } else if (rating == 5) {
                    dialog_ok.setTextColor(activity.getResources().getColor(R.color.theme_color_accent));
                    dialog_ok.setEnabled(true);
                    level.setTextColor(activity.getResources().getColor(R.color.black_333333));
                    level.setText(R.string.rateus_level_excellent);

                    // Five stars bypass the OK button: the submit dialog opens at once and the
                    // rating dialog is closed.
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.ratingus_submit_dialog, null);
                    submitDialog = DialogHelper.showViewDialog(activity, v, R.string.rateus_dialog_cancle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDialog.close();
                        }
                    }, R.string.rateus_dialog_submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rating is disabled before the launch, so the prompt does not return
                            // even if starting the activity fails.
                            disableRating();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                            submitDialog.close();
                            // The achievement event is posted on the default EventBus after
                            // closing, whether or not the launch succeeded.
                            de.greenrobot.event.EventBus.getDefault().post(new AchievementEvent("fb_mobile_rate"));
                        }
                    });
                    // ratingDialog is already set when a user changes the rating, because the
                    // assignment happens as the dialog is shown.
                    ratingDialog.close();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ratingDialog.close();
            }
        });

        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The rating dialog closes first in both branches.
                ratingDialog.close();

                if (ratingBar.getRating() < 5) {
                    String emailTitle = activity.getString(R.string.feedback_email_subject, AppSetUtils.getAppName(activity));
                    // Appends device and build details to the feedback subject, shaped as "(BRAND
                    // MODEL_RELEASE_versionName)"; sending feedback also disables further prompts.
                    emailTitle += "(" + android.os.Build.BRAND + " " + android.os.Build.MODEL + "_" + Build.VERSION.RELEASE + "_" +
                            BoosterUtils.getAppVersionName(activity) + ")";
                    BoosterUtils.sendFeedbackEmail(activity, emailTitle);
                    disableRating();
                } else {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.ratingus_submit_dialog, null);
                    submitDialog = DialogHelper.showViewDialog(activity, v, R.string.rateus_dialog_cancle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDialog.close();
                        }
                    }, R.string.rateus_dialog_submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same sequence as the five-star path: disable the prompt, open this
                            // package's market page, close, then post the rate achievement.
                            disableRating();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                            }
                            submitDialog.close();
                            de.greenrobot.event.EventBus.getDefault().post(new AchievementEvent("fb_mobile_rate"));

                        }
                    });

                }
            }
        });
        // Assigned last, after all listeners exist; the helper gets no button texts or listeners
        // (-1, null), and the layout's own dialog_ok and dialog_cancel views carry the actions.
        ratingDialog = DialogHelper.showViewDialog(activity, layout, -1, null, -1, null);
    }
}
