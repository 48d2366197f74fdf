// Stand-in for AndEngine's entity: a thing on the scene, its top left corner at a position.
package org.andengine.entity;

public class Entity {
	private float x;
	private float y;

	public Entity(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
