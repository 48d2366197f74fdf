// Stand-in for AndEngine's font factory.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class FontFactory {
	public static Font create(FontManager fontManager, TextureManager textureManager, int width, int height,
			TextureOptions options, Typeface typeface, float size, int color) {
		// Drops managers, atlas size and options: no font texture.
		return new Font(typeface, size, color);
	}
}
