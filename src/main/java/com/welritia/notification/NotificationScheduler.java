/*
 * Schedules and shows the reminder notification. setReminder first calls cancelReminder, which
 * disables NotificationReceiver and cancels its alarm PendingIntent. It then re-enables the
 * receiver and arms an inexact daily repeating RTC_WAKEUP alarm whose first fire is four days and
 * one minute ahead. When the alarm fires, NotificationReceiver calls showNotification. That call
 * either re-arms the reminder while DashboardActivity.isGameStarted is set, or posts a
 * notification. The alarm PendingIntent and the notification id share DAILY_REMINDER_REQUEST_CODE,
 * so a repeated call replaces the earlier alarm or notification rather than adding a second one.
 */
package com.welritia.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.welritia.ballz.DashboardActivity;
import com.welritia.ballz.R;
import com.welritia.gdx_utils.logger;

import java.util.Calendar;

/**
 * This is main class where we set daily reminder using alarmManager and show notification during broadcasting.
 */

public class NotificationScheduler {

    /**
     * Request code for both PendingIntents and the id passed to notify. cancelReminder must build
     * a PendingIntent with this same code and receiver intent to match the armed alarm.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    public static final String TAG = "NotificationScheduler";

    public static void setReminder(Context context) {

        Calendar calendar = Calendar.getInstance();

        // First trigger is now plus 4 days plus 1 minute with seconds zeroed. For example, a call
        // at 10:15:42 on day 1 first fires near 10:16:00 on day 5, then roughly every INTERVAL_DAY
        // after.
        calendar.add(Calendar.DATE, 4);

        calendar.add(Calendar.MINUTE, 1);


        calendar.set(Calendar.SECOND, 0);

        // cancel already scheduled reminders
        cancelReminder(context, NotificationReceiver.class);

        logger.e(TAG, "setReminder called.............! " + calendar.toString());


        // Re-enabling must come after cancelReminder, which has just disabled this same component;
        // a disabled receiver would not get the alarm broadcast.
        ComponentName receiver = new ComponentName(context, NotificationReceiver.class);

        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // With the same request code and target component, FLAG_UPDATE_CURRENT reuses any matching
        // PendingIntent, so the alarm set below replaces an earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast

                (context, DAILY_REMINDER_REQUEST_CODE, new Intent(context,
                        NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // handel for AlarmManager
        AlarmManager
                alarmManager = (AlarmManager)

                context.getSystemService(Context.ALARM_SERVICE);

        // set repeat every one day
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);

    }

    /**
     * This is method which cancel the notification alarm.
     *
     * @param context
     * @param cls
     */

    public static void cancelReminder(Context context, Class<?> cls) {
// Disable a receiver
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // The intent and request code must equal those in setReminder for getBroadcast to return
        // the PendingIntent that the armed alarm holds.
        Intent intent1 = new Intent(context, cls);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                DAILY_REMINDER_REQUEST_CODE, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am =

                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);

        // Besides removing the alarm, the PendingIntent itself is cancelled so it cannot be sent
        // later.
        pendingIntent.cancel();

    }

    public static void showNotification(Context context,
                                        Class<?> cls, String title, String content) {

        // While a game is running no notification is posted. setReminder instead pushes the next
        // first trigger another four days out.
        if (DashboardActivity.isGameStarted) {
            setReminder(context);
            logger.e(TAG, "Notification ignored because game is On...........!");
            return;
        }
        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent notificationIntent = new Intent(context, cls);
        // CLEAR_TOP together with the parent stack from TaskStackBuilder gives the opened activity
        // its declared parents as a back stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        DAILY_REMINDER_REQUEST_CODE,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(context);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // From Lollipop on, the small icon uses a separate silhouette mipmap; older versions reuse
        // the launcher icon.
        int smallIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.mipmap.ic_shilhoutte : R.mipmap.ic_launcher;
        mNotifyBuilder.setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setContentTitle(title).setContentText(content)
                .setSound(soundUri)
                .setContentIntent(resultPendingIntent);

        // Creates the notification
        Notification notification = mNotifyBuilder.build();

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means a new reminder replaces any still-visible one, and setAutoCancel
        // removes it once tapped.
        mNotificationManager.notify(DAILY_REMINDER_REQUEST_CODE, notification);
    }

}
