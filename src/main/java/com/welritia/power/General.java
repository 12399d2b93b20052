/*
 * A pulsing power-up actor whose type selects a string identity and a hit-box size, for row,
 * column, row-and-column, angle and double powers. The constructor sets both, then starts a scale
 * loop that re-queues itself through actionRunnable. Each draw recentres the square hit box on the
 * actor, skipped once live is false. move slides one GdxHelper.space, and getDataToSave stores
 * type, number and position.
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

public class General extends Image {

	private Rectangle bound;
	private float posX, posY;
	private float size;
	private float width = getWidth();
	
	private int type, number;
	
	private boolean live = true;
	private String identity = "";
	
	private boolean botBricks = false;
	
	public General(TextureRegion texture, int type, int number) {
		super(texture);
		
		setOrigin(width/2, width/2);
		
		bound = new Rectangle();
		
		this.type = type;
		this.number = number;
		
		// Default size is 40 in bot mode or 50 otherwise at 1280 px. ROW_POWER and COL_POWER keep
		// this default.
		if(GdxHelper.botMode)
			size = Gdx.graphics.getHeight() * 40/1280;
		else
			size = Gdx.graphics.getHeight() * 50/1280;
		
		// ROW_COL_POWER, ANGLE_POWER and DOUBLE_POWER override the size whatever the bot mode. At
		// 1280 px that is 45, 50 and 30. Unlisted types keep an empty identity.
		if(type == GdxHelper.ROW_POWER)
			identity = "r"+number;
		else
			if(type == GdxHelper.COL_POWER)
				identity = "c"+number;
			else
				if(type == GdxHelper.ROW_COL_POWER){
					identity = "rc"+number;
					size = Gdx.graphics.getHeight() * 45/1280;
				}
				else
					if(type == GdxHelper.ANGLE_POWER){
						identity = "a"+number;
						size = Gdx.graphics.getHeight() * 50/1280;
					}
					else
						if(type == GdxHelper.DOUBLE_POWER){
							identity = "db"+number;
							// At a 1080 px height this gives 1080*30/1280 = 25 after integer
							// division.
							size = Gdx.graphics.getHeight() * 30/1280;
						}
		
		// Starts the pulse loop. The field is already set because field initialisers run before
		// the constructor body.
		actionRunnable.run();
	}

	private Runnable actionRunnable = new Runnable() {
	    @Override
	    public void run () {
	        pulse();
	    }
	};
	
	private void pulse(){
		// One 1.8 s cycle: 0.9 s to scale 1.1, 0.9 s to 0.95, then actionRunnable queues the next
		// cycle.
		addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .9f), Actions.scaleTo(.95f, .95f, .9f),
				Actions.run(actionRunnable)));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if(!live)
			return;
		
		super.draw(batch, parentAlpha);

		// Uses width for the vertical offset as well, centring the box on a square actor.
		posX = getX() + (width / 2) - (size / 2);
		posY = getY() + (width / 2) - (size / 2);
		bound.set(posX, posY, size, size);
	}
	
	public void move(){
		
		float desY = 0;
		
		if(botBricks)
			desY = getY() + GdxHelper.space;
		else
			desY = getY() - GdxHelper.space;
		
		
		MoveToAction moveBlock = new MoveToAction();
		moveBlock.setInterpolation(Interpolation.exp10Out);
		moveBlock.setPosition(this.getX(), desY);
		moveBlock.setDuration(GdxHelper.moveDuration);
		this.addAction(moveBlock);
	}
	
	@Override
	public void sizeChanged() {
		super.sizeChanged();
	
		width = getWidth();
		// Recentres the origin so pulse scaling stays about the middle.
		setOrigin(width/2, width/2);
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
	
	public String getIdentity(){
		
		return identity;
	}
	
	/**
	 * Lets callers test the numeric type directly, since the identity string mixes type prefix and
	 * number.
	 */
	public boolean powerOf(int type){
		
		if(type == this.type)
			return true;
		
		return false;
	}

	public SquareInfo getDataToSave() {
		
		SquareInfo data = new SquareInfo();
		// The saved identity is the numeric type, not the string from getIdentity.
		data.identity = type;
		data.number = number;
		data.x = this.getX();
		data.y = this.getY();
		return data;
	}

	public void setBotBricks(boolean botBricks) {
		this.botBricks = botBricks;
	}
}
