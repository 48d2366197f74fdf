// Stand-in for AndEngine's Vector2 pool: new vectors; recycled ones go to the garbage collector.
package org.andengine.extension.physics.box2d.util;

import com.badlogic.gdx.math.Vector2;

public class Vector2Pool {
	public static Vector2 obtain(float x, float y) {
		return new Vector2(x, y);
	}

	/**
	 * Pools nothing, unlike AndEngine.
	 */
	public static void recycle(Vector2 vector) {
	}
}
