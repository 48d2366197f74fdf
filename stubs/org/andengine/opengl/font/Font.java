// Stand-in for AndEngine's font: holds its typeface, size and colour; load does nothing.
package org.andengine.opengl.font;

import android.graphics.Typeface;

public class Font {
	private final Typeface typeface;
	private final float size;
	private final int color;

	public Font(Typeface typeface, float size, int color) {
		this.typeface = typeface;
		this.size = size;
		this.color = color;
	}

	public void load() {
	}
}
