package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;

/**
 * Receives the first CPU temperature reading; the cooler then starts from it.
 */
final class TemperatureCallback implements TemperatureReader.TemperatureCallback {
    final CpuCoolerActivity activity;

    TemperatureCallback(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTemperatureLoaded(TemperatureReader.TemperatureResult result) {
        activity.temperature = TemperatureReader.currentTemperature;
        activity.showTemperature();
    }
}
