// Stand-in for AndEngine's texture manager: nothing to manage, as nothing is drawn.
package org.andengine.opengl.texture;

public class TextureManager {
}
