// Stand-in for AndEngine's physics world: a real Box2D World, stepped at each engine update, moving connected sprites.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	static final float PIXEL_TO_METER_RATIO = 32;

	private final World world;
	private final List<PhysicsConnector> connectors = new ArrayList<>();

	public PhysicsWorld(Vector2 gravity, boolean allowSleep) {
		world = new World(gravity, allowSleep);
	}

	public void setGravity(Vector2 gravity) {
		world.setGravity(gravity);
	}

	public void registerPhysicsConnector(PhysicsConnector connector) {
		connectors.add(connector);
	}

	Body createBody(BodyDef def) {
		return world.createBody(def);
	}

	@Override
	public void onUpdate(float secondsElapsed) {
		// Steps with 3 position iterations, where AndEngine's PhysicsWorld defaults to 8.
		world.step(secondsElapsed, 8, 3);
		for (PhysicsConnector connector : connectors) {
			connector.onUpdate();
		}
	}
}
