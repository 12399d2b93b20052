/*
 * A pulsing bomb power-up actor with two boxes: a small hit box and a larger blast box, both
 * centred on the actor and refreshed each draw. The constructor fixes type, number and a string
 * identity, then starts a scale loop. Each pulse ends by running actionRunnable, which queues the
 * next pulse. move slides one GdxHelper.space up or down, and getDataToSave returns a SquareInfo
 * holding type, number and position.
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

public class Bomb extends Image {

	private Rectangle bound, bombBound;
	private float posX, posY;
	private float size, blastSize;
	private float width = getWidth();

	private int type, number;
	
	private boolean live = true;
	
	private String identity = "";
	private boolean botBricks = false;
	
	public Bomb(TextureRegion texture, int type, int number) {
		super(texture);
		
		setOrigin(width/2, width/2);
		
		bound = new Rectangle();
		bombBound = new Rectangle();
		
		this.type = type;
		this.number = number;
		
		// Smaller hit box in bot mode: 40 versus 50 at 1280 px height.
		if(GdxHelper.botMode)
			size = Gdx.graphics.getHeight() * 40/1280;
		else
			size = Gdx.graphics.getHeight() * 50/1280;
		
		// Only BOMB_POWER and BOMB_RING_POWER set identity and blast size. Any other type keeps an
		// empty identity and a zero-size blast area.
		if(type == GdxHelper.BOMB_POWER) {
			identity = "bom"+number;
			// Blast box is 210 at 1280 px, over four times the 50 hit box; with integer division a
			// 720 px height gives 118.
			blastSize = Gdx.graphics.getHeight() * 210/1280;
		}else
			if(type == GdxHelper.BOMB_RING_POWER) {
				identity = "bomR"+number;
				blastSize = Gdx.graphics.getHeight() * 210/1280;
			}
		
		// Starts the endless pulse. actionRunnable is declared below, but field initialisers run
		// before the constructor body, so it is already set.
		actionRunnable.run();
	}

	private Runnable actionRunnable = new Runnable() {
	    @Override
	    public void run () {
	        pulse();
	    }
	};
	
	private void pulse(){
		// Scales to 1.1, then to 0.95, 0.9 s each, then re-queues itself, so one cycle lasts 1.8 s
		// and repeats until actions are cleared.
		addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, .9f), Actions.scaleTo(.95f, .95f, .9f),
				Actions.run(actionRunnable)));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if(!live)
			return;
		
		super.draw(batch, parentAlpha);

		posX = getX() + (width / 2) - (size / 2);
		posY = getY() + (width / 2) - (size / 2);
		bound.set(posX, posY, size, size);
		
		// Same centre with the larger blastSize, which is zero for types other than the two bomb
		// types.
		posX = getX() + (width / 2) - (blastSize / 2);
		posY = getY() + (width / 2) - (blastSize / 2);
		bombBound.set(posX, posY, blastSize, blastSize);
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
		// Recentres the origin so pulse scaling stays about the middle after a resize.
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
	
	public Rectangle getBombBound() {
		
		return bombBound;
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
