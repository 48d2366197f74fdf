// Stand-in for AndEngine's texture region: keeps only its size, as nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion implements ITextureRegion {
	private final float width;
	private final float height;

	public TextureRegion(BitmapTextureAtlas atlas, float x, float y, float width, float height) {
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
