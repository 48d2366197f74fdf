// Stand-in for AndEngine's font manager: nothing to manage, as nothing is drawn.
package org.andengine.opengl.font;

public class FontManager {
}
