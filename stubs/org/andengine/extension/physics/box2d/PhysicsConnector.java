// Stand-in for AndEngine's physics connector: puts a sprite's centre at its body (no rotation: nothing is drawn).
package org.andengine.extension.physics.box2d;

import static org.andengine.extension.physics.box2d.PhysicsWorld.PIXEL_TO_METER_RATIO;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.entity.sprite.Sprite;

public class PhysicsConnector {
	private final Sprite sprite;
	private final Body body;
	private final boolean updatePosition;

	/**
	 * Ignores updateRotation; AndEngine's connector also sets rotation.
	 */
	public PhysicsConnector(Sprite sprite, Body body, boolean updatePosition, boolean updateRotation) {
		this.sprite = sprite;
		this.body = body;
		this.updatePosition = updatePosition;
	}

	void onUpdate() {
		if (updatePosition) {
			Vector2 centre = body.getPosition().cpy().scl(PIXEL_TO_METER_RATIO);
			sprite.setPosition(centre.x - sprite.getWidth() / 2, centre.y - sprite.getHeight() / 2);
		}
	}
}
