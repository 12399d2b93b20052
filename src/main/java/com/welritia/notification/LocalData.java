package com.welritia.notification;

import android.content.Context;

/**
 * Local data of the reminder, made on BOOT_COMPLETED before the reminder is set again. The
 * reminder's time is fixed (NotificationScheduler.setReminder) and the app's preferences are
 * already open (PrefData, the Application, runs before any receiver), so it only holds the context.
 */
public class LocalData {

    private final Context context;

    public LocalData(Context context) {
        this.context = context;
    }
}
