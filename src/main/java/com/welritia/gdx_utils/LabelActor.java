/*
 * Label that remembers its initial text as a fixed prefix and shows later values after a space,
 * e.g. "Score" then setTextForLabel("12") shows "Score 12". Its measuring methods lay out the
 * prefixed text with the label's font in one GlyphLayout shared by all instances, without changing
 * what is displayed.
 */
package com.welritia.gdx_utils;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelActor extends Label {
	
	private static GlyphLayout layout;
	private String prefix = "";
	
	public LabelActor(CharSequence text, LabelStyle style) {
		super(text, style);
		
		this.prefix = String.valueOf(text);
		
		if (layout == null) {
			layout = new GlyphLayout();
		}
	}
	
	private String appendText(String text) {
		return this.prefix + " " + text;
	}
	
	public void setTextForLabel(String text) {
		setText(appendText(text));
	}
	
	public float getActualHeight(String text) {
		layout.setText(getBitmapFontCache().getFont(), appendText(text));
		return layout.height;
	}
	
	public float getActualWidth(String text) {
		layout.setText(getBitmapFontCache().getFont(), appendText(text));
		return layout.width;
	}
}
