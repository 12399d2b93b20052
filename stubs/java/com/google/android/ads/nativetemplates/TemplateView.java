/*
 * Stand-in for the native templates' TemplateView (Google's templates module, not served): a
 * layout tag that shows the native ad's headline on a grey panel.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    private final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        headline.setGravity(Gravity.CENTER);
        headline.setTextColor(Color.DKGRAY);
        headline.setBackgroundColor(Color.LTGRAY);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        headline.setPadding(pad, pad, pad, pad);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        headline.setText(ad.getHeadline());
    }
}
