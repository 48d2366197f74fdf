/*
 * Plays GameView rounds through TestApp's helpers, reading the scene's private fields by
 * reflection: the prompt's text, the scene's children, the physics world and SoundManager's pool.
 * A right pick shows the card large, then hides it after idle(2200), adds a star and asks the next
 * card. A wrong pick shakes its slot, plays the wrong sound and then the card's sound, and costs
 * that round its star. Other tests cover the end-of-book dialog, sound replay, star kicks, tilt
 * gravity, long names and stream numbers.
 */
package com.syrafen.renzhika.view;

import static com.syrafen.renzhika.view.TestApp.idle;
import static com.syrafen.renzhika.view.TestApp.playing;
import static com.syrafen.renzhika.view.TestApp.raw;
import static com.syrafen.renzhika.view.TestApp.res;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Book;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.data.ICard;
import com.syrafen.renzhika.data.LCard;
import com.syrafen.renzhika.data.LocalCard;
import com.syrafen.renzhika.sound.SoundManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	/**
	 * The three answer slots, left to right.
	 */
	private static final int[] CHOICES = {R.id.image_choice_left, R.id.image_choice_mid, R.id.image_choice_right};
	private GameView game;

	@Before
	public void setUp() {
		TestApp.reset();
	}

	@Test
	public void rightPickShowsTheCardCheersAddsABouncingStarAndAsksTheNext() {
		game = TestApp.open(GameView.class).get();
		Set<Integer> slots = new HashSet<>();
		ImageView big = game.findViewById(R.id.cardImage);
		// Placement is random, so rounds run until the right card has shown in all three slots,
		// failing after 40.
		for (int round = 1; slots.size() < 3; round++) { // until the right card has been in every slot
			assertTrue(round < 40);
			ICard card = asked();
			ImageView right = choice(card, true);
			slots.add(right.getId());
			right.performClick();
			assertEquals(View.VISIBLE, big.getVisibility());
			assertEquals(res(card.getImage()), res(big.getDrawable()));
			assertNotNull(big.getAnimation());
			idle(2200);
			assertEquals(View.INVISIBLE, big.getVisibility());
			// Each round picked right adds one star, so the count equals the round number.
			assertEquals(round, stars().size());
			ICard next = asked();
			assertNotSame(card, next);
			assertTrue(playing(next.getAudio()));
		}
		boolean cheered = false;
		// The loop takes the ids from right_click_sound to right_click_sound4 as consecutive.
		for (int s = R.raw.right_click_sound; s <= R.raw.right_click_sound4; s++) { // the five cheers
			cheered |= sounds().wasResourcePlayed(s);
		}
		assertTrue(cheered);
		assertTrue(sounds().wasResourcePlayed(R.raw.adding_star_sound));
		Sprite star = stars().get(0);
		float x = star.getX(), y = star.getY();
		// The star's physics body moves it, so after 100 ms its position has changed.
		idle(100);
		assertTrue(x != star.getX() || y != star.getY());
	}

	@Test
	public void wrongPickShakesItPlaysWrongThenTheCardAndLosesTheRoundsStar() {
		game = TestApp.open(GameView.class).get();
		Set<Integer> shaken = new HashSet<>();
		for (int round = 0; shaken.size() < 3; round++) { // until every slot has been picked wrongly
			assertTrue(round < 20);
			ICard card = asked();
			for (int id : CHOICES) {
				ImageView pick = game.findViewById(id);
				// Skips the right slot; only wrong picks are made here.
				if (res(pick.getDrawable()) == res(card.getImage())) continue;
				// Waits out earlier sounds, so the playing checks below see only this pick's
				// sounds.
				idle(2100); // the sounds before are over
				pick.performClick();
				Animation shake = ((View) pick.getParent()).getAnimation();
				assertTrue(shake != null && !shake.hasEnded());
				shaken.add(id);
				assertTrue(playing(raw(R.raw.wrong_select_sound)));
				assertFalse(playing(card.getAudio()));
				// About a second after the wrong sound, the asked card's own sound plays again.
				idle(1100);
				assertTrue(playing(card.getAudio()));
			}
			choice(card, true).performClick();
			idle(2200);
			// A round with a wrong pick earns no star, so stars stay empty through all these
			// rounds.
			assertTrue(stars().isEmpty());
			assertNotSame(card, asked());
		}
		choice(asked(), true).performClick(); // a round picked right at once earns its star again
		idle(2200);
		assertEquals(1, stars().size());
	}

	@Test
	public void lastCardOffersOnceAgainAndLearnOtherCards() {
		Book fruit = (Book) BooksProvider.getInstance()
				.getBookByCaterory(RuntimeEnvironment.getApplication(), Constant.SHUIGUO);
		// Cuts the provider's fruit book to three cards, so the three rounds of playThrough end
		// the game.
		fruit.getCardList().subList(3, fruit.getSize()).clear();
		game = TestApp.open(GameView.class).get();
		Button again = playThrough().findViewById(R.id.button_ok);
		assertEquals(game.getString(R.string.once_again), again.getText().toString());
		again.performClick();
		assertTrue(game.isFinishing());
		// Once again finishes this game and starts GameView anew on the same category.
		Intent restart = shadowOf(game).getNextStartedActivity();
		assertEquals(GameView.class.getName(), restart.getComponent().getClassName());
		assertEquals(Constant.SHUIGUO, restart.getStringExtra(Constant.CATEGORY_KEY));

		game = Robolectric.buildActivity(GameView.class, restart).setup().get();
		Dialog dialog = playThrough();
		Button other = dialog.findViewById(R.id.button_cancel);
		assertEquals(game.getString(R.string.learn_other_cards), other.getText().toString());
		other.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(game.isFinishing());
	}

	@Test
	public void questionMarkReplaysTheSoundTouchedStarIsKickedTiltTurnsGravity() {
		// The accelerometer is added before the game opens, so the game can register with it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(accelerometer);
		game = TestApp.open(GameView.class).get();
		idle(2100);
		ICard card = asked();
		assertFalse(playing(card.getAudio()));
		// Touching the question-mark sprite replays the asked card's sound, which had already
		// ended.
		touch(getField(game, "questionMark"));
		assertTrue(playing(card.getAudio()));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {-3, 4, 0}).build());
		World world = getField(getField(game, "mPhysicsWorld"), "world");
		// The first two sensor values, -3 and 4, become the world's gravity unchanged.
		assertEquals(new Vector2(-3, 4), world.getGravity());

		choice(card, true).performClick();
		idle(2200);
		Sprite star = stars().get(0);
		// Each star's user data is its Box2D body, whose velocity a touch changes.
		Body body = (Body) star.getUserData();
		Vector2 before = body.getLinearVelocity().cpy();
		touch(star);
		assertNotEquals(before, body.getLinearVelocity());
	}

	@Test
	public void aNameOfFiveOrMoreCharactersIsAskedWhole() {
		List<ICard> cards = BooksProvider.getInstance()
				.getBookByCaterory(RuntimeEnvironment.getApplication(), Constant.SHUIGUO).getCardList();
		for (int i = 0; i < cards.size(); i++) {
			// Each card is rebuilt with four characters added to its name, so every name has five
			// or more. The round must still be asked and resolvable by name.
			LCard c = getField(cards.get(i), "card");
			cards.set(i, new LocalCard(new LCard(c.getImageResID(), c.getSoundResID(), c.getName() + "的大果子"),
					RuntimeEnvironment.getApplication()));
		}
		game = TestApp.open(GameView.class).get();
		assertNotNull(asked());
	}

	@Test
	@Config(shadows = StreamNumbers.class)
	public void stopSoundStopsTheStreamItsPlayStarted() {
		// Under StreamNumbers the first play returns stream 1000, not the sample id. stopSound
		// must pass that stream on for the two lists to match.
		SoundManager.playSound(R.raw.adding_star_sound, 1);
		SoundManager.stopSound(R.raw.adding_star_sound);
		assertEquals(StreamNumbers.started, StreamNumbers.stopped);
	}

	/** A sound pool that numbers its streams apart from its samples, as a device's does. */
	@Implements(SoundPool.class)
	public static class StreamNumbers extends ShadowSoundPool {
		static final List<Integer> started = new ArrayList<>(), stopped = new ArrayList<>();

		@Implementation
		protected int _play(int sample, float left, float right, int priority, int loop, float rate, int player) {
			super._play(sample, left, right, priority, loop, rate, player);
			// Stream ids start at 1000 and count up: the first play gives 1000, the second 1001.
			started.add(1000 + started.size());
			return started.get(started.size() - 1);
		}

		@Implementation
		protected void stop(int stream) {
			// Only records the stream; nothing is really stopped.
			stopped.add(stream);
		}
	}

	/** The card the prompt on the scene asks for. */
	private ICard asked() {
		// The prompt is read from the private text sprite. Its six-character prefix is dropped,
		// and the rest is looked up as a card name.
		String prompt = getField(getField(game, "showingPicName"), "text");
		assertTrue(prompt, prompt.startsWith("哪张卡片是 "));
		return CardsProvider.getInstance().getCardByName(prompt.substring(6));
	}

	/** The one choice showing the card, or one that does not; the three show three cards. */
	private ImageView choice(ICard card, boolean right) {
		List<Integer> pictures = new ArrayList<>();
		ImageView found = null;
		for (int id : CHOICES) {
			ImageView v = game.findViewById(id);
			pictures.add(res(v.getDrawable()));
			// With right true, this keeps the one slot showing the card's image; with right false,
			// the last slot that does not.
			if ((res(v.getDrawable()) == res(card.getImage())) == right) found = v;
		}
		// The three slots must show three different pictures, one of them the asked card.
		assertEquals(3, pictures.stream().distinct().count());
		assertTrue(pictures.contains(res(card.getImage())));
		return found;
	}

	private List<Sprite> stars() {
		List<Sprite> stars = new ArrayList<>();
		for (Object o : (List<?>) getField(getField(game, "mScene"), "children")) {
			if (o instanceof Sprite && ((Sprite) o).getUserData() instanceof Body) stars.add((Sprite) o);
		}
		return stars;
	}

	private static org.robolectric.shadows.ShadowSoundPool sounds() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}

	/** A finger down on the sprite's centre, in the view's pixels (the camera spans the view). */
	private void touch(Sprite s) {
		View view = game.findViewById(R.id.aeSurfaceView);
		// Scales from camera units to view pixels: a centre at half of CAMERA_WIDTH lands at half
		// the view's width.
		float x = (s.getX() + s.getWidth() / 2) * view.getWidth() / Constant.CAMERA_WIDTH;
		float y = (s.getY() + s.getHeight() / 2) * view.getHeight() / Constant.CAMERA_HEIGHT;
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
	}

	/** Picks the right card of every round of the three-card book; the dialog comes after the last. */
	private Dialog playThrough() {
		for (int round = 0; round < 3; round++) {
			Dialog shown = ShadowDialog.getLatestDialog();
			// No dialog may be showing before the last card has been answered.
			assertTrue(shown == null || !shown.isShowing());
			choice(asked(), true).performClick();
			idle(2200);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
