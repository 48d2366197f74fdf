// Stand-in for AndEngine's touch area: a part of the scene that can be touched.
package org.andengine.entity.scene;

public interface ITouchArea {
	boolean contains(float x, float y);

	float getX();

	float getY();
}
