package com.ralrobex.booster.security.battery.memory.animal;

/**
 * Attached to the cooler layout fade-out. Finishing with false stores the cooling time.
 */
final class CoolerExitListener implements com.d.a.a_2.a_3 {

    final HorseCC cooler;

    CoolerExitListener(HorseCC cooler) {
        this.cooler = cooler;
    }

    @Override
    public void a(com.d.a.a_2 animation) {
    }

    @Override
    public void b(com.d.a.a_2 animation) {
        cooler.finishCooling(false);
    }

    @Override
    public void a() {
    }

}
