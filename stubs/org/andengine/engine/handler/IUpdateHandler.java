// Stand-in for AndEngine's update handler: told the seconds elapsed at each engine step.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float secondsElapsed);
}
