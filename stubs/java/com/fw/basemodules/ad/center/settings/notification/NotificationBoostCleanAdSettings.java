// Stands in for the maker's SDK ad settings of the boost-clean notification.
package com.fw.basemodules.ad.center.settings.notification;

public class NotificationBoostCleanAdSettings {
}
