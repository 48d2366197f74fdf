// Stand-in for AndEngine's touch event: holds the MotionEvent action of a scene touch.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	private final int action;

	public TouchEvent(int action) {
		this.action = action;
	}

	public boolean isActionDown() {
		return action == MotionEvent.ACTION_DOWN;
	}
}
