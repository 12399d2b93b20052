/*
 * Covers the start of the app. The splash must hand off to the dashboard and finish, unless a
 * listed patcher package is installed, in which case it stays with an alert. The dashboard must
 * show the stored star count, high score and version, save the device's ANDROID_ID, and schedule
 * the daily reminder about four days out.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.welritia.game_utils.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The splash leads to the dashboard, which shows and stores what it should. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of idle time covers the splash delay.
        Host.idle(5000);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aListedPatcherAppStopsTheStart() {
        // Installing a package with this name lets the splash's installed-app check find it.
        PackageInfo patcher = new PackageInfo();
        patcher.packageName = "com.chelpus.lackypatch";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(patcher);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(5000);
        // When blocked, the splash neither starts the dashboard nor finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString()
                .startsWith("Please remove this app"));
    }

    @Test
    public void dashboardShowsTheStoredCountsAndSchedulesTheReminder() {
        Context app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID is set before the dashboard is built, so the dashboard can read and store
        // it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        PrefData.setStar(1234);
        PrefData.setHighScore(87);
        // The time is taken before the build so it can serve as the lower bound for the alarm
        // check.
        long before = System.currentTimeMillis();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idle(500);

        // 1234 stars are shortened to one decimal place with a K suffix: "1.2K".
        assertEquals("1.2K", ((TextView) dashboard.findViewById(R.id.tvStarCount)).getText().toString());
        assertEquals("87", ((TextView) dashboard.findViewById(R.id.tvBSCount)).getText().toString());
        assertEquals("v 1.0", ((TextView) dashboard.findViewById(R.id.tvDasVersion)).getText().toString());
        assertEquals("a1b2c3d4e5f6", PrefData.getDeviceId_2());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The first trigger must fall after before + 4 days and no later than 2 minutes past that.
        long days4 = 4L * AlarmManager.INTERVAL_DAY;
        assertTrue(alarm.getTriggerAtMs() > before + days4 && alarm.getTriggerAtMs() <= before + days4 + 120_000);
        // Then the alarm repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }
}
