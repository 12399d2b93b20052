/*
 * Stand-in for support RenderScript's Element (not served): only U8_4, one ARGB pixel per int.
 */
package android.support.v8.renderscript;

public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
