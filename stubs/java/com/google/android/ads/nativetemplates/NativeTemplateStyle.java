/*
 * Stand-in for the native templates' NativeTemplateStyle (Google's templates module, not served):
 * an empty style.
 */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    public static class Builder {

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
