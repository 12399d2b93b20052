package com.welritia.ballz;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The single-player board on a 720x1280 view (bottom 160, top 1230, row items 107 wide), for the game tests. */
final class GameBoard {
    private GameBoard() {
    }

    /** Saves a game as GdxGameClass saves it; items are (identity, number, x, y) quadruples. */
    static void save(int balls, int ballX, boolean starLife, int... items) throws Exception {
        JSONArray all = new JSONArray();
        for (int i = 0; i < items.length; i += 4) {
            all.put(new JSONObject().put("identity", items[i]).put("number", items[i + 1])
                    .put("x", items[i + 2]).put("y", items[i + 3]));
        }
        PrefData.setGameData(new JSONObject().put("ball", balls).put("ballX", ballX).put("ballY", 160)
                .put("lastStepCount", 5).put("starLife", starLife).put("allData", all).toString());
    }

    static ActivityController<AndroidLauncher> launch() {
        ActivityController<AndroidLauncher> game = Robolectric.buildActivity(AndroidLauncher.class).setup();
        Host.idle(100);
        return game;
    }

    static View view(AndroidLauncher launcher) {
        return ((FrameLayout) launcher.findViewById(R.id.frmPlayHolder)).getChildAt(0);
    }

    /** Drags from the ball straight up and releases: the shot leaves (nearly) vertically. */
    static void shootUp(View game) {
        float x = (int) (GdxGameClass.balls.get(0).getX() + GdxGameClass.balls.get(0).getWidth() / 2);
        drag(game, x, 600, x, 300);
    }

    /** Presses the board at (fromX, fromY), drags to (toX, toY) and lets go, a frame between each: an aimed shot. */
    static void drag(View game, float fromX, float fromY, float toX, float toY) {
        Host.touch(game, MotionEvent.ACTION_DOWN, fromX, fromY);
        Host.idle(16);
        Host.touch(game, MotionEvent.ACTION_MOVE, toX, toY);
        Host.idle(16);
        Host.touch(game, MotionEvent.ACTION_UP, toX, toY);
        Host.idle(16);
    }

    /**
     * Runs frames until every ball is back, then waits out the real-time Timers of the turn's end (ball return 400 ms,
     * game-over report 700 ms) and the board's move.
     */
    static void awaitTurnEnd() throws InterruptedException {
        for (int i = 0; i < 1000 && !GdxHelper.movingList.isEmpty(); i++) {
            Host.idle(16);
        }
        Host.idle(16);
        awaitTimers();
        Host.idle(1600);
    }

    static void awaitTimers() throws InterruptedException {
        Thread.sleep(750);
        Host.idle(16);
    }

    /** Taps the board's pause button (bottom right). */
    static void tapPause(View game) {
        tapAt(game, 650, 1190);
    }

    /** Presses and, a frame later, releases the board at (x, y). */
    static void tapAt(View game, float x, float y) {
        Host.touch(game, MotionEvent.ACTION_DOWN, x, y);
        Host.idle(16);
        Host.touch(game, MotionEvent.ACTION_UP, x, y);
        Host.idle(50);
    }

    static void close(ActivityController<AndroidLauncher> game) {
        game.get().finish();
        game.pause().stop().destroy();
    }
}
