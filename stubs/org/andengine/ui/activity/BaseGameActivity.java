// Stand-in for AndEngine's game activity: makes the engine, builds the game when its view is ready, runs it while resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity implements IRendererListener {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean surfaceCreated;
	private boolean gameCreated;
	private SensorEventListener sensorListener;

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onSetContentView();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		onSetContentView();
	}

	@Override
	public void onSurfaceCreated() {
		surfaceCreated = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The game is built at the first resume after the surface is flagged ready, not inside
		// onSurfaceCreated as in AndEngine.
		if (surfaceCreated && !gameCreated) {
			gameCreated = true;
			onCreateResources();
			mEngine.setScene(onCreateScene());
		}
		if (gameCreated) {
			onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseGame();
	}

	public void onResumeGame() {
		mEngine.start();
	}

	public void onPauseGame() {
		mEngine.stop();
	}

	/**
	 * Each of these three getters makes a new manager on every call, where AndEngine returns the
	 * engine's single shared one.
	 */
	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return new VertexBufferObjectManager();
	}

	public TextureManager getTextureManager() {
		return new TextureManager();
	}

	public FontManager getFontManager() {
		return new FontManager();
	}

	/** Runs the runnable at the engine's next step. */
	public void runOnUpdateThread(Runnable runnable) {
		mEngine.runOnUpdateThread(runnable);
	}

	/** Hands each accelerometer reading to the listener; does nothing on a device without an accelerometer. */
	public void enableAccelerationSensor(final IAccelerationListener listener) {
		SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				listener.onAccelerationChanged(new AccelerationData(event.values[0], event.values[1]));
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disableAccelerationSensor() {
		if (sensorListener != null) {
			((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
			sensorListener = null;
		}
	}
}
