/*
 * Starts HorseCC's cooling animation once TemperatureReader has loaded a reading. The result
 * object is ignored because startCooling reads TemperatureReader.currentTemperature directly.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;

final class CoolerStartListener implements TemperatureReader.TemperatureCallback {

    final HorseCC cooler;

    CoolerStartListener(HorseCC cooler) {
        this.cooler = cooler;
    }

    @Override
    public final void onTemperatureLoaded(TemperatureReader.TemperatureResult temperatureResult) {
        cooler.startCooling();
    }

}
