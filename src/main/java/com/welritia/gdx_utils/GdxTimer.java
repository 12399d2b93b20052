package com.welritia.gdx_utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Timer whose tasks run on the render thread of the game that made it, where the stage, the
 * balls and the tweens are used: a due task is handed to that game's postRunnable and runs before
 * its next frame. No task runs once the timer is cancelled, even one already handed over.
 */
public class GdxTimer extends Timer {

	private final Application app = Gdx.app;
	private volatile boolean cancelled;

	@Override
	public void schedule(TimerTask task, long delay) {
		super.schedule(onRenderThread(task), delay);
	}

	@Override
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		super.scheduleAtFixedRate(onRenderThread(task), delay, period);
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}

	private TimerTask onRenderThread(final TimerTask task) {
		return new TimerTask() {
			@Override
			public void run() {
				app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (!cancelled)
							task.run();
					}
				});
			}
		};
	}
}
