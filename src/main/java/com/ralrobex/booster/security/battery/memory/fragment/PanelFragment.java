/*
 * Inflates the drawer layout, exposes its header view to the host, and sends each of three rows to
 * its own screen through onClick. The open and close callbacks only log a tracking event each.
 */
package com.ralrobex.booster.security.battery.memory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.FoxLF;
import com.ralrobex.booster.security.battery.memory.animal.SheepDI;
import com.ralrobex.booster.security.battery.memory.animal.SheepSet;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

/**
 * The drawer of the main screen: a header and one row for each screen nothing else opens
 * (settings, large files, device info). Once hidden is set, the host skips the open and close
 * calls.
 */
public class PanelFragment extends Fragment implements View.OnClickListener {
    /**
     * Read by the host; nothing in this class sets or checks it.
     */
    public boolean hidden;
    /**
     * Set in onCreateView, so it stays null until the view exists.
     */
    public View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_panel, container, false);
        headerView = rootView.findViewById(R.id.panel_header);
        // The fragment is the listener for all three rows; onClick tells them apart by view id.
        rootView.findViewById(R.id.panel_settings).setOnClickListener(this);
        rootView.findViewById(R.id.panel_large_files).setOnClickListener(this);
        rootView.findViewById(R.id.panel_device_info).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any other id matches no case and starts nothing.
        switch (v.getId()) {
            case R.id.panel_settings:
                startActivity(new Intent(getActivity(), SheepSet.class));
                break;
            case R.id.panel_large_files:
                startActivity(new Intent(getActivity(), FoxLF.class));
                break;
            case R.id.panel_device_info:
                startActivity(new Intent(getActivity(), SheepDI.class));
                break;
        }
    }

    /**
     * Logs "drawer"/"open"; the byUser flag does not change what is logged.
     */
    public void onDrawerOpened(boolean byUser) {
        EventTracker.trackEvent(getActivity(), "drawer", "open");
    }

    /**
     * Logs "drawer"/"close" through the same tracker.
     */
    public void onDrawerClosed() {
        EventTracker.trackEvent(getActivity(), "drawer", "close");
    }
}
