/*
 * A pulsing star actor. Its constructor starts a self-repeating scale loop, each draw recentres a
 * square hit box read through getBound, and nothing is drawn once live is false. move slides it
 * one GdxHelper.space, up when botBricks is set, and getDataToSave stores it as STAR_POWER with no
 * count.
 */
package com.welritia.power;

import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.SquareInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Star extends Image {

	private boolean live = true;

	private boolean botBricks = false;

	/**
	 * Each pulse sequence ends by running this, which queues the next pulse.
	 */
	private Runnable actionRunnable = new Runnable() {
		@Override
		public void run() {
			pulse();
		}
	};
	private Rectangle bound = new Rectangle();
	private float posY;
	/**
	 * 50 at 1280 px height with integer division; a 1920 px screen gives 75.
	 */
	private float size = Gdx.graphics.getHeight() * 50 / 1280;
	private float width = getWidth();

	public Star(TextureRegion texture) {
		super(texture);

		setOrigin(width / 2, width / 2);

		pulse();
	}

	private void pulse() {
		addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .9f), Actions.scaleTo(.95f, .95f, .9f),
				Actions.run(actionRunnable)));
	}

	@Override
	public void act(float delta) {
		// Defers to Image, which advances actions, so the pulse loop progresses here.
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		if (!live)
			return;

		super.draw(batch, parentAlpha);

		// Centres the box using width for both offsets.
		float posX = getX() + (width / 2) - (size / 2);
		posY = getY() + (width / 2) - (size / 2);
		bound.set(posX, posY, size, size);

	}

	@Override
	public void sizeChanged() {
		super.sizeChanged();

		width = getWidth();
		// Recentres the origin so the pulse scales about the new centre.
		setOrigin(width / 2, width / 2);
	}

	public void move() {

		float desY = 0;

		// Bot mode moves the star upward by one row spacing; otherwise it moves down.
		if (botBricks)
			desY = getY() + GdxHelper.space;
		else
			desY = getY() - GdxHelper.space;

		MoveToAction moveBlock = new MoveToAction();
		moveBlock.setInterpolation(Interpolation.exp10Out);
		moveBlock.setPosition(this.getX(), desY);
		moveBlock.setDuration(GdxHelper.moveDuration);
		this.addAction(moveBlock);
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public Rectangle getBound() {

		return bound;
	}

	public SquareInfo getDataToSave() {

		SquareInfo data = new SquareInfo();
		// identity STAR_POWER marks a star in saved data. number -1 because it carries no count.
		data.identity = GdxHelper.STAR_POWER;
		data.number = -1;
		data.x = this.getX();
		data.y = this.getY();
		return data;
	}

	public void setBotBricks(boolean botBricks) {
		this.botBricks = botBricks;
	}
}
