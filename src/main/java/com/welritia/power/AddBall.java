/*
 * An extra-ball actor drawn as its image plus three overlaid atlas sprites that spin at different
 * rates each frame. draw also refreshes a square hit box centred on the actor, which callers read
 * through getBound. Nothing is drawn or updated once live is false. move slides the actor by one
 * GdxHelper.space, up when botBricks is set and down otherwise, and getDataToSave captures it as a
 * SquareInfo.
 */
package com.welritia.power;

import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.SquareInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class AddBall extends Image {

    private boolean live = true;
    private float posX, posY;
    /**
     * Cached actor width used to centre the hit box; sizeChanged refreshes it whenever the actor
     * is resized.
     */
    private float width = getWidth();

    private Sprite outerLine1, outerLine2, outerLine3;

    /**
     * Hit box side scales with screen height in integer arithmetic: 50 at 1280 px tall, and
     * 960*50/1280 = 37 on a 960 px screen.
     */
    private float size = Gdx.graphics.getHeight() * 50 / 1280;
    private Rectangle bound = new Rectangle();
    private boolean botBricks;

    public AddBall(TextureRegion texture) {
        super(texture);

        // The sprites exist only when the shared atlas is loaded. draw uses them without a check,
        // so the atlas must be set before this actor is drawn.
        if (GdxHelper.atlas != null) {
            loadSprites();
            updateSprites();

            // Random starting angles put the three lines out of step from the first frame.
            outerLine1.setRotation(GdxHelper.getRandom(0, 45));
            outerLine2.setRotation(GdxHelper.getRandom(70, 105));
            outerLine3.setRotation(GdxHelper.getRandom(200, 350));
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!live) return;

        super.draw(batch, parentAlpha);

        // Centres the size×size box on the actor, using width for the vertical offset too.
        posX = getX() + (width / 2) - (size / 2);
        posY = getY() + (width / 2) - (size / 2);
        bound.set(posX, posY, size, size);

        outerLine1.setRotation(outerLine1.getRotation() + .7f);
        outerLine2.setRotation(outerLine2.getRotation() - 1);
        outerLine3.setRotation(outerLine3.getRotation() + 1.3f);
        // The sprites are placed at the actor's corner, not the hit box corner, and turn about the
        // centre origin set in updateSprites.
        posX = getX();
        posY = getY();
        outerLine1.setPosition(posX, posY);
        outerLine2.setPosition(posX, posY);
        outerLine3.setPosition(posX, posY);

        outerLine1.draw(batch);
        outerLine2.draw(batch);
        outerLine3.draw(batch);

    }

    public void move() {

        float desY = 0;

        if (botBricks) {
            // Bot mode moves pieces upward by one row spacing; otherwise they move down.
            desY = getY() + GdxHelper.space;
        } else {
            desY = getY() - GdxHelper.space;
        }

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

    @Override
    public void sizeChanged() {
        super.sizeChanged();

        width = getWidth();

        // loadSprites fills only sprites still null, then updateSprites resizes all three to the
        // new actor size and recentres their rotation origin.
        if (GdxHelper.atlas != null) {
            loadSprites();
            updateSprites();
        }
    }

    private void updateSprites() {
        outerLine1.setSize(getWidth(), getHeight());
        outerLine1.setOrigin(getWidth() / 2, getHeight() / 2);
        outerLine1.setPosition(this.getX(), this.getY());

        outerLine2.setSize(getWidth(), getHeight());
        outerLine2.setOrigin(getWidth() / 2, getHeight() / 2);
        outerLine2.setPosition(this.getX(), this.getY());

        outerLine3.setSize(getWidth(), getHeight());
        outerLine3.setOrigin(getWidth() / 2, getHeight() / 2);
        outerLine3.setPosition(this.getX(), this.getY());
    }

    private void loadSprites() {
        if (GdxHelper.atlas == null) return;

        if (outerLine1 == null) {
            outerLine1 = GdxHelper.atlas.createSprite("outer_line1");
        }

        if (outerLine2 == null) {
            outerLine2 = GdxHelper.atlas.createSprite("outer_line2");
        }

        if (outerLine3 == null) {
            outerLine3 = GdxHelper.atlas.createSprite("outer_line3");
        }

    }

    /**
     * identity BALL_POWER marks an extra ball in saved data. number -1 because it carries no count.
     */
    public SquareInfo getDataToSave() {

        SquareInfo data = new SquareInfo();
        data.identity = GdxHelper.BALL_POWER;
        data.number = -1;
        data.x = this.getX();
        data.y = this.getY();
        return data;
    }


    /**
     * Chooses the direction move slides in.
     */
    public void setBotBricks(boolean botBricks) {
        this.botBricks = botBricks;
    }
}
