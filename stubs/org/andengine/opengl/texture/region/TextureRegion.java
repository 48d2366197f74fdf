// Stand-in for AndEngine's texture region: holds its atlas, place and size.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion implements ITextureRegion {
	private final BitmapTextureAtlas atlas;
	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public TextureRegion(BitmapTextureAtlas atlas, float x, float y, float width, float height) {
		this.atlas = atlas;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}
}
