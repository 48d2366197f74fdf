// Stand-in for AndEngine's render view: draws nothing; hands touches, in camera pixels, to the scene.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine engine;

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Its surface is ready at once, as there is nothing to draw on. */
	public void setRenderer(Engine engine, IRendererListener listener) {
		this.engine = engine;
		listener.onSurfaceCreated();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (engine == null || engine.getScene() == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		Camera camera = engine.getCamera();
		float x = camera.getX() + event.getX() * camera.getWidth() / getWidth();
		float y = camera.getY() + event.getY() * camera.getHeight() / getHeight();
		return engine.getScene().onSceneTouchEvent(new TouchEvent(event.getActionMasked()), x, y);
	}
}
