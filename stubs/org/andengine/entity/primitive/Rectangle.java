// Stand-in for AndEngine's rectangle: an entity with a size; nothing is drawn.
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity {
	private final float width;
	private final float height;

	public Rectangle(float x, float y, float width, float height, VertexBufferObjectManager manager) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
