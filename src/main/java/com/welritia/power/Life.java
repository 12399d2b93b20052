/*
 * A pulsing power-up actor for the life, dead and fire types, each tagged with a string identity
 * built from a prefix and the number. Its hit box may be non-square, size wide and height tall,
 * and it is recentred on the actor each draw until live is false. The constructor starts a scale
 * loop that re-queues itself through actionRunnable. move slides one GdxHelper.space up or down,
 * and getDataToSave stores type, number and position.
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

public class Life extends Image {

	private Rectangle bound;
	private float posX, posY;
	private float size, height;
	private float width = getWidth();
	
	private int type, number;
	
	private boolean live = true;
	private String identity = "";
	private boolean botBricks = false;
	
	public Life(TextureRegion texture, int type, int number) {
		super(texture);
		
		bound = new Rectangle();
		
		this.type = type;
		this.number = number;
		
		// Square 50 box at 1280 px whatever the bot mode, unlike Bomb and General.
		size = Gdx.graphics.getHeight() * 50/1280;
		height = size;
		// Centre origin so the pulse grows about the middle; sizeChanged resets it after a resize.
		setOrigin(width/2, width/2);

		// Only DEAD_POWER gets a flat box, 40×20 at 1280 px. LIVE_POWER, FIRE_POWER and
		// FIRE_ANGLE_POWER stay square. Unlisted types keep an empty identity.
		if(type == GdxHelper.LIVE_POWER)
			identity = "lv"+number;
		else
			if(type == GdxHelper.DEAD_POWER) {
				identity = "dd"+number;
				size = Gdx.graphics.getHeight() * 40/1280;
				// With integer division a 720 px height gives 22 wide and 11 tall.
				height = Gdx.graphics.getHeight() * 20/1280;
			}
			else
				if(type == GdxHelper.FIRE_POWER)
					identity = "fr"+number;
				else
					if(type == GdxHelper.FIRE_ANGLE_POWER)
						identity = "fr_An"+number;
		
		// Calls pulse directly; actionRunnable is already set because field initialisers run
		// before the constructor body.
		pulse();
	}
	
	private Runnable actionRunnable = new Runnable() {
	    @Override
	    public void run () {
	        pulse();
	    }
	};
	
	private void pulse(){
		// Each 1.8 s cycle ends by running actionRunnable, which queues the next cycle, so the
		// loop never stops on its own.
		addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .9f), Actions.scaleTo(.95f, .95f, .9f),
				Actions.run(actionRunnable)));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if(!live)
			return;
		
		super.draw(batch, parentAlpha);

		posX = getX() + (width / 2) - (size / 2);
		// Centred vertically using the box's own height, so the flat DEAD_POWER box stays centred
		// on the actor.
		posY = getY() + (width / 2) - (height / 2);
		bound.set(posX, posY, size, height);
	}
	
	public void move(){
		
		float desY = 0;
		
		// botBricks decides direction: up one space when set, down otherwise.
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
	
	public boolean powerOf(int type){
		
		if(type == this.type)
			return true;
		
		return false;
	}

	public SquareInfo getDataToSave() {
		
		SquareInfo data = new SquareInfo();
		// Stores the numeric type, not the prefixed identity string.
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
