// Stand-in for AndEngine's scene: holds children, update handlers and touch areas.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene {
	private final List<Entity> children = new ArrayList<>();
	private final List<IUpdateHandler> updateHandlers = new ArrayList<>();
	private final List<ITouchArea> touchAreas = new ArrayList<>();
	private IOnAreaTouchListener onAreaTouchListener;

	/** Nothing is drawn, so the background is not kept. */
	public void setBackground(SpriteBackground background) {
	}

	public void attachChild(Entity child) {
		children.add(child);
	}

	public void registerUpdateHandler(IUpdateHandler handler) {
		updateHandlers.add(handler);
	}

	public void registerTouchArea(ITouchArea area) {
		touchAreas.add(area);
	}

	public void setOnAreaTouchListener(IOnAreaTouchListener listener) {
		onAreaTouchListener = listener;
	}

	public void onUpdate(float secondsElapsed) {
		for (IUpdateHandler handler : updateHandlers) {
			handler.onUpdate(secondsElapsed);
		}
	}

	/** Hands a touch at (x, y), in camera pixels, to the listener for the last registered area there. */
	public boolean onSceneTouchEvent(TouchEvent event, float x, float y) {
		if (onAreaTouchListener == null) {
			return false;
		}
		for (int i = touchAreas.size() - 1; i >= 0; i--) {
			ITouchArea area = touchAreas.get(i);
			if (area.contains(x, y)) {
				return onAreaTouchListener.onAreaTouched(event, area, x - area.getX(), y - area.getY());
			}
		}
		return false;
	}
}
