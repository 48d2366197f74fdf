// Stand-in for AndEngine's bitmap texture atlas: nothing is drawn, so it keeps nothing and load does nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	public BitmapTextureAtlas(TextureManager manager, int width, int height, TextureOptions options) {
	}

	public BitmapTextureAtlas(TextureManager manager, int width, int height) {
		this(manager, width, height, TextureOptions.DEFAULT);
	}

	public void load() {
	}
}
