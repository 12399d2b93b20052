/*
 * Follows one game to its end and through the score layout of ResultActivity on a fixed
 * phone-sized screen. The saved board opens the continue offer once the timers run. Leaving with a
 * Yes confirmation breaks every brick, and after 1.5 s the game finishes, clears the save and
 * starts the result screen with a JSON extra that holds the score. That same intent then builds
 * ResultActivity twice: once to test Share, the star border and Play, and once to test Home and
 * that the particle timer stops after destroy.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.Enemy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultScoreTest {

    /** Score: leaving at game over blasts the board and opens the score layout; Share, Play and Home act. */
    @Test
    public void leavingAtGameOverShowsTheScore() throws Exception {
        GameBoard.save(3, 338, false, 1, 5, 580, 300, 1, 5, 471, 1230);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        GameBoard.awaitTimers();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Leave asks for confirmation first, and the next tap answers Yes.
        Host.tap(offer.findViewById(R.id.clContBtn4));
        Host.tap(((GameAlert) ShadowDialog.getLatestDialog()).btnAlertYes);
        assertFalse(offer.isShowing());
        Host.idle(50);
        // 50 ms after the choice, every brick on the stage is already broken.
        for (Actor a : GdxGameClass.stage.getActors()) {
            if (a instanceof Enemy) assertFalse(((Enemy) a).isLive());
        }
        // The game finishes and starts the result screen only after 1.5 s more.
        Host.idle(1500);
        assertTrue(game.get().isFinishing());
        assertEquals("", PrefData.getGameData());
        Intent result = shadowOf(game.get()).getNextStartedActivity();
        // The score sits at data.score inside the JSON string extra: 3 for this board.
        assertEquals(3, new JSONObject(result.getStringExtra("data")).getJSONObject("data").getInt("score"));
        game.pause().stop().destroy();

        // The intent from the game is reused as it is, so the screen reads the real extras.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llR_Score_Part).getVisibility());
        // The two parts are exclusive: the score part shows and the win/lose part is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.llR_WL_Part).getVisibility());
        assertEquals("3", ((TextView) screen.findViewById(R.id.tvRScore)).getText().toString());

        Host.tap(screen.findViewById(R.id.btnRShare));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.welritia.ballz"));
        // Share starts a chooser around a text ACTION_SEND that carries the app's store id, and
        // the screen stays open.
        assertFalse(screen.isFinishing());

        // The star border opens StoreDialog, which is started as an activity.
        Host.tap(screen.findViewById(R.id.frmRStarBorder));
        assertEquals(StoreDialog.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Host.tap(screen.findViewById(R.id.btnRPlay));
        assertEquals(AndroidLauncher.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Play starts a new game and finishes the result screen.
        assertTrue(screen.isFinishing());

        // A second screen is built from the same intent for Home, because Play finished the first.
        ActivityController<ResultActivity> left = Robolectric.buildActivity(ResultActivity.class, result).setup();
        screen = left.get();
        Host.tap(screen.findViewById(R.id.btnRHome));
        assertTrue(screen.isFinishing());
        // Home only finishes the screen; it starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Once the left screen is destroyed, its particle timer no longer adds bursts.
        left.pause().stop().destroy();
        // The counter is attached only after the destroy and a 300 ms idle, so only bursts added
        // later count; Thread.sleep lets real time pass as well as the looper's clock before the
        // last idle.
        Host.idle(300);
        int[] particles = Host.countAdded(screen.findViewById(R.id.frmAnimHolder));
        Thread.sleep(1100);
        Host.idle(300);
        assertEquals(0, particles[0]);
    }
}
