package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.Ball;
import com.welritia.gdx_utils.Enemy;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.power.AddBall;
import com.welritia.power.Star;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import renderer.NoGL;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SinglePlayerGameTest {

    /** Local mode with no saved game starts a board; a shot's turn ends with the ball back, the board down one row, saved. */
    @Test
    public void newGameFromDashboardShootsMovesBoardAndPauses() throws Exception {
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = home.get();
        Host.tap(dashboard.findViewById(R.id.btnLocalMode));
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), next.getComponent().getClassName());
        ActivityController<AndroidLauncher> game = Robolectric.buildActivity(AndroidLauncher.class, next).setup();
        Host.idle(1600);
        View view = GameBoard.view(game.get());
        List<Actor> firstRow = new ArrayList<>();
        for (Actor a : GdxGameClass.stage.getActors()) {
            if (a instanceof Enemy || a instanceof AddBall) firstRow.add(a);
        }
        assertTrue(firstRow.size() >= 3);
        assertEquals(1120f, firstRow.get(0).getY(), 0.5f);
        assertEquals(1, new JSONObject(PrefData.getGameData()).getInt("lastStepCount"));

        GameBoard.shootUp(view);
        assertEquals(1, GdxHelper.movingList.size());
        GameBoard.awaitTurnEnd();

        assertEquals(2, new JSONObject(PrefData.getGameData()).getInt("lastStepCount"));
        for (Actor a : firstRow) {
            // Each item of the first row was either used up by the shot or moved down one row.
            if (a.getStage() != null) assertEquals(1010f, a.getY(), 0.5f);
        }
        int newRow = 0;
        for (Actor a : GdxGameClass.stage.getActors()) {
            if ((a instanceof Enemy || a instanceof AddBall) && a.getY() == 1120f) newRow++;
        }
        assertTrue(newRow >= 3);
        assertEquals(GdxHelper.u_tmpFirstBallPosition.x, GdxGameClass.balls.get(0).getX(), 0f);
        assertEquals(160f, GdxGameClass.balls.get(0).getY(), 0f);

        GameBoard.tapPause(view);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PauseDialog);
        GameBoard.close(game);
        assertTrue(NoGL.alive.isEmpty()); // the closed game let go of every GL object it made
        new AddBall(new TextureRegion()).setSize(50, 50); // a pick-up made and sized with no atlas loaded
        home.pause().stop().destroy();
    }

    /** On a screen taller than 16:9 the shot still leaves toward the finger: a drag up and left at 45° launches at 45°. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void aimFollowsTheFingerOnATallScreen() throws Exception {
        GameBoard.save(1, 338, false, 1, 5, 35, 1000);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        View view = GameBoard.view(game.get());
        Ball ball = GdxGameClass.balls.get(0);
        float x = ball.getX() + ball.getWidth() / 2, y = view.getHeight() - (ball.getY() + ball.getHeight() / 2);
        GameBoard.drag(view, x, y - 50, x - 300, y - 300);
        assertEquals(1, GdxHelper.movingList.size());
        assertEquals(Math.PI / 4, ball.getCurrentAngle(), 0.02);
        GameBoard.close(game);
    }

    /** A saved board comes back as saved; one shot collects a ball and a star, fires row and column blasts; effects sound. */
    @Test
    public void savedBoardIsRestoredAndPickUpsAct() throws Exception {
        // The ball and the star, both collected by the shot, lie next to each other in the save.
        GameBoard.save(1, 338, false, 2, -1, 305, 400, 3, -1, 305, 640, 4, 5, 305, 520, 1, 1, 35, 520,
                1, 5, 580, 520, 5, 5, 305, 760, 1, 3, 305, 1000);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        assertEquals(1, GdxGameClass.balls.size());
        Enemy rowLeft = enemyAt(35, 520), rowRight = enemyAt(580, 520), column = enemyAt(305, 1000);
        assertEquals(5, rowRight.getNo());
        assertEquals(3, column.getNo());
        Actor star = actorOf(Star.class);
        assertEquals(640f, star.getY(), 0f);
        playbacks().clear();

        GameBoard.shootUp(GameBoard.view(game.get()));
        GameBoard.awaitTurnEnd();
        assertFalse(rowLeft.isLive());
        assertEquals(3, rowRight.getNo());
        assertFalse(column.isLive());
        assertEquals(51, PrefData.getStar());
        assertEquals(null, star.getStage());
        assertEquals(2, GdxGameClass.balls.size());
        assertEquals(2, PrefData.getHighScore());
        JSONObject save = new JSONObject(PrefData.getGameData());
        assertEquals(2, save.getInt("ball"));
        assertEquals(6, save.getInt("lastStepCount"));
        assertFalse(playbacks().isEmpty());
        GameBoard.close(game);
    }

    /** Fire balls go through bricks, a bomb clears those around it, a skull ends the balls; no effect sounds with sound off. */
    @Test
    public void fireBombAndSkull() throws Exception {
        PrefData.setSound(false);
        GameBoard.save(2, 338, false, 9, 1, 305, 400, 1, 1, 305, 600, 13, 1, 305, 800, 1, 9, 430, 800, 1, 20, 305, 1100);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        Enemy first = enemyAt(305, 600), nearBomb = enemyAt(430, 800), top = enemyAt(305, 1100);
        GameBoard.shootUp(GameBoard.view(game.get()));
        GameBoard.awaitTurnEnd();
        assertFalse(first.isLive());
        assertFalse(nearBomb.isLive());
        assertEquals(16, top.getNo());
        assertTrue(playbacks().isEmpty());
        GameBoard.close(game);

        GameBoard.save(2, 338, false, 8, 1, 305, 500, 1, 5, 305, 900);
        game = GameBoard.launch();
        Enemy above = enemyAt(305, 900);
        GameBoard.shootUp(GameBoard.view(game.get()));
        GameBoard.awaitTurnEnd();
        assertEquals(5, above.getNo());
        assertEquals(2, GdxGameClass.balls.size());
        assertEquals(160f, GdxGameClass.balls.get(1).getY(), 0f);
        GameBoard.close(game);
    }

    /** The drop button, shown after a second of flight, brings the balls down at once and ends the turn. */
    @Test
    public void dropButtonEndsTheTurnEarly() throws Exception {
        GameBoard.save(1, 338, false, 1, 5, 35, 1000);
        ActivityController<AndroidLauncher> game = GameBoard.launch();
        View view = GameBoard.view(game.get());
        GameBoard.shootUp(view);
        Thread.sleep(1100);
        Host.idle(700);
        assertTrue(GdxGameClass.balls.get(0).getY() > 800);
        GameBoard.tapAt(view, 650, 1047);
        Host.idle(550);
        assertEquals(160f, GdxGameClass.balls.get(0).getY(), 0.5f);
        // The ball back at the start resets the turn 100 ms later, on the game's own thread at its next frame.
        for (int i = 0; i < 5000 && GdxGameClass.balls.get(0).getStage() != null; i++) {
            Host.idle(16);
        }
        Thread.sleep(300);
        assertFalse(GdxHelper.movingList.isEmpty());
        Host.idle(16);
        assertTrue(GdxHelper.movingList.isEmpty());
        Host.idle(600);
        GameBoard.awaitTimers();
        assertEquals(6, new JSONObject(PrefData.getGameData()).getInt("lastStepCount"));
        GameBoard.close(game);
    }

    private static Enemy enemyAt(float x, float y) {
        for (Actor a : GdxGameClass.stage.getActors()) {
            if (a instanceof Enemy && a.getX() == x && a.getY() == y) return (Enemy) a;
        }
        throw new AssertionError("no brick at " + x + "," + y);
    }

    private static Actor actorOf(Class<?> type) {
        for (Actor a : GdxGameClass.stage.getActors()) {
            if (type.isInstance(a)) return a;
        }
        return null;
    }

    /** What libGDX's SoundPool has played (Robolectric's ShadowSoundPool records each play). */
    private static List<?> playbacks() {
        SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        return ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");
    }
}
