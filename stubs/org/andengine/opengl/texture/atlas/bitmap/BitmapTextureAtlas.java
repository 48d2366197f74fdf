// Stand-in for AndEngine's bitmap texture atlas: holds its size and options; load does nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	private final int width;
	private final int height;
	private final TextureOptions options;

	public BitmapTextureAtlas(TextureManager manager, int width, int height, TextureOptions options) {
		this.width = width;
		this.height = height;
		this.options = options;
	}

	public BitmapTextureAtlas(TextureManager manager, int width, int height) {
		this(manager, width, height, TextureOptions.DEFAULT);
	}

	public void load() {
	}
}
