// Stand-in for AndEngine's texture region: a part of a texture atlas, with a size.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();

	float getHeight();
}
