// Stand-in for AndEngine's font: nothing is drawn, so it keeps nothing and load does nothing.
package org.andengine.opengl.font;

import android.graphics.Typeface;

public class Font {
	public Font(Typeface typeface, float size, int color) {
	}

	public void load() {
	}
}
