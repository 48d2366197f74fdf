// Stand-in for AndEngine's engine: steps its scene about sixty times a second on the main thread.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

public class Engine {
	private static final long STEP_MILLIS = 16;

	private final EngineOptions options;
	private final List<Runnable> updateThreadRunnables = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable step = this::step;
	private Scene scene;
	private long lastStep;

	public Engine(EngineOptions options) {
		this.options = options;
	}

	public Camera getCamera() {
		return options.getCamera();
	}

	public Scene getScene() {
		return scene;
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	/**
	 * Runnables wait for the next step on the main thread, unlike AndEngine, which runs them on
	 * its update thread.
	 */
	public void runOnUpdateThread(Runnable runnable) {
		updateThreadRunnables.add(runnable);
	}

	public void start() {
		stop();
		lastStep = SystemClock.uptimeMillis();
		handler.postDelayed(step, STEP_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(step);
	}

	private void step() {
		long now = SystemClock.uptimeMillis();
		float seconds = (now - lastStep) / 1000f;
		lastStep = now;
		List<Runnable> runnables = new ArrayList<>(updateThreadRunnables);
		updateThreadRunnables.clear();
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		if (scene != null) {
			scene.onUpdate(seconds);
		}
		handler.postDelayed(step, STEP_MILLIS);
	}
}
