/*
 * Handles broadcasts for the reminder. On a boot-completed action it creates LocalData and re-arms
 * the alarm through NotificationScheduler.setReminder. Otherwise, including when the alarm itself
 * fires, it asks NotificationScheduler to show a notification that opens SplashActivity.
 */
package com.welritia.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welritia.ballz.SplashActivity;
import com.welritia.gdx_utils.logger;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        logger.e("NotificationReceiver", "broadcast receiver get some message................!");
        if (intent.getAction() != null && context != null
                && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            // set our repeating alarm
            Log.d("NotificationReceiver", "onReceive: BOOT_COMPLETED");
            new LocalData(context);
            NotificationScheduler.setReminder(context);
            // Returning here means a boot broadcast only re-arms the alarm and shows no
            // notification.
            return;
        }
        Log.d("NotificationReceiver", "onReceive: ");
        NotificationScheduler.showNotification(context, SplashActivity.class, "Ballz", "Let's play and share awesome game with friend.");
    }
}
