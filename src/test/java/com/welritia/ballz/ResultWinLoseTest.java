/*
 * Builds ResultActivity straight from a hand-written intent for a bot-mode game over and checks
 * the win/lose layout: which title image shows, whether the better-luck image shows, and what Play
 * costs. open sets the static GdxHelper mode flags before building the screen; the screen tells
 * the one-player case from the two-player case by these flags and reads the winner from the JSON
 * extra. Playing the computer again costs 2 stars and is refused with an alert at 1 star, while a
 * two-player rematch costs nothing.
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

import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Win and lose: ResultActivity as AndroidLauncher opens it after a BotMode game over (the result of a real
 * game is followed in BotModeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultWinLoseTest {
    /**
     * The JSON has the same shape as the game's extra: data holds score, botmode and winner, and
     * en names the event.
     */
    private ResultActivity open(boolean twoPlayer, boolean winner) {
        GdxHelper.botMode = true;
        GdxHelper.twoPlayer = twoPlayer;
        // The win layout's endless rotation would otherwise keep the self-advancing frame clock going for ever.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent().putExtra("data",
                "{\"data\":{\"score\":7,\"botmode\":true,\"winner\":" + winner + "},\"en\":\"gameOver\"}");
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * Returns the drawable resource that the title view's background was created from, so tests
     * can compare it with R.drawable ids.
     */
    private static int title(ResultActivity screen) {
        return shadowOf(screen.findViewById(R.id.ivRPart1Title1).getBackground()).getCreatedFromResId();
    }

    /**
     * Pops the screen's next started activity and returns its class name, or null when none was
     * started.
     */
    private static String launched(ResultActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void lostAgainstTheComputerPlaysAgainForTwoStars() {
        PrefData.setWinGamecnt(3);
        ResultActivity screen = open(false, false);
        assertEquals(R.drawable.lost, title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivRPart1BetterLuck).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llR_Score_Part).getVisibility());
        // A loss resets the stored win count, set to 3 here, to 0 when the screen opens.
        assertEquals(0, PrefData.getWinGamecnt());

        Host.tap(screen.findViewById(R.id.btnRPlay));
        // The stars are taken at the tap, 50 - 2 = 48; the game starts only after the 1 s idle.
        assertEquals(48, PrefData.getStar());
        Host.idle(1000);
        assertEquals(AndroidLauncher.class.getName(), launched(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wonAgainstTheComputerWithTooFewStarsShowsTheAlertThenGoesHome() {
        // 1 star is below the 2 that playing the computer again costs.
        PrefData.setStar(1);
        ResultActivity screen = open(false, true);
        assertEquals(R.drawable.you_won, title(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.ivRPart1BetterLuck).getVisibility());

        Host.tap(screen.findViewById(R.id.btnRPlay));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof GameAlert);
        assertTrue(alert.isShowing());
        // Idled as long as the paid path's delay, so a late launch would be seen here.
        Host.idle(1000);
        assertNull(launched(screen));
        assertEquals(1, PrefData.getStar());
        Host.tap(((GameAlert) alert).btnAlertOk);
        assertFalse(alert.isShowing());

        Host.tap(screen.findViewById(R.id.btnRHome));
        assertTrue(screen.isFinishing());
        assertNull(launched(screen));
    }

    @Test
    public void twoPlayerGameNamesTheWinnerAndPlaysAgainForFree() {
        // With twoPlayer set, a winner of true names player 1 and false names player 2.
        assertEquals(R.drawable.player1_won, title(open(true, true)));
        ResultActivity screen = open(true, false);
        assertEquals(R.drawable.player2_won, title(screen));

        Host.tap(screen.findViewById(R.id.btnRPlay));
        assertEquals(AndroidLauncher.class.getName(), launched(screen));
        // The star count stays at 50, and the rematch starts at once with no idle.
        assertEquals(50, PrefData.getStar());
    }
}
