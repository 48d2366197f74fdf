// Stand-in for AndEngine's sprite background: nothing is drawn, so it keeps neither colour nor sprite.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	public SpriteBackground(float red, float green, float blue, Sprite sprite) {
	}
}
