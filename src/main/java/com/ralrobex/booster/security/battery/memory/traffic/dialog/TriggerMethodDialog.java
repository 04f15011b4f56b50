package com.ralrobex.booster.security.battery.memory.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.ralrobex.booster.security.battery.memory.R;
import com.fw.si.config.SwipePrefs;

/**
 * How the swipe launcher is opened: from the bottom left corner, the bottom right corner or both
 * (methods 0 to 2), kept in the swipe preferences. The caller sizes the window from width and
 * shows dialog; a pick is stored and closes the dialog.
 */
public class TriggerMethodDialog {
    static final String KEY_TRIGGER_METHOD = "trigger_method";
    private static final int[] OPTION_IDS = new int[]{R.id.trigger_method_left,
            R.id.trigger_method_right, R.id.trigger_method_both};
    public Dialog dialog;
    public int width;

    public TriggerMethodDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        width = context.getResources().getDisplayMetrics().widthPixels * 5 / 6;
        View contentView = LayoutInflater.from(context).inflate(R.layout.trigger_method_dialog, null);
        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.trigger_method_group);
        int method = SwipePrefs.getInstance().preferences.getInt(KEY_TRIGGER_METHOD, 0);
        group.check(OPTION_IDS[method]);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                for (int i = 0; i < OPTION_IDS.length; i++) {
                    if (OPTION_IDS[i] == checkedId) {
                        SwipePrefs.getInstance().preferences.edit().putInt(KEY_TRIGGER_METHOD, i).apply();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
    }
}
