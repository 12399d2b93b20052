package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.welritia.gdx_utils.Ball;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.power.AddBall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** BotMode in AndroidLauncher, against the computer and between two players on one device. */
@RunWith(RobolectricTestRunner.class)
public class BotModeTest {
    private ActivityController<AndroidLauncher> controller;
    private View game;

    private void start(boolean twoPlayer) {
        GdxHelper.botMode = true;
        GdxHelper.twoPlayer = twoPlayer;
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // From here frames must not jump the clock (animators left running by an earlier test would make them), so
        // that each Host.idle(16) is one game frame and no shot is missed.
        ShadowChoreographer.setPaused(true);
        game = GameBoard.view(controller.get());
    }

    @After
    public void finish() {
        if (!controller.get().isFinishing()) {
            controller.get().finish();
        }
        controller.pause().stop().destroy();
    }

    /** Presses 60 px below (x, y) of the game view, drags to (x, y) and lets go: the side on turn aims there. */
    private void aim(float x, float y) {
        GameBoard.drag(game, x, y + 60, x, y);
    }

    private void aimAtMiddle() {
        aim(game.getWidth() * 0.4f, game.getHeight() * 0.45f);
    }

    /** Runs up to the given frames until a ball flies; tells whose ("user" or "opp"), or null. */
    private String waitForShot(int frames) {
        for (int f = 0; f < frames && GdxHelper.movingList.isEmpty(); f++) {
            Host.idle(16);
        }
        if (GdxHelper.movingList.isEmpty()) {
            return null;
        }
        return BotMode.userBalls.contains(GdxHelper.movingList.get(0)) ? "user" : "opp";
    }

    /** Runs frames until every ball has landed, then lets the real-time ball reset (900 ms) run. */
    private void waitForLanding() throws InterruptedException {
        for (int f = 0; f < 5000 && !GdxHelper.movingList.isEmpty(); f++) {
            Host.idle(16);
        }
        assertTrue(GdxHelper.movingList.isEmpty());
        Thread.sleep(1000);
        Host.idle(16);
    }

    @Test
    public void computerPlaysItsTurnsAloneUntilOneSideLoses() throws Exception {
        start(false);
        List<String> sides = new ArrayList<>();
        Intent result = null;
        boolean pickedUp = false;
        while (result == null && sides.size() < 80) {
            String side = waitForShot(250);
            if (side == null) {
                result = shadowOf(controller.get()).getNextStartedActivity();
                if (result != null) {
                    break;
                }
                if (!pickedUp) {
                    // The player's first row lies on the middle line with one extra-ball pick-up in it; the
                    // computer's rows lie above it.
                    Actor add = null;
                    for (Actor actor : BotMode.stage.getActors()) {
                        if (actor instanceof AddBall && (add == null || actor.getY() < add.getY())) {
                            add = actor;
                        }
                    }
                    aim(add.getX() + add.getWidth() / 2, game.getHeight() - add.getY() - add.getHeight() / 2);
                } else {
                    aimAtMiddle();
                }
                side = waitForShot(30);
                assertEquals("user", side);
            }
            if (!sides.isEmpty()) {
                assertNotEquals("turns alternate: " + sides, sides.get(sides.size() - 1), side);
            }
            sides.add(side);
            waitForLanding();
            if (side.equals("user") && !pickedUp) {
                assertTrue(BotMode.userBalls.size() >= 4); // its balls may pick up the computer's one too
                pickedUp = true;
            }
        }
        assertNotNull(result);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        JSONObject sent = new JSONObject(result.getStringExtra("data"));
        assertEquals("gameOver", sent.getString("en"));
        assertTrue(sent.getJSONObject("data").getBoolean("botmode"));
        // The side that has just played and still has a brick on its line loses.
        assertEquals(sides.get(sides.size() - 1).equals("opp"), sent.getJSONObject("data").getBoolean("winner"));
        assertTrue(sides.contains("opp"));

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        int title = shadowOf(screen.findViewById(R.id.ivRPart1Title1).getBackground()).getCreatedFromResId();
        assertEquals(sent.getJSONObject("data").getBoolean("winner") ? R.drawable.you_won : R.drawable.lost, title);
    }

    @Test
    public void twoPlayersShootInTurnsByTouchAndPauseHoldsTheBalls() throws Exception {
        start(true);
        String last = null;
        for (int turn = 0; turn < 2; turn++) {
            assertNull(waitForShot(250)); // nobody shoots alone
            GameBoard.tapAt(game, game.getWidth() * 0.4f, game.getHeight() * 0.45f);
            assertNull(waitForShot(30)); // nor on a tap that aimed nothing
            aimAtMiddle();
            String side = waitForShot(30);
            assertNotNull(side);
            assertNotEquals(last, side);
            last = side;
            if (turn == 0) {
                Host.idle(32);
                Ball ball = GdxHelper.movingList.get(0);
                Host.touch(game, MotionEvent.ACTION_DOWN, game.getWidth() / 2f, game.getHeight() - 5);
                Host.touch(game, MotionEvent.ACTION_UP, game.getWidth() / 2f, game.getHeight() - 5);
                Host.idle(32);
                Dialog pause = ShadowDialog.getLatestDialog();
                assertTrue(pause instanceof PauseDialog);
                float y = ball.getY();
                Host.idle(500);
                assertEquals(y, ball.getY(), 0f);
                Host.tap(pause.findViewById(R.id.tvPauseContinue));
                assertFalse(pause.isShowing());
                assertNotEquals(y, ball.getY(), 0f);
            }
            waitForLanding();
        }
    }
}
