// Stand-in for AndEngine's area touch listener: told of a touch on a touch area.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnAreaTouchListener {
	boolean onAreaTouched(TouchEvent event, ITouchArea area, float localX, float localY);
}
