package com.welritia.game_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * TextView that draws its text with outer shadows and an outline. onDraw paints the text once per
 * outer shadow (as a shadow layer), then the outline (a stroke pass), then the text itself.
 */
public class MagicTextView extends TextView {

    private final ArrayList<float[]> outerShadows = new ArrayList<>();
    private final ArrayList<Integer> outerShadowColors = new ArrayList<>();
    private float strokeWidth = 0;
    private int strokeColor;
    // Set while onDraw changes colours and shadows, so those changes do not ask for a new draw.
    private boolean frozen = false;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        outerShadows.add(new float[]{radius, dx, dy});
        outerShadowColors.add(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frozen = true;
        int textColor = getCurrentTextColor();
        float radius = getShadowRadius(), dx = getShadowDx(), dy = getShadowDy();
        int shadowColor = getShadowColor();

        for (int i = 0; i < outerShadows.size(); i++) {
            float[] s = outerShadows.get(i);
            setShadowLayer(s[0], s[1], s[2], outerShadowColors.get(i));
            super.onDraw(canvas);
        }
        if (strokeWidth > 0) {
            setShadowLayer(0, 0, 0, 0);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        setShadowLayer(radius, dx, dy, shadowColor);
        super.onDraw(canvas);
        frozen = false;
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }
}
