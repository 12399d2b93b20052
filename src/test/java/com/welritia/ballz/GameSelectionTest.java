/*
 * Drives the dashboard's local-mode button through the game selection dialog on a fixed
 * phone-sized screen, and checks what each of the dialog's buttons does to stars, the saved game
 * and the next started activity. A test first stores a board with GameBoard.save and then calls
 * openSelection, which builds the dashboard once per test and reuses it for later openings. Every
 * tap goes through Host.tap, which idles the main looper before and after, so timers and tap locks
 * run between steps. The dashboard controller is kept in a field so leaveDashboard can end its
 * lifecycle after each test.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.PrefData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameSelectionTest {
    private ActivityController<DashboardActivity> home;
    /**
     * Set on the first openSelection call of a test and reused afterwards, so shadowOf(dashboard)
     * sees every activity the test starts.
     */
    private DashboardActivity dashboard;

    /** The dashboard is left without finish() (that ends the process); pausing it stops its timers. */
    @After
    public void leaveDashboard() {
        // The null check keeps @After from throwing for a test that never built the dashboard.
        if (home != null) home.pause().stop().destroy();
    }

    /** A saved game on the local-mode button opens the selection; Resume (the first is free) plays the saved board. */
    @Test
    public void resumeFromDashboardPlaysTheSavedGame() throws Exception {
        // Stored before the selection opens, so the dialog has a saved game to resume.
        GameBoard.save(4, 338, false, 1, 7, 305, 900);
        Dialog selection = openSelection();
        Host.tap(selection.findViewById(R.id.tvModeResume));
        assertFalse(selection.isShowing());
        // The count is unchanged from the 50 the tests start with, because this first Resume is
        // free.
        assertEquals(50, PrefData.getStar());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // Starts the game from the exact intent the dashboard fired, so any extras it carries
        // reach AndroidLauncher; the 100 ms idle lets the game's frames load the board.
        ActivityController<AndroidLauncher> game = Robolectric.buildActivity(AndroidLauncher.class, next).setup();
        Host.idle(100);
        // Four balls on the board show that the saved state was loaded rather than a fresh game.
        assertEquals(4, GdxGameClass.balls.size());
        GameBoard.close(game);
    }

    /** Resume needs 10 stars: the first is free, later ones cost 10, too few shows the alert and starts nothing. */
    @Test
    public void resumeCostsStarsAfterTheFirst() throws Exception {
        GameBoard.save(4, 338, false, 1, 7, 305, 900);
        Host.tap(openSelection().findViewById(R.id.tvModeResume));
        assertEquals(50, PrefData.getStar());
        assertTrue(PrefData.getisResumeFtime());
        // Drains the first launch, so the next getNextStartedActivity call sees only the second
        // Resume's launch.
        shadowOf(dashboard).getNextStartedActivity();

        Host.tap(openSelection().findViewById(R.id.tvModeResume));
        // The second Resume is paid: 50 - 10 = 40, and the game is still started.
        assertEquals(40, PrefData.getStar());
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // 9 is one below the 10 that Resume needs, so this Resume must refuse and leave the count
        // at 9.
        PrefData.setStar(9);
        Host.tap(openSelection().findViewById(R.id.tvModeResume));
        assertEquals(9, PrefData.getStar());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof GameAlert && alert.isShowing());
        assertEquals("You haven't sufficient star to continue the game.",
                ((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString());
        // OK only dismisses the alert; nothing is started afterwards.
        Host.tap(((GameAlert) alert).btnAlertOk);
        assertFalse(alert.isShowing());
    }

    /** New Game clears the save and starts the game; Home shows the interstitial (message 14) and stays. */
    @Test
    public void newGameClearsTheSaveAndHomeShowsTheInterstitial() throws Exception {
        GameBoard.save(4, 338, false, 1, 7, 305, 900);
        Host.tap(openSelection().findViewById(R.id.tvModeNewGame));
        // New Game empties the saved data string before it starts the game.
        assertEquals("", PrefData.getGameData());
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Saved again because New Game cleared it; the last assertion then shows that Home leaves
        // this save in place.
        GameBoard.save(4, 338, false, 1, 7, 305, 900);
        Dialog selection = openSelection();
        // The interstitial is loaded before Home, and isLoaded turns false after the tap, which is
        // how the test sees that Home showed it.
        assertTrue(CommonClass.getInst(dashboard).adsClass.mInterstitialAd.isLoaded());
        Host.tap(selection.findViewById(R.id.tvModeHome));
        assertFalse(selection.isShowing());
        assertFalse(CommonClass.getInst(dashboard).adsClass.mInterstitialAd.isLoaded());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(PrefData.getGameData().length() > 0);
    }

    /**
     * Builds and sets up the dashboard only on the first call of a test, taps the local-mode
     * button on every call, and returns the newest dialog after checking that it is a showing
     * GameSelectionDialog.
     */
    private Dialog openSelection() {
        if (dashboard == null) {
            home = Robolectric.buildActivity(DashboardActivity.class).setup();
            dashboard = home.get();
        }
        Host.tap(dashboard.findViewById(R.id.btnLocalMode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameSelectionDialog && dialog.isShowing());
        return dialog;
    }
}
