package com.ralrobex.booster.security.battery.memory.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * The sort choices of the apps list: name, size or date, each ascending or descending (modes 0
 * to 5). The caller sets contentView into dialog, shows it and sizes its window from
 * screenWidth.
 */
public class SortDialog {
    private static final int[] OPTION_IDS = new int[]{R.id.sort_name_asc, R.id.sort_name_desc,
            R.id.sort_size_asc, R.id.sort_size_desc, R.id.sort_date_asc, R.id.sort_date_desc};
    public Dialog dialog;
    public View contentView;
    public int screenWidth;

    public SortDialog(Context context, final SortListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        contentView = LayoutInflater.from(context).inflate(R.layout.sort_dialog, null);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            final int mode = i;
            contentView.findViewById(OPTION_IDS[i]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.onSortSelected(mode);
                    dialog.dismiss();
                }
            });
        }
    }

    public interface SortListener {
        void onSortSelected(int mode);
    }
}
