/*
 * Checks where the dashboard's rate and feedback buttons send the user, and when the rate dialog
 * appears by itself: after two wins, after the second game left by Home, and two days after
 * install. The rate address opens as a store link when some app answers it and as a web page
 * otherwise. answer registers a fake app for one address with the shadow package manager, and
 * checkActivities(true) makes starting an intent that no registered app answers fail, so the
 * registrations decide which path runs. The win, game-open and install values live in PrefData and
 * are set before the dashboard starts or resumes, when it checks them.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The rate and feedback buttons and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class RateAndFeedbackTest {
    /**
     * The store and web forms of the rate address; started intents' data strings are compared with
     * them.
     */
    private static final String MARKET = "market://details?id=com.welritia.ballz";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.welritia.ballz";

    @Test
    public void rateOpensStoreOrWebPageAndFeedbackOpensMail() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.tap(dash.findViewById(R.id.btnDasFeed));
        Intent mail = shadowOf(dash).getNextStartedActivity();
        // Feedback uses SENDTO with a mailto data address, which only mail apps answer.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        shadowOf(dash.getApplication()).checkActivities(true);
        answer(dash, WEB, "browser");
        Host.tap(dash.findViewById(R.id.btnRateUs)); // no store app
        // With only the web address answered, the store intent fails and the button falls back to
        // the web page.
        assertEquals(WEB, shadowOf(dash).getNextStartedActivity().getDataString());
        answer(dash, MARKET, "store");
        // Once a store app answers as well, the same button opens the store address.
        Host.tap(dash.findViewById(R.id.btnRateUs));
        assertEquals(MARKET, shadowOf(dash).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogAfterTwoWinsRateNowOpensStore() {
        // Two wins are enough for the dashboard to show the dialog when it starts.
        PrefData.setWinGamecnt(2);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Dialog rate = rateDialog();
        // The win count is reset to 0 when the dialog shows.
        assertEquals(0, PrefData.getWinGamecnt());
        // performClick skips Host.tap's touch and idling; Rate now saves the rated flag and opens
        // the store address at once.
        rate.findViewById(R.id.btnAlertYes).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PrefData.get_is_rate());
        assertEquals(MARKET, shadowOf(dash).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogRateNowWithoutStoreAppOpensWebPage() {
        PrefData.setWinGamecnt(2);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dash.getApplication()).checkActivities(true);
        // Only the web page is answered here, so Rate now falls back to it, just as the button
        // does.
        answer(dash, WEB, "browser");
        Dialog rate = rateDialog();
        rate.findViewById(R.id.btnAlertYes).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PrefData.get_is_rate());
        assertEquals(WEB, shadowOf(dash).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogAfterHomeFromSecondGameCancelOpensMailChooser() {
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        CommonClass.is_rate = true; // home from a game, but only one game opened
        PrefData.setGameopencnt(1);
        dash.pause().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // With only one game opened, the resume shows nothing but still clears the flag.
        assertFalse(CommonClass.is_rate);

        CommonClass.is_rate = true;
        PrefData.setGameopencnt(2);
        // At two opened games the same resume shows the dialog and resets the count to 0.
        dash.pause().resume();
        Dialog rate = rateDialog();
        assertEquals(0, PrefData.getGameopencnt());
        // The No button sends feedback instead, through a chooser that wraps an ACTION_SEND mail
        // intent.
        rate.findViewById(R.id.btnAlertNo).performClick();
        assertFalse(rate.isShowing());
        Intent chooser = shadowOf(dash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rateDialogTwoDaysAfterInstall() {
        Calendar installed = Calendar.getInstance();
        installed.add(Calendar.DATE, -2);
        PrefData.setFtime(true);
        // The install date is stored in Date.toString form two days back, with the first-time flag
        // set, so the dashboard's start counts the days since install.
        PrefData.setInsData(installed.getTime().toString());
        Robolectric.buildActivity(DashboardActivity.class).setup();
        rateDialog();
        assertNotEquals(installed.getTime().toString(), PrefData.getInsData()); // counts again from today

        installed.add(Calendar.DATE, 1);
        PrefData.setInsData(installed.getTime().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Only one day back, a second dashboard shows no new dialog, which the unchanged count of
        // shown dialogs proves.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // The day count runs on across a change of year.
        assertEquals(2, DashboardActivity.getDateDiff(new java.util.GregorianCalendar(2025, Calendar.DECEMBER, 31),
                new java.util.GregorianCalendar(2026, Calendar.JANUARY, 2), Calendar.DAY_OF_YEAR));
    }

    /**
     * Returns the newest dialog after checking that it shows and is titled Rate us; the dialog
     * uses the same view ids as the alert layout.
     */
    private static Dialog rateDialog() {
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.tvAlertTitle)).getText().toString());
        return rate;
    }

    /** Installs an app that answers ACTION_VIEW on the address. */
    private static void answer(DashboardActivity dash, String address, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Main";
        // Registered for exactly this ACTION_VIEW intent, so only this address resolves; the
        // package and activity names give it a named target.
        shadowOf(dash.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), info);
    }
}
