/*
 * Represents one numbered brick as a scene2d Image, in one of three kinds chosen by the power
 * code: a plain square, a bomb square, or a ball-store square. Game code lowers or raises the
 * count, or feeds it balls. When the count hits zero, or a store square is full, blast() starts a
 * pooled particle effect and marks the brick dead. draw() then keeps playing that effect until it
 * completes and returns it to the pool. Collision rectangles are refreshed only inside draw(), so
 * callers see the position from the last drawn frame.
 */
package com.welritia.gdx_utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.Random;

public class Enemy extends Image {

	private static final Random random = new Random();
	private static Matrix4 transform = new Matrix4();
	/**
	 * Shared by every Enemy and replaced by each constructor, so all instances measure text with
	 * the most recently created layout.
	 */
	private static GlyphLayout layout;
	/**
	 * Incremented once per construction and mixed into the identity string so two bricks built at
	 * the same spot still differ.
	 */
	private static long idCounter = 0;
	/**
	 * Static, so each constructor overwrites it for all bricks; it depends only on screen height.
	 */
	private static int bombSize = 200;
	
	private int increaseCount = 0;
	private int number;
	private int power;
	private int screenHeight;
	
	private float size;
	private float posX;
	private float posY;		

	private boolean live = true;
	private boolean blasting = false;
	private boolean botBricks = false;
	private boolean increased = false;
	
	private String identity;
	private ParticleEffect blastEffect;
	private ArrayList<Ball> storedBalls = new ArrayList<Ball>();
	/**
	 * Ball numbers that already hit this brick during the current move; move() empties it before
	 * the bricks shift.
	 */
	private final ArrayList<Integer> collideBallNos = new ArrayList<Integer>();
	
	private BitmapFont font;
	private Rectangle bound;
	private Rectangle bombBound;
	
	
	public Enemy(TextureRegion reg, int power, int no, BitmapFont font) {
		super(reg);
		this.number = no;
		this.font = font;
		
		bound = new Rectangle();
		bombBound = new Rectangle();
		screenHeight = Gdx.graphics.getHeight();
		// Integer arithmetic scales the 200 px design size to the screen, e.g. height 1920 gives
		// 1920*200/1280 = 300.
		bombSize = screenHeight * 200 / 1280;
		bound.set(getX(), getY(), getWidth(), getHeight());
		bombBound.set(getX(), getY(), bombSize, bombSize);
		
		layout = new GlyphLayout();
		size = getWidth();
		posX = getX();
		posY = getY();
		setOrigin(size / 2, size / 2);
		this.power = power;
			
		idCounter++;
		
		if (power == GdxHelper.SQUARE) {
			randomizeColor();
			// Concatenates the pieces without separators, e.g. no 5, idCounter 12 and position 0,0
			// give "sqr5120.00.0". Any power code other than the three kinds checked here leaves
			// identity null.
			identity = "sqr" + no + idCounter + posX + posY;
		} else if (power == GdxHelper.BALL_STORE_POWER) {
			identity = "b_store_sqr" + no + idCounter + posX + posY;
		} else if (power == GdxHelper.SQUARE_BOMB_POWER) {
			identity = "sqr_bomb" + no + idCounter + posX + posY;
		}
	}
	
	@Override
	public void sizeChanged() {
		super.sizeChanged();

		size = getWidth();		
		setOrigin(size / 2, size / 2);
	}	

	@Override
	public void act(float delta) {
		super.act(delta);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {

		if (live) {
			super.draw(batch, parentAlpha);
	
			posX = getX();
			posY = getY();
			// The rectangles are updated only while the brick is live and drawn, so a dead brick
			// keeps its last bounds.
			bound.set(posX, posY, size, size);
			// Centres a bombSize square on the brick, e.g. posX 50, size 100 and bombSize 200 give
			// x = 50 + 50 - 100 = 0. bombSize / 2 is integer division.
			bombBound.set(posX + size / 2 - bombSize / 2, posY + size / 2 - bombSize / 2, bombSize, bombSize);
			
			if (powerOf(GdxHelper.SQUARE) || powerOf(GdxHelper.SQUARE_BOMB_POWER)) {
				layout.setText(font, number + "");
				
				float x = posX + size / 2 - layout.width / 2;
				// BitmapFont draws from the top of the glyphs, so adding half the text height
				// centres the text vertically.
				float y = posY + size / 2 + layout.height / 2;
				font.draw(batch, number + "", x, y);
				
			} else { //draw stored ball size and total ball size for store square
				
				// Shows stored balls against capacity, e.g. "3/5".
				String content = storedBalls.size() + "/" + number;
				
				layout.setText(font, content);
				
				float x = posX + size / 2 - layout.width / 2;
				float y = posY + size / 2 + layout.height / 2;
				font.draw(batch, content, x, y);		
			}
		}		
				
		// blastEffect is only assigned in blast(), which also sets this flag, so the effect is
		// never touched before it exists.
		if (blasting) { // to avoid square null pointer
			blastEffect.update(Gdx.graphics.getDeltaTime());
			blastEffect.draw(batch);
			
			// Once finished, the effect is reset and returned to the shared pool so a later blast
			// can reuse it.
			if(blastEffect.isComplete()) {
				blastEffect.reset();
				blasting = false;
				GdxHelper.bricksBlastPool.free((ParticleEffectPool.PooledEffect) blastEffect);
			}
		}
	}
	
	public void move() {
		
		// Bot bricks move up and the other bricks move down, by the shared GdxHelper.space step.
		float value = botBricks ? getY() + GdxHelper.space : getY() - GdxHelper.space;
		// Starts a fresh collision record for the next turn, so a ball can hit this brick again
		// after the move.
		collideBallNos.clear();
		
		MoveToAction moveToAction = new MoveToAction();
		moveToAction.setInterpolation(Interpolation.exp10Out);
		moveToAction.setPosition(getX(), value);
		moveToAction.setDuration(GdxHelper.moveDuration);
		addAction(moveToAction);
	}
	
	public void reduceNo() {
		
		number--;		
		randomizeColor();
		
		// Blasts only when the count lands exactly on zero; calling again at zero takes it
		// negative without a second blast.
		if (number == 0) {
			blast();
		}
	}	
	
	private void blast() {

		GdxHelper.playSound.removeBricks(); // play bricks removed sound
		
		blastEffect = GdxHelper.bricksBlastPool.obtain();

		float high = 15;
		float high_h = 20;

		// scale the emitters of the effect to the screen height
		for(int i = 0; i < 6; i++) {
			float h1 = screenHeight * high / 1280;
			float h2 = screenHeight * high_h / 1280;
			
			blastEffect.getEmitters().get(i).getXScale().setHigh(h1, h2);
			
			float w1 = screenHeight * 2f / 1280;
			float w3 = screenHeight * 15f / 1280;
			
			blastEffect.getEmitters().get(i).getSpawnWidth().setLow(w1, w3);

			float w2 = screenHeight * 5f / 1280;
			float w4 = screenHeight * 20f / 1280;

			blastEffect.getEmitters().get(i).getSpawnWidth().setHigh(w2, w4);

			float velocity = screenHeight * 10f / 1280;
			float velocityHigh = screenHeight * 150f / 1280;
			
			blastEffect.getEmitters().get(i).getVelocity().setHigh(velocity, velocityHigh);
			
			blastEffect.getEmitters().get(i).getVelocity().setLow(velocity);
		}
		
		blastEffect.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2); // place particle at center of block position
		blastEffect.start();
		
		blasting = true;
		// Clearing live stops draw() from painting the square and its number, while the blasting
		// branch keeps drawing the effect.
		live = false;
	}
	
	public void increaseNo() {
		
		if(!increased) {
			number++;
			increaseCount++;

			// After three increments the brick turns yellow and ignores any further increaseNo
			// calls.
			if (increaseCount >= 3) {
				increased = true;
				setIncreasedColor();
			}	
		}
	}

	public void setNo(int no) {
		
		this.number = no;	
		
		// Only sets the live flag from the count; unlike reduceNo, a count of zero here does not
		// start a blast.
		if (this.number >= 1)
			live = true;
		else
			live = false;
		
		randomizeColor();
	}

	public int getNo() {		
		return number;
	}
	
	public boolean isLive() {
		return live;
	}
	
	private void randomizeColor() {
		
		if (GdxHelper.botMode || !powerOf(GdxHelper.SQUARE)) {
			return;
		}		
		
		// Picks a random entry from the shared hex colour list; this applies only to plain squares
		// outside bot mode, because of the return above.
		setColor(Color.valueOf(GdxHelper.colors.get(random.nextInt(GdxHelper.colors.size()))));
	}
	
	public Rectangle getBound() {
		return bound;
	}
	
	public Rectangle getBombBound() {
		return bombBound;
	}
	
	/**
	 * Forcing the count to 1 makes the following reduceNo reach exactly zero, so the brick blasts
	 * whatever its count was.
	 */
	public void firePowerCollide() {
		
		number = 1;
		reduceNo();
	}
	
	public void addCollideBallNo(int no) {
		collideBallNos.add(no);
	}
	
	public boolean hasValue(int no) {
		return collideBallNos.contains(no);
	}
	
	public SquareInfo getDataToSave() {
		SquareInfo info = new SquareInfo();

		// The saved identity is the numeric power code, not the identity string built in the
		// constructor.
		info.identity = power;
		info.number = number;
		info.x = getX();
		info.y = getY();

		return info;
	}
	
	public void setBotBricks(boolean isBotBricks) {
		botBricks = isBotBricks;
		
		if (isBotBricks)
			setColor(Color.valueOf("#02fd2c"));
		else
			setColor(Color.valueOf("#fd0326"));
	}
	
	public void setIncreasedColor() {

		if(increased) {
			setColor(Color.valueOf("#fdff26"));
		}
	}
	
	public boolean powerOf(int power) {
		return (this.power == power);
	}
	
	public String getIdentity() {
		return identity;
	}
	
	public void addStoredBall(Ball ball) {		
		storedBalls.add(ball);
		
		// Fires when the stored count reaches the brick's number, e.g. the fifth ball into a "x/5"
		// square. This uses the same test as isOverFlowBall.
		if (storedBalls.size() == number) { // blast once the square is full
			blast();
		}
	}
	
	public boolean isOverFlowBall() {
		return storedBalls.size() == number;
	}
	
	public ArrayList<Ball> getStoredBallList() {
		return storedBalls;
	}

	public void clearStoredList() {
		storedBalls.clear();
	}
	
	/**
	 * Unlike reduceNo, this plays no blast and changes no colour; it only clears live once the
	 * count is zero or below.
	 */
	public void reduceBombNo() { // reduces number and live state
		
		number--;
		
		if (number <= 0) {
			live = false;
		}
	}
}
