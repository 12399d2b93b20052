/*
 * Stand-in for the Leonids ParticleSystem (not served): particles are ImageViews of the drawable,
 * added to the parent view group, moved, scaled, turned and faded by a ValueAnimator over their
 * time to live, then removed.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final Random random = new Random();
    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private ViewGroup parent;
    private float speedMin, speedMax;     // px per ms
    private float scaleMin = 1, scaleMax = 1;
    private long fadeOut;                 // ms before the end over which alpha goes to 0
    private float rotationSpeed;          // degrees per second
    private int active;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
        this.parent = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long millis) {
        fadeOut = millis;
        return this;
    }

    public ParticleSystem setRotationSpeed(float degreesPerSecond) {
        rotationSpeed = degreesPerSecond;
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        parent = viewGroup;
        return this;
    }

    /** A burst of count particles from the centre of the emitter view. */
    public void oneShot(View emitter, int count) {
        int[] p = new int[2];
        int[] e = new int[2];
        parent.getLocationInWindow(p);
        emitter.getLocationInWindow(e);
        float x = e[0] - p[0] + emitter.getWidth() / 2f;
        float y = e[1] - p[1] + emitter.getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            launch(x, y);
        }
    }

    /** Emits particlesPerSecond from (x, y) of the parent during emittingTime ms. */
    public void emit(final int x, final int y, int particlesPerSecond, int emittingTime) {
        Handler handler = new Handler(Looper.getMainLooper());
        long interval = 1000 / particlesPerSecond;
        for (long t = 0; t < emittingTime; t += interval) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launch(x, y);
                }
            }, t);
        }
    }

    /**
     * Each particle here is its own ImageView, added to the parent and removed when its animator
     * ends; the active count stops new particles once maxParticles are alive. Leonids instead
     * draws all its particles on one view that it adds to the parent.
     */
    private void launch(float x, float y) {
        if (active >= maxParticles) {
            return;
        }
        active++;
        final ImageView view = new ImageView(activity);
        view.setImageResource(drawableResId);
        Drawable drawable = view.getDrawable();
        final float x0 = x - Math.max(drawable.getIntrinsicWidth(), 0) / 2f;
        final float y0 = y - Math.max(drawable.getIntrinsicHeight(), 0) / 2f;
        double angle = random.nextDouble() * 2 * Math.PI;
        float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
        final float vx = (float) (Math.cos(angle) * speed);
        final float vy = (float) (Math.sin(angle) * speed);
        float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(x0);
        view.setTranslationY(y0);
        final ViewGroup holder = parent;
        holder.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                view.setTranslationX(x0 + vx * t);
                view.setTranslationY(y0 + vy * t);
                view.setRotation(rotationSpeed * t / 1000f);
                float left = timeToLive - t;
                view.setAlpha(left < fadeOut ? left / fadeOut : 1f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                holder.removeView(view);
                active--;
            }
        });
        animator.start();
    }
}
