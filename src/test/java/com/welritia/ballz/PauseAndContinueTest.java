/*
 * Plays real games in AndroidLauncher on a fixed phone-sized screen to check the pause dialog and
 * the continue offer shown at game over. Most tests store a board with GameBoard.save, launch the
 * game, shoot with GameBoard.shootUp, and let time pass with Host.idle or GameBoard.awaitTurnEnd.
 * State is read from the static GdxGameClass.balls and stage, from GdxHelper.movingList and from
 * the JSON saved in PrefData. A test whose game is still open at the end closes it with
 * GameBoard.close; the others run the controller's pause, stop and destroy.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.Ball;
import com.welritia.gdx_utils.Enemy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PauseAndContinueTest {

    /** The pause button pauses the flying ball; the toggles store and show their state; Continue resumes. */
    @Test
    public void pauseButtonPausesTogglesAndContinues() throws Exception {
        GameBoard.save(1, 338, false, 1, 9, 305, 1100);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        View view = GameBoard.view(game.get());
        GameBoard.shootUp(view);
        // 160 ms, about ten frames at 16 ms each, gets the ball flying before the pause.
        Host.idle(160);
        GameBoard.tapPause(view);
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());
        Ball ball = GdxGameClass.balls.get(0);
        float y = ball.getY();
        Host.idle(300);
        // The height must match exactly, with a delta of 0, after 300 ms, so no frame moved the
        // ball while the game was paused.
        assertEquals(y, ball.getY(), 0f);

        View sound = pause.findViewById(R.id.tvPauseSound);
        View music = pause.findViewById(R.id.tvPauseMusic);
        Host.tap(sound);
        assertFalse(PrefData.getSound());
        // The background is compared by the drawable resource it was created from, which the
        // shadow records.
        assertEquals(R.drawable.btn_sound_off_1, shadowOf(sound.getBackground()).getCreatedFromResId());
        Host.tap(music);
        assertFalse(PrefData.getBackgroundMusic());
        assertEquals(R.drawable.btn_music_off, shadowOf(music.getBackground()).getCreatedFromResId());
        // A second tap turns the music back on, which shows that the toggle works both ways and
        // updates its icon each time.
        Host.tap(music);
        assertTrue(PrefData.getBackgroundMusic());
        assertEquals(R.drawable.btn_music_on, shadowOf(music.getBackground()).getCreatedFromResId());

        Host.tap(pause.findViewById(R.id.tvPauseContinue));
        assertFalse(pause.isShowing());
        Host.idle(100);
        // After Continue, 100 ms of frames must move the ball away from its recorded height.
        assertNotEquals(y, ball.getY(), 0f);
        GameBoard.close(game);
    }

    /** Back opens the pause dialog too; Back on it continues; Home leaves the game. */
    @Test
    public void backPausesAndHomeLeaves() throws Exception {
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        game.get().onBackPressed();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof PauseDialog && pause.isShowing());
        // Back on the dialog itself closes it; the 50 ms idle lets the dismissal run.
        pause.onBackPressed();
        Host.idle(50);
        assertFalse(pause.isShowing());
        GameBoard.shootUp(GameBoard.view(game.get()));
        // One entry in movingList shows that the game accepts a shot again after the dialog
        // closed.
        assertEquals(1, com.welritia.gdx_utils.GdxHelper.movingList.size());

        game.get().onBackPressed();
        pause = ShadowDialog.getLatestDialog();
        Host.tap(pause.findViewById(R.id.tvPauseHome));
        assertFalse(pause.isShowing());
        assertTrue(game.get().isFinishing());
        // The controller still runs the remaining lifecycle steps to tear down the finishing
        // activity.
        game.pause().stop().destroy();
    }

    /**
     * A brick at the bottom opens the continue offer; 2 stars break the bricks near the bottom and play goes on;
     * the next game over is final and opens the result.
     */
    @Test
    public void continueForTwoStarsThenNextGameOverIsFinal() throws Exception {
        GameBoard.save(1, 338, false, 1, 5, 580, 300, 1, 5, 471, 420, 1, 9, 305, 1000);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        View view = GameBoard.view(game.get());
        GameBoard.shootUp(view);
        // Runs until the shot's turn ends and a brick reaches the bottom, which opens the offer.
        GameBoard.awaitTurnEnd();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ContinueDialog && offer.isShowing());
        // The label shows the stars held before paying, 50.
        assertEquals("You have 50", ((TextView) offer.findViewById(R.id.tvContStar1)).getText().toString());
        // Both bricks are found by their exact x positions, so their state can be checked after
        // the cut.
        Enemy low = enemyAt(580), next = enemyAt(471);

        // The paid option takes the stars at the tap, 50 - 2 = 48, while the breaking and the
        // dismissal play out over the next 1.5 s.
        Host.tap(offer.findViewById(R.id.clContBtn2));
        assertEquals(48, PrefData.getStar());
        Host.idle(1500);
        assertFalse(offer.isShowing());
        assertFalse(low.isLive());
        // Only the lower brick is broken; the brick at 471 survives.
        assertTrue(next.isLive());
        // The save records that the star life was used, which makes the next game over final.
        assertTrue(new JSONObject(PrefData.getGameData()).getBoolean("starLife"));

        GameBoard.shootUp(view);
        assertEquals(1, com.welritia.gdx_utils.GdxHelper.movingList.size());
        GameBoard.awaitTurnEnd();
        // The latest dialog is still the same offer, so no new offer appeared; instead the save is
        // cleared and the result screen is started.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertFalse(offer.isShowing());
        assertEquals("", PrefData.getGameData());
        assertEquals(ResultActivity.class.getName(),
                shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        game.pause().stop().destroy();
    }

    /** Too few stars shows the alert; Leave asks first (No stays); Restart starts a new board. */
    @Test
    public void continueDialogTooFewStarsLeaveNoAndRestart() throws Exception {
        GameBoard.save(3, 338, false, 1, 5, 580, 300, 1, 5, 471, 1230);
        // 1 star is below the 2 that continuing costs, so paying must fail.
        PrefData.setStar(1);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        // Only the game's timers are run, with no shot, before the offer is checked.
        GameBoard.awaitTimers();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ContinueDialog && offer.isShowing());

        Host.tap(offer.findViewById(R.id.clContBtn2));
        GameAlert alert = (GameAlert) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(View.VISIBLE, alert.btnAlertOk.getVisibility());
        assertEquals(1, PrefData.getStar());
        Host.tap(alert.btnAlertOk);
        assertFalse(alert.isShowing());
        // Dismissing the alert leaves the offer open, so the player can choose again.
        assertTrue(offer.isShowing());

        Host.tap(offer.findViewById(R.id.clContBtn4));
        alert = (GameAlert) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to leave this game?",
                ((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString());
        // No on the leave question closes only the question and keeps the offer.
        Host.tap(alert.btnAlertNo);
        assertFalse(alert.isShowing());
        assertTrue(offer.isShowing());

        Host.tap(offer.findViewById(R.id.clContBtn3));
        assertFalse(offer.isShowing());
        JSONObject save = new JSONObject(PrefData.getGameData());
        assertEquals(1, save.getInt("lastStepCount"));
        assertEquals(1, save.getInt("ball"));
        // Restart gives a fresh board: the save starts over at step 1 with one ball, and one ball
        // is on the stage.
        assertEquals(1, GdxGameClass.balls.size());
        GameBoard.shootUp(GameBoard.view(game.get()));
        assertEquals(1, com.welritia.gdx_utils.GdxHelper.movingList.size());
        // Nothing is started, so the restart stays inside the game activity.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        GameBoard.close(game);
    }

    /**
     * Scans the stage's actors for a brick whose x equals the given value exactly; it throws
     * AssertionError, so a missing brick fails the test and names its x.
     */
    private static Enemy enemyAt(float x) {
        for (Actor a : GdxGameClass.stage.getActors()) {
            if (a instanceof Enemy && a.getX() == x) return (Enemy) a;
        }
        throw new AssertionError("no brick at x " + x);
    }
}
