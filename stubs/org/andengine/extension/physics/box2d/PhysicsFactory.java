// Stand-in for AndEngine's physics factory: real Box2D fixture definitions and bodies shaped like a rectangle or sprite.
package org.andengine.extension.physics.box2d;

import static org.andengine.extension.physics.box2d.PhysicsWorld.PIXEL_TO_METER_RATIO;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;

public class PhysicsFactory {
	/** Friction comes before elasticity, as GameView's note on its fixture definitions reads. */
	public static FixtureDef createFixtureDef(float density, float friction, float elasticity, boolean sensor,
			short categoryBits, short maskBits, short groupIndex) {
		// Here friction comes second and elasticity third, whereas AndEngine's own
		// createFixtureDef takes elasticity before friction.
		FixtureDef def = new FixtureDef();
		def.density = density;
		def.friction = friction;
		def.restitution = elasticity;
		def.isSensor = sensor;
		def.filter.categoryBits = categoryBits;
		def.filter.maskBits = maskBits;
		def.filter.groupIndex = groupIndex;
		return def;
	}

	public static Body createBoxBody(PhysicsWorld world, Rectangle box, BodyDef.BodyType type, FixtureDef def) {
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(box.getWidth() / 2 / PIXEL_TO_METER_RATIO, box.getHeight() / 2 / PIXEL_TO_METER_RATIO);
		return createBody(world, box, type, shape, def);
	}

	public static Body createCircleBody(PhysicsWorld world, Sprite circle, BodyDef.BodyType type, FixtureDef def) {
		CircleShape shape = new CircleShape();
		shape.setRadius(circle.getWidth() / 2 / PIXEL_TO_METER_RATIO);
		return createBody(world, circle, type, shape, def);
	}

	private static Body createBody(PhysicsWorld world, Rectangle area, BodyDef.BodyType type, Shape shape,
			FixtureDef def) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set((area.getX() + area.getWidth() / 2) / PIXEL_TO_METER_RATIO,
				(area.getY() + area.getHeight() / 2) / PIXEL_TO_METER_RATIO);
		Body body = world.createBody(bodyDef);
		def.shape = shape;
		body.createFixture(def);
		def.shape = null;
		shape.dispose();
		return body;
	}
}
