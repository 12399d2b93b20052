// Renderer stand-in (no GPU here): replaces android-all's EGLContextImpl, whose constructor builds a native GLImpl.
// EGL10's static EGL_NO_CONTEXT is one of these; it carries no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) { mEGLContext = ctx; }

    @Override public GL getGL() { return null; }

    @Override public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
