/*
 * Tests CardsProvider's rounds against the built-in fruit book. Each test starts from a fresh
 * provider. The first test checks that a round asks a card not yet asked, beside two other cards,
 * until the book ends, and that setting the same book again restarts it. The second test checks
 * that setting another book empties the old book's card list.
 */
package com.syrafen.renzhika.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardsProviderTest {
	private IBook fruit;
	private CardsProvider cards;

	@Before
	public void setUp() {
		// Clearing the static instance makes getInstance build a new provider, so no book or round
		// state carries over from another test.
		CardsProvider.provider = null;
		cards = CardsProvider.getInstance();
		fruit = new BooksProvider().getBookByCaterory(RuntimeEnvironment.getApplication(), Constant.SHUIGUO);
	}

	@Test
	public void eachRoundAsksANewCardBesideTwoOtherDistinctCardsUntilTheBookEnds() {
		for (int game = 0; game < 10; game++) { // the same book again restarts it; the picks are random
			cards.setCurBook(fruit);
			Set<ICard> asked = new HashSet<>();
			// 35 rounds, one for each card: asked.size reaching 35 and the null that follows show
			// the book yields exactly 35 asked cards.
			for (int round = 0; round < 35; round++) {
				assertTrue(cards.isGoThruCurrBook());
				ScenceData d = cards.getOneScenceData();
				asked.add(d.getShowingCard());
				assertEquals(3, new HashSet<>(Arrays.asList(d.getShowingCard(), d.getOtherCard1(),
						d.getOtherCard2())).size());
			}
			assertEquals(35, asked.size());
			assertNull(cards.getOneScenceData());
			assertFalse(cards.isGoThruCurrBook());
		}
	}

	@Test
	public void anotherBookReleasesTheOldOne() {
		cards.setCurBook(fruit);
		Book animals = new Book("动物", Constant.DONGWU, Constant.RENZHIKA_CATEGORY_DONGWU_URL, 0);
		// A copy, because the sublist is a view of the fruit list, and that list is emptied by the
		// switch at the next call.
		animals.setCardList(new ArrayList<>(fruit.getCardList().subList(0, 3)));
		cards.setCurBook(animals);
		// Releasing a book shows here as its card list being empty, so fruit cannot be played
		// again after this.
		assertTrue(fruit.getCardList().isEmpty());
		assertSame(animals, cards.getCurBook());
		assertTrue(cards.isGoThruCurrBook());
	}
}
