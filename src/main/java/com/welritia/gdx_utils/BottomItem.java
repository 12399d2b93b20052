/*
 * Draws an image with a text string over it. The text starts at a fixed horizontal offset from the
 * image's left edge and is centred vertically; setText changes it for the next draw.
 */
package com.welritia.gdx_utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BottomItem extends Image{

    private String text;
    private int offsetX = 0;
    private BitmapFont font;

    /**
     * Static, so every item shares one layout, and each constructor replaces it.
     */
    private static GlyphLayout glyphLayout;

    public BottomItem(TextureRegion region, BitmapFont font, String text) {
        super(region);

        this.font = font;
        this.text = text;

        glyphLayout = new GlyphLayout();
        // Scales 75 px per 1280 px of screen height; a 1920 px screen gives an offset of 112 after
        // integer division.
        offsetX = Gdx.graphics.getHeight()*75/1280;
    }

    @Override
    public void act(float delta) {

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        glyphLayout.setText(this.font, this.text);

        float fontX = getX() + offsetX;
        // Puts the baseline half the text height above the centre, so the glyphs sit centred.
        float fontY = getY() + getHeight()/2f + glyphLayout.height/2f;
        font.draw(batch, this.text, fontX, fontY);
    }

    public void setText(String text) {

        this.text = text;
    }
}
