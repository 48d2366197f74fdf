// Stand-in for AndEngine's texture options.
package org.andengine.opengl.texture;

public enum TextureOptions {
	DEFAULT, BILINEAR
}
