// Stands in for the maker's SDK task that shows a scheduled ad when its wait is over.
package com.fw.basemodules.ad.scheduler;

public class AdShowTask implements Runnable {
    private final AdScheduler scheduler;

    public AdShowTask(AdScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.ad.show();
    }
}
