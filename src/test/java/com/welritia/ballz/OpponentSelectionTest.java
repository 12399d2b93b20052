/*
 * Checks the opponent dialog's close button, the free two-player start, the paid game against the
 * computer, and the too-few-stars and go-home paths. openFromDashboard runs before each test: it
 * clears the two static GdxHelper mode flags, builds a dashboard and taps its bot-mode button.
 * Each test then reads stars from PrefData, the flags, and the dashboard's next started activity
 * through launched.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's bot-mode button opens OpponentSelectionDialog, whose buttons start the games. */
@RunWith(RobolectricTestRunner.class)
public class OpponentSelectionTest {
    private DashboardActivity dashboard;
    private Dialog dialog;

    @Before
    public void openFromDashboard() {
        // Reset because these flags are static and the tests assert on their values, including
        // that go-home leaves botMode false.
        GdxHelper.botMode = false;
        GdxHelper.twoPlayer = false;
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.tap(dashboard.findViewById(R.id.btnBotMode));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OpponentSelectionDialog);
        assertTrue(dialog.isShowing());
    }

    /**
     * Pops the dashboard's next started activity and returns its class name, or null when nothing
     * was started; each call consumes one launch.
     */
    private String launched() {
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void closeKeepsTheChoiceAndFriendStartsTheTwoPlayerGameForFree() {
        // Looked up before closing, so the test can check that the view is still visible
        // afterwards.
        View friend = dialog.findViewById(R.id.clOppFriend);
        Host.tap(dialog.findViewById(R.id.ivOppClose));
        // An extra 400 ms gives any closing animation time to run; the dialog still shows and
        // nothing has been launched.
        Host.idle(400);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, friend.getVisibility());
        assertNull(launched());

        Host.tap(friend);
        assertEquals(AndroidLauncher.class.getName(), launched());
        assertTrue(GdxHelper.botMode);
        assertTrue(GdxHelper.twoPlayer);
        assertFalse(dialog.isShowing());
        // Friend costs nothing: the star count stays at 50.
        assertEquals(50, PrefData.getStar());
    }

    @Test
    public void computerTakesTwoStarsWithTheStarCutThenStartsTheBotGame() {
        // The counter is attached before the tap, so only the particles of the star cut are
        // counted; 20 are expected.
        int[] particles = Host.countAdded(dialog.findViewById(R.id.clOppCenter));
        Host.tap(dialog.findViewById(R.id.clOppComp));
        // 50 - 2 = 48, and the star label already shows the new count before the game starts.
        assertEquals(48, PrefData.getStar());
        assertTrue(((TextView) dialog.findViewById(R.id.tvOppStar1)).getText().toString().contains("48"));
        assertEquals(20, particles[0]);
        // The launch is delayed, so it appears only after 1.5 s of idling.
        Host.idle(1500);
        assertEquals(AndroidLauncher.class.getName(), launched());
        assertTrue(GdxHelper.botMode);
        assertFalse(GdxHelper.twoPlayer);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tooFewStarsShowsTheAlertAndGoHomeCloses() {
        // 1 star is below the 2 that the computer game takes.
        PrefData.setStar(1);
        Host.tap(dialog.findViewById(R.id.clOppComp));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof GameAlert);
        assertTrue(alert.isShowing());
        // Idled longer than the delay of the paid path, so a late launch would be seen here.
        Host.idle(1600);
        assertNull(launched());
        assertEquals(1, PrefData.getStar());
        Host.tap(((GameAlert) alert).btnAlertOk);
        assertFalse(alert.isShowing());

        Host.tap(dialog.findViewById(R.id.clOppGoHome));
        assertFalse(dialog.isShowing());
        assertNull(launched());
        // botMode is still the false set before the test, so go-home chose no mode.
        assertFalse(GdxHelper.botMode);
    }
}
