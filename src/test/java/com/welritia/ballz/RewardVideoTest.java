/*
 * Checks the dashboard's reward video button from both sides. The success test taps the button and
 * waits for the video to load, play and close. It then expects five more stars, the button
 * disabled, and a real-time countdown that gives the button back. The failure test cuts the
 * network and then reports a failed load to the dashboard by hand. In both failure cases the
 * dashboard must show its shared alert dialog and leave the star count alone.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welritia.game_utils.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's reward video button. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Test
    public void videoAddsFiveStarsThenButtonWaitsOutItsCountdown() throws InterruptedException {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView stars = dash.findViewById(R.id.tvStarCount);
        TextView label = dash.findViewById(R.id.tvDasVideo);
        // A new sandbox starts at 50 stars, so one finished video should show 55: 50 + 5.
        assertEquals("50", stars.getText().toString());

        Host.tap(dash.findViewById(R.id.btnRewardVideo));
        Host.idle(1000); // loads, shows, completes and closes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(55, PrefData.getStar());
        assertEquals("55", stars.getText().toString());
        // The button stays disabled until the countdown label turns back to its idle text.
        assertFalse(dash.findViewById(R.id.btnRewardVideo).isEnabled());

        // Waiting for the last second, "00:01", and then for "Free Chips" shows that the countdown
        // runs to its end before the button is enabled again.
        assertEquals("00:01", waitFor(label, "00:01"));
        assertEquals("Free Chips", waitFor(label, "Free Chips"));
        assertTrue(dash.findViewById(R.id.btnRewardVideo).isEnabled());
    }

    /** The countdown is a java.util.Timer in real time: waits up to 6 s for the label to read the text. */
    private static String waitFor(TextView label, String text) throws InterruptedException {
        // Polls at most 60 times with 100 ms sleeps, about 6 s. It returns whatever the label
        // reads, so a timeout fails the caller's assertEquals with the actual text.
        for (int i = 0; i < 60 && !label.getText().toString().equals(text); i++) {
            Thread.sleep(100);
            // The short idle between sleeps lets work posted to the main thread run, so the label
            // text can change.
            Host.idle(10);
        }
        return label.getText().toString();
    }

    @Test
    public void offlineOrFailedLoadShowsAnAlert() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tap must raise the connection alert rather than start a load.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.tap(dash.findViewById(R.id.btnRewardVideo));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please check your internet connection and please try again.",
                ((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString());
        Host.tap(alert.findViewById(R.id.btnAlertOk));
        assertFalse(alert.isShowing());

        // Online again, the load fails while the player waits (the SDK calls the dashboard's listener).
        shadowOf(cm).setActiveNetworkInfo(online);
        Host.idle(600);
        // A separate down and up touch presses the button while the network is back.
        Host.touch(dash.findViewById(R.id.btnRewardVideo), MotionEvent.ACTION_DOWN, 1, 1);
        Host.touch(dash.findViewById(R.id.btnRewardVideo), MotionEvent.ACTION_UP, 1, 1);
        // Calls the dashboard's load-failure listener directly, as the ad SDK would, with error
        // code 3.
        dash.onFailtoLoadAds(3);
        // The same alert dialog object is shown again with the load-failure message.
        assertTrue(alert.isShowing());
        assertEquals("Reward Video Fail to Load.\nPlease Try Again.",
                ((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString());
        // The stars still read 50 after a further second, so a load that completes later neither
        // shows nor rewards a video.
        Host.idle(1000); // a late load shows no video
        assertEquals(50, PrefData.getStar());
    }
}
