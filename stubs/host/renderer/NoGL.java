// Renderer stand-in (no GPU here): a no-op OpenGL ES 2.0 for libGDX (stands in for AndroidGL20 / the device's GL,
// whose GLES20 natives Robolectric turns into zeros). One proxy is both libGDX's GL20 and the GL10 that
// GLSurfaceView.Renderer receives. glGen*/glCreate* hand out fresh names, compile and link status read 1,
// framebuffers are complete, strings say "OpenGL ES 2.0", other queries give 0 and drawing does nothing. The names
// handed out and not yet deleted are kept in `alive`, so a test can see what a game leaves behind.
package renderer;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

public final class NoGL {
    private NoGL() { }

    /** The names (textures, buffers, shaders, programs, ...) of the latest stand-in that are not deleted. */
    public static Set<Integer> alive = ConcurrentHashMap.newKeySet();

    /** A fresh stand-in; cast it to GL20 or GL10. */
    public static Object create() {
        AtomicInteger names = new AtomicInteger();
        Set<Integer> live = ConcurrentHashMap.newKeySet();
        alive = live;
        return Proxy.newProxyInstance(NoGL.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
            (proxy, m, a) -> {
                String n = m.getName();
                Class<?> r = m.getReturnType();
                if (n.equals("toString")) return "NoGL";
                if (n.equals("hashCode")) return System.identityHashCode(proxy);
                if (n.equals("equals")) return proxy == a[0];
                if (n.startsWith("glGen") || n.startsWith("glCreate")) {
                    if (r == int.class) return add(live, names.incrementAndGet());
                    if (a.length >= 2 && a[1] instanceof IntBuffer) {
                        IntBuffer b = (IntBuffer) a[1];
                        for (int i = 0; i < (int) a[0]; i++) b.put(b.position() + i, add(live, names.incrementAndGet()));
                    } else if (a.length >= 3 && a[1] instanceof int[]) {
                        for (int i = 0; i < (int) a[0]; i++) {
                            ((int[]) a[1])[(int) a[2] + i] = add(live, names.incrementAndGet());
                        }
                    }
                    return null;
                }
                if (n.startsWith("glDelete")) {
                    if (a.length == 1) live.remove((Integer) a[0]);
                    else if (a[1] instanceof IntBuffer) {
                        IntBuffer b = (IntBuffer) a[1];
                        for (int i = 0; i < (int) a[0]; i++) live.remove(b.get(b.position() + i));
                    } else if (a[1] instanceof int[]) {
                        for (int i = 0; i < (int) a[0]; i++) live.remove(((int[]) a[1])[(int) a[2] + i]);
                    }
                    return null;
                }
                if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && a[2] instanceof IntBuffer) {
                    int p = (int) a[1];
                    ((IntBuffer) a[2]).put(0, p == GL20.GL_COMPILE_STATUS || p == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                }
                if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                if (n.equals("glGetError")) return GL20.GL_NO_ERROR;
                if (n.equals("glGetString")) {
                    int p = (int) a[0];
                    return p == GL20.GL_VERSION ? "OpenGL ES 2.0 NoGL" : p == GL20.GL_EXTENSIONS ? "" : "NoGL";
                }
                if (r == String.class) return "";
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == float.class) return 0f;
                return null;
            });
    }

    private static int add(Set<Integer> live, int name) {
        live.add(name);
        return name;
    }
}
