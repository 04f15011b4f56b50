// Stands in for the maker's SDK registration of the app's listeners: it keeps each one it is handed and calls none (it schedules no ads).
package com.fw.basemodules.listener;

public final class ListenerRegistry {
    private static ActionListener actionListener;
    private static LockScreenGuideListener lockScreenGuideListener;
    private static OfferListener offerListener;
    private static TrackEventListener trackEventListener;
    private static NotificationAdListener notificationAdListener;
    private static AdStatusListener adStatusListener;
    private static AppsLockerListener appsLockerListener;
    private static FeatureGuideListener featureGuideListener;
    private static DelayedAdListener delayedAdListener;

    public static void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public static void setLockScreenGuideListener(LockScreenGuideListener listener) {
        lockScreenGuideListener = listener;
    }

    public static void setOfferListener(OfferListener listener) {
        offerListener = listener;
    }

    public static void setTrackEventListener(TrackEventListener listener) {
        trackEventListener = listener;
    }

    public static void setNotificationAdListener(NotificationAdListener listener) {
        notificationAdListener = listener;
    }

    public static void setAdStatusListener(AdStatusListener listener) {
        adStatusListener = listener;
    }

    public static void setAppsLockerListener(AppsLockerListener listener) {
        appsLockerListener = listener;
    }

    public static void setFeatureGuideListener(FeatureGuideListener listener) {
        featureGuideListener = listener;
    }

    public static void setDelayedAdListener(DelayedAdListener listener) {
        delayedAdListener = listener;
    }
}
