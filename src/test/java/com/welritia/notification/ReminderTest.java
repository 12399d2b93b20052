/*
 * Checks the daily reminder. A boot broadcast must schedule a repeating RTC_WAKEUP alarm four days
 * and a minute out, on the minute. Firing it must post a notification titled "Ballz" that opens
 * the splash. While a game runs, the alarm's broadcast posts nothing but schedules the alarm
 * again.
 */
package com.welritia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welritia.ballz.DashboardActivity;
import com.welritia.ballz.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void bootSetsAlarmFourDaysOutWhoseBroadcastShowsTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No alarm exists before boot.
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected time is now + 4 days + 1 minute with the seconds set to zero; milliseconds
        // are left as they are.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 4);
        due.add(Calendar.MINUTE, 1);
        due.set(Calendar.SECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The allowed spread is 61 s, which covers the loose milliseconds and a minute boundary
        // passing during the test.
        assertTrue(Math.abs(alarm.triggerAtTime - due.getTimeInMillis()) <= 61000);
        // On the minute means the trigger time mod 60000 ms is below 1 s.
        assertTrue(alarm.triggerAtTime % 60000 < 1000); // on the minute
        assertEquals(0, shadowOf(notifications).size());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is stored under the scheduler's request code.
        Notification shown = shadowOf(notifications).getNotification(NotificationScheduler.DAILY_REMINDER_REQUEST_CODE);
        assertEquals("Ballz", shadowOf(shown).getContentTitle().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void noNotificationWhileAGameRunsButTheAlarmIsSetAgain() throws PendingIntent.CanceledException {
        Robolectric.buildActivity(DashboardActivity.class).setup(); // the game is on and sets the reminder
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm removes the alarm it returns, so the peek that follows finds none.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());

        // Sending the alarm's PendingIntent directly delivers the same broadcast without firing
        // the alarm.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The receiver schedules a new daily alarm even though it posted nothing.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);
    }
}
