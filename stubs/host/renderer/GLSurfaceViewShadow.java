// Renderer stand-in (no GPU here): a Robolectric shadow of android.opengl.GLSurfaceView that replaces its GL thread
// (which never gets a surface under Robolectric). Registered by `shadows=renderer.GLSurfaceViewShadow` in
// src/test/resources/robolectric.properties. Frames run on the main looper every 16 ms of Robolectric's clock while the
// view is resumed, attached and laid out; a libGDX Graphics renderer gets the NoGL stand-in before onSurfaceCreated.
package renderer;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Field;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class GLSurfaceViewShadow extends ShadowSurfaceView {
    @RealObject private GLSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private GLSurfaceView.Renderer renderer;
    private Object gl;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean resumed, dirty = true, created;
    private int width, height;
    private long lastFrameUptime;
    private Thread lastFrame;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        // The first layout, and any that resizes the view, brings the next frame forward to now.
        view.addOnLayoutChangeListener((v, l, t, rt, b, ol, ot, orr, ob) -> {
            if (resumed && (!created || v.getWidth() != width || v.getHeight() != height)) onResume();
        });
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).registerActivityLifecycleCallbacks(new Lifecycle());
        }
    }

    @Implementation protected void setRenderMode(int mode) { renderMode = mode; }
    @Implementation protected int getRenderMode() { return renderMode; }
    @Implementation protected void requestRender() { dirty = true; }
    @Implementation protected void queueEvent(Runnable r) { r.run(); }

    @Implementation
    protected void onResume() {
        resumed = true;
        main.removeCallbacks(tick);
        main.post(tick);
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        main.removeCallbacks(tick);
        Thread t = lastFrame;
        if (t != null) {
            try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            lastFrame = null;
        }
    }

    private void tick() {
        if (!resumed || renderer == null) return;
        main.postDelayed(tick, 16);
        if (!view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0
                || view.getRootWindowInsets() == null) return;
        if (!created) {
            gl = NoGL.create();
            if (renderer instanceof Graphics) ((Graphics) renderer).setGL20((GL20) gl);
            renderer.onSurfaceCreated((GL10) gl, null);
            lastFrameUptime = SystemClock.uptimeMillis();
        }
        if (!created || width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            created = true;
            renderer.onSurfaceChanged((GL10) gl, width, height);
            dirty = true;
        }
        if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !dirty) return;
        dirty = false;
        // libGDX measures delta time with System.nanoTime; make it follow Robolectric's clock instead.
        long now = SystemClock.uptimeMillis();
        Field last = field("lastFrameTime");
        if (last != null) set(last, System.nanoTime() - (now - lastFrameUptime) * 1_000_000L);
        lastFrameUptime = now;
        renderer.onDrawFrame((GL10) gl);
    }

    /**
     * An activity that finishes calls AndroidGraphics.destroy() in onPause, which waits (no timeout) for one more GL
     * frame. A short-lived thread plays the GL thread: it renders that frame once the destroy flag is up.
     */
    private void startLastFrame() {
        Field destroy = field("destroy");
        if (destroy == null || lastFrame != null) return;
        lastFrame = new Thread(() -> {
            long end = System.currentTimeMillis() + 10_000;
            try {
                while (!destroy.getBoolean(renderer) && System.currentTimeMillis() < end) Thread.sleep(1);
                if (destroy.getBoolean(renderer)) renderer.onDrawFrame((GL10) gl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "GLThread stand-in (last frame)");
        lastFrame.setDaemon(true);
        lastFrame.start();
    }

    private Field field(String name) {
        for (Class<?> c = renderer.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    private void set(Field f, long value) {
        try { f.setLong(renderer, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    private class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityPrePaused(Activity a) { if (a.isFinishing() && renderer != null) startLastFrame(); }
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { resumed = false; main.removeCallbacks(tick); }
    }
}
