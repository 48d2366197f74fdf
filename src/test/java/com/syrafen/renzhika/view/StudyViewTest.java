/*
 * Drives the study and game screens for the fruit book through TestApp: it records the media
 * players that get created, moves the main looper's clock with idle, and builds sound URIs from
 * raw ids. setUp resets books, players and sounds before each test, so nothing carries over
 * between tests. The first test checks that the shuffled card pages show the right picture, name
 * and sound; the second checks that the music toggle's saved setting passes from the game screen
 * to the study screen.
 */
package com.syrafen.renzhika.view;

import static com.syrafen.renzhika.view.TestApp.idle;
import static com.syrafen.renzhika.view.TestApp.playing;
import static com.syrafen.renzhika.view.TestApp.raw;
import static com.syrafen.renzhika.view.TestApp.res;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.data.ICard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudyViewTest {
	@Before
	public void setUp() {
		// Has to run before any screen opens, because the screens read the providers and sounds it
		// replaces when they are created.
		TestApp.reset();
	}

	@Test
	public void pagesThroughTheShuffledFruitCardsWithPictureNameAndSound() {
		// The fruit cards in the order the book is made, by name.
		Map<String, ICard> cards = new HashMap<>();
		List<String> madeOrder = new ArrayList<>();
		// Builds the book from a fresh BooksProvider, keyed by card name, so each page's name text
		// can be matched to its card.
		for (ICard c : new BooksProvider().getBookByCaterory(RuntimeEnvironment.getApplication(),
				Constant.SHUIGUO).getCardList()) {
			cards.put(c.getCardName(), c);
			madeOrder.add(c.getCardName());
		}
		StudyView study = TestApp.open(StudyView.class).get();
		ViewPager pager = study.findViewById(R.id.pager);
		assertEquals(35, pager.getAdapter().getCount());
		assertTrue(((ViewGroup) study.findViewById(R.id.mainLayout)).getChildAt(0) instanceof AdView);
		// The ad banner comes first in mainLayout, and a positive pager height shows the pager
		// still gets room next to it.
		assertTrue(pager.getHeight() > 0);

		// "Tap and see", then the first card's sound.
		ICard first = cards.get(name(page(study, 0)));
		assertTrue(playing(raw(R.raw.diandiankanba)));
		assertFalse(playing(first.getAudio()));
		// Every sound except the music lasts 1000 ms, so the first card's sound starts only once
		// the opening prompt has ended, after 1.1 s.
		idle(1100);
		assertTrue(playing(first.getAudio()));

		List<String> shown = new ArrayList<>();
		for (int n = 0; n < 35; n++) {
			// The page is selected before it is fetched, because its fragment exists only once the
			// pager has created it.
			pager.setCurrentItem(n);
			View page = page(study, n);
			ICard card = cards.get(name(page));
			ImageView picture = page.findViewById(R.id.cardPicimage);
			assertEquals(res(card.getImage()), res(picture.getDrawable()));
			assertTrue(playing(card.getAudio()));
			shown.add(card.getCardName());
		}
		assertEquals(35, new HashSet<>(shown).size());
		// 35 distinct names show that every card appears once, and an order different from the
		// made order shows the pages were shuffled.
		assertNotEquals(madeOrder, shown);

		ICard last = cards.get(shown.get(34));
		for (int tapped : new int[] {R.id.cardPicimage, R.id.cardNameText}) {
			// Waiting 1.1 s lets the last card's one-second sound end; tapping the picture, and
			// then the name, must start it again.
			idle(1100);
			assertFalse(playing(last.getAudio()));
			page(study, 34).findViewById(tapped).performClick();
			assertTrue(playing(last.getAudio()));
		}
	}

	@Test
	public void musicButtonTogglesMusicSavesItAndSwitchesIconOnGameAndStudy() {
		ActivityController<GameView> game = TestApp.open(GameView.class);
		ImageButton button = game.get().findViewById(R.id.musicButtonGameView);
		assertTrue(playing(raw(R.raw.bg_sound)));
		assertEquals(R.drawable.ic_music_on, res(button.getDrawable()));
		button.performClick();
		assertFalse(playing(raw(R.raw.bg_sound)));
		assertEquals(R.drawable.ic_music_off, res(button.getDrawable()));
		assertFalse(Utils.isMusicOn(game.get()));
		// The game screen is paused before the study screen opens, so only one screen holds the
		// music.
		game.pause();

		ActivityController<StudyView> study = TestApp.open(StudyView.class);
		button = study.get().findViewById(R.id.musicButton);
		// The study screen reads the saved setting that was switched off on the game screen.
		assertFalse(playing(raw(R.raw.bg_sound)));
		assertEquals(R.drawable.ic_music_off, res(button.getDrawable()));
		button.performClick();
		assertTrue(playing(raw(R.raw.bg_sound)));
		assertEquals(R.drawable.ic_music_on, res(button.getDrawable()));
		assertTrue(Utils.isMusicOn(study.get()));
		study.pause();
		// Music follows the screen's lifecycle: it stops on pause and starts again on resume.
		assertFalse(playing(raw(R.raw.bg_sound)));
		study.resume();
		assertTrue(playing(raw(R.raw.bg_sound)));
	}

	private static View page(StudyView study, int n) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>";
		// for a page that has not been created, this finds null.
		return study.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
	}

	private static String name(View page) {
		return ((TextView) page.findViewById(R.id.cardNameText)).getText().toString();
	}
}
