/*
 * Holds the game's global static state and small helpers. This covers atlases, sound, particle
 * pools and ball drawables that must be assigned before use, the power-type codes compared by
 * Enemy.powerOf, and the shared colour list, move step and duration that Enemy reads. It also
 * tracks ball counters and the first-ball positions for the user and opponent sides. The remaining
 * helpers compute a launch velocity, draw random numbers, round decimals, and place or remove four
 * marker images on a Stage, always removing a marker before re-adding it so it sits on the stage
 * once.
 */
package com.welritia.gdx_utils;

import com.welritia.game_utils.PlaySound;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class GdxHelper {
	
	private static Random random = new Random(); 
	
	public static TextureAtlas atlas;
	public static TextureAtlas powerAtlas;
	public static PlaySound playSound;
	public static ParticleEffectPool ballBlastPool;
	public static ParticleEffectPool bricksBlastPool;
	public static TextureRegionDrawable regularBallDrawable;
	public static TextureRegionDrawable fireBallDrawable;
	public static TextureRegionDrawable liveBallDrawable;
	public static TextureRegionDrawable doubleBallDrawable;
	public static Image userStartBall;
	public static Image userStopBall;
	public static Image oppStartBall;
	public static Image oppStopBall;
	
	/**
	 * Touch kinds stored as bytes, distinct from the int power codes below.
	 */
	public static final byte BRICKS_TOUCH = 2;
	public static final byte WALL_TOUCH = 1;
	/**
	 * Power codes stored in Enemy.power and matched with powerOf; Enemy gives distinct behaviour
	 * to SQUARE, BALL_STORE_POWER and SQUARE_BOMB_POWER.
	 */
	public static final int SQUARE = 1;
	public static final int BALL_POWER = 2;
	public static final int STAR_POWER = 3;
	public static final int ROW_POWER = 4;
	public static final int COL_POWER = 5;
	public static final int ANGLE_POWER = 6;
	public static final int LIVE_POWER = 7;
	public static final int DEAD_POWER = 8;
	public static final int FIRE_POWER = 9;
	public static final int DOUBLE_POWER = 10;
	public static final int ROW_COL_POWER = 11;
	public static final int ROW_COL_BRICK_POWER = 12;
	public static final int BOMB_POWER = 13;
	public static final int BOMB_RING_POWER = 14;
	public static final int FIRE_ANGLE_POWER = 15;
	public static final int BALL_STORE_POWER = 16;
	public static final int SQUARE_BOMB_POWER = 17;	
	
	/**
	 * Hex strings parsed by Color.valueOf when Enemy picks a random square colour.
	 */
	public static final ArrayList<String> colors = new ArrayList<String>(Arrays.asList(
			"#ff0000", "#ff008a", "#ffae00",
			"#00ff12", "#bcff6e", "#eaffb1",
			"#f000ff", "#00fcff", "#2bef95",
			"#ffb17d", "#b29476"));
	
	public static final int startToCut = 2;
	
	public static int left, right, top, bottom;
	
	public static float speed;
	
	public static int movedBallCounter = 0;
	public static int userMovedBallCounter = 0;
	public static int oppMovedBallCounter = 0;
	
	public static ArrayList<Ball> movingList = new ArrayList<Ball>();	
	
	public static final Vector2 u_firstBallPosition = new Vector2();
	public static final Vector2 u_tmpFirstBallPosition = new Vector2();
	 
	public static final Vector2 o_firstBallPosition = new Vector2();
	public static final Vector2 o_tmpFirstBallPosition = new Vector2();
	
	public static boolean isFirstDecided = false;
	
	/**
	 * Vertical distance each brick travels per Enemy.move, animated over moveDuration seconds.
	 */
	public static int space = 10;
	public static float moveDuration = 1.5f;
	/**
	 * When true, Enemy.randomizeColor leaves square colours unchanged.
	 */
	public static boolean botMode = false; // move the boolean true for bot mode
	public static boolean twoPlayer = false;
	
	public static float delta = 0;	
	public static long noOfDeltaCount = 0;
	
	public final static int stickMaxSize = 850;

	public static Vector2 calculateVelocity(float VELOCITY, Vector2 first, Vector2 second) {
		float Xt = first.x;
		float Yt = first.y;
		
		float Xc = second.x;
		float Yc = second.y;
		
		logger.e("HELPER", "from = " + first + "     to = " + second);
		
		float vx = Xc - Xt;
		// The y difference is taken against the screen height, so the second point's y is read as
		// measured from the top. The length of that vector normalises the direction.
		float temp = (float)Math.sqrt(Math.pow(vx, 2)+Math.pow(Gdx.graphics.getHeight() - Yc - Yt, 2));
		
		float vy = (Gdx.graphics.getHeight() - Yc - Yt)/temp;
		
		vx /= temp;
		
		// Returns a unit direction scaled by VELOCITY. For example, height 1280, first (0,0),
		// second (300,880) gives vx 300 and dy 400, length 500, so the direction is (0.6,0.8),
		// which becomes (6,8) at VELOCITY 10. Identical mirrored points make the length zero and
		// the float division yields NaN.
		return new Vector2(vx * VELOCITY, vy * VELOCITY);
	}
	
	public static int getRandom(int min,int max) {
		// Both ends are inclusive, e.g. (3,5) gives nextInt(3)+3, one of 3, 4 or 5. If max is
		// below min, the bound is not positive and nextInt throws.
		return random.nextInt((max-min) + 1) + min;
	}
	
	public static float getRandom(float a, float b) {
		// Returns a value from a inclusive up to b exclusive when a < b.
		return a + random.nextFloat() * (b-a);
	}
	
	public static double round(double value, int places) {
	    if (places < 0) {
	    	throw new IllegalArgumentException();
	    }

	    // new BigDecimal(double) keeps the exact binary value, so 2.675 is really 2.67499… and
	    // rounds to 2.67 at two places.
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    
	    return bd.doubleValue();
	}

	public static void showUserStartBall(Stage stage, float x, float y) {

		// Removing first means repeated calls move the one marker instead of stacking it on the
		// stage.
		hideUserStartBall();

		userStartBall.setPosition(x, y);
		stage.addActor(userStartBall);
	}

	public static void hideUserStartBall() {
		//remove if previously added
		userStartBall.remove();
		userStartBall.clearActions();
		// Actor.clear also drops listeners along with actions, so the marker comes back with no
		// handlers attached.
		userStartBall.clear();		
	}
	
	public static void showUserStopBall(Stage stage, float x, float y) {

		hideUserStopBall();

		userStopBall.setPosition(x, y);
		stage.addActor(userStopBall);
	}

	public static void hideUserStopBall() {
		//remove if previously added
		userStopBall.remove();
		userStopBall.clearActions();
		userStopBall.clear();		
	}
	
	public static void showOppStartBall(Stage stage, float x, float y) {

		hideOppStartBall();

		oppStartBall.setPosition(x, y);
		stage.addActor(oppStartBall);
	}

	public static void hideOppStartBall() {
		//remove if previously added
		oppStartBall.remove();
		oppStartBall.clearActions();
		oppStartBall.clear();		
	}
	
	public static void showOppStopBall(Stage stage, float x, float y) {

		hideOppStopBall();

		oppStopBall.setPosition(x, y);
		stage.addActor(oppStopBall);
	}

	public static void hideOppStopBall() {
		//remove if previously added
		oppStopBall.remove();
		oppStopBall.clearActions();
		oppStopBall.clear();		
	}
}
