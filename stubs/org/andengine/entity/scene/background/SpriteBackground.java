// Stand-in for AndEngine's sprite background: holds its colour and sprite.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	private final float red;
	private final float green;
	private final float blue;
	private final Sprite sprite;

	public SpriteBackground(float red, float green, float blue, Sprite sprite) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.sprite = sprite;
	}
}
