/*
 * Stand-in for support RenderScript's ScriptIntrinsicBlur (not served): a box blur of the given
 * radius over each ARGB channel, once across and once down.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.type.width;
        int h = input.type.height;
        int r = Math.max(1, Math.round(radius));
        int[] across = new int[w * h];
        blur(input.pixels, across, w, h, 1, w, r);
        blur(across, output.pixels, h, w, w, 1, r);
    }

    /** Blurs lines of len pixels, step apart; line k starts at k * lineStep. */
    private static void blur(int[] src, int[] dst, int len, int lines, int step, int lineStep, int r) {
        int count = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int j = i - r; j <= i + r; j++) {
                    int c = src[base + Math.min(Math.max(j, 0), len - 1) * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                dst[base + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
