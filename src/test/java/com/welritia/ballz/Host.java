package com.welritia.ballz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** What a person's hand and the passing of time do, for the screen tests. */
final class Host {
    private Host() {
    }

    /** Runs the main looper (and so the game's frames, one each 16 ms) for the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits out the screens' 500 ms tap lock, then presses and releases the screen where the view's middle is drawn
     * (its animation's scale included): the touch goes through the window's root view, so a view on top takes it.
     */
    static void tap(View view) {
        idle(600);
        View root = view.getRootView();
        Matrix toWindow = new Matrix();
        view.transformMatrixToGlobal(toWindow);
        root.transformMatrixToLocal(toWindow);
        float[] middle = {view.getWidth() / 2f, view.getHeight() / 2f};
        toWindow.mapPoints(middle);
        touch(root, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        touch(root, MotionEvent.ACTION_UP, middle[0], middle[1]);
        idle(50);
    }

    /** Counts the views added to the group from now on, in the returned array's one element (particles, for example). */
    static int[] countAdded(ViewGroup group) {
        final int[] added = new int[1];
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    /** Sends one touch event to the view at (x, y) in its own coordinates. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
