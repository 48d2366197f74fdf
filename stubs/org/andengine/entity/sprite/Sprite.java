// Stand-in for AndEngine's sprite: a rectangle, by default the size of its texture region; a touch area with user data.
package org.andengine.entity.sprite;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Rectangle implements ITouchArea {
	private Object userData;

	public Sprite(float x, float y, float width, float height, ITextureRegion region,
			VertexBufferObjectManager manager) {
		super(x, y, width, height, manager);
	}

	public Sprite(float x, float y, ITextureRegion region, VertexBufferObjectManager manager) {
		this(x, y, region.getWidth(), region.getHeight(), region, manager);
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	@Override
	public boolean contains(float x, float y) {
		return x >= getX() && x <= getX() + getWidth() && y >= getY() && y <= getY() + getHeight();
	}
}
