/*
 * Tween Engine accessor for Sprite. getValues copies the animated properties of the given tween
 * type into the array and returns how many it wrote, and setValues writes the tweened numbers back
 * onto the sprite. Both switches must agree on slot order for each type.
 */
package com.welritia.gdx_utils;

import android.annotation.SuppressLint;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

	public static final int POS_XY = 1;
	public static final int CPOS_XY = 2;
	public static final int SCALE_XY = 3;
	public static final int ROTATION = 4;
	public static final int OPACITY = 5;

	@Override
	@SuppressLint("Assert")
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case POS_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				return 2;
			case CPOS_XY:
				// Reports the sprite's centre, not its corner, so a tween of this type moves the
				// sprite by its midpoint.
				returnValues[0] = target.getX() + target.getWidth() / 2;
				returnValues[1] = target.getY() + target.getHeight() / 2;
				return 2;
			case SCALE_XY:
				returnValues[0] = target.getScaleX();
				returnValues[1] = target.getScaleY();
				return 2;
			case ROTATION:
				returnValues[0] = target.getRotation();
				return 1;
			case OPACITY:
				returnValues[0] = target.getColor().a;
				return 1;
			// Reads red, green and blue as three values; the matching setter keeps the current
			// alpha.
			case 6:
				returnValues[0] = target.getColor().r;
				returnValues[1] = target.getColor().g;
				returnValues[2] = target.getColor().b;
				return 3;
			// Behaves like POS_XY, reading the sprite's corner position.
			case 7:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				return 2;
			default:
				// With assertions disabled, an unknown type falls through and returns -1 as its
				// value count.
				assert false;
				return -1;
		}
	}

	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POS_XY:
				target.setPosition(newValues[0], newValues[1]);
				break;
			case CPOS_XY:
				// Converts the tweened centre back to the corner position that setPosition
				// expects.
				target.setPosition(newValues[0] - target.getWidth() / 2, newValues[1] - target.getHeight() / 2);
				break;
			case SCALE_XY:
				target.setScale(newValues[0], newValues[1]);
				break;
			case ROTATION:
				target.setRotation(newValues[0]);
				break;
			case OPACITY:
				target.setAlpha(newValues[0]);
				break;
			case 6:
				Color c = target.getColor();
				c.set(newValues[0], newValues[1], newValues[2], c.a);
				target.setColor(c);
				break;
			case 7:
				target.setPosition(newValues[0], newValues[1]);
				break;
			default:
				assert false;
				break;
		}
	}

}
