/*
 * Stand-in for the support library's RenderScript context (android.support.v8.renderscript, not
 * served): the blur runs in plain Java, so the context holds nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
        // The stand-in holds nothing to free.
    }
}
