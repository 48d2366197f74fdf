/*
 * Tracks the book currently being played and how far play has moved through it. setCurBook
 * switches books, resets the position and shuffles the cards. getOneScenceData then hands out each
 * card once, in that shuffled order, together with two other cards from the same book. The lookup
 * methods read the same current book, so setCurBook must be called before any of them.
 */
package com.syrafen.renzhika.data;

import java.util.Collections;
import java.util.Random;

public class CardsProvider {
	private IBook curBook = null;
	private int startingNumber = 0, showingCardIndex = 0;
	public static CardsProvider provider = new CardsProvider();
	
	/**
	 * 私有化的构造函数
	 */
	private CardsProvider() {
		super();
	}

	/**
	 * 获取唯一可用的类实例
	 */
	public static synchronized CardsProvider getInstance() {
		if (null == provider) {
			provider = new CardsProvider();
		}
		return provider;
	}
	
	/**
	 * Returns null once every card has been shown. Otherwise it pairs the next card with two
	 * random distinct cards from the book, neither of which is that card. The book needs at least
	 * three cards, or the second loop has no index left to pick.
	 */
	public ScenceData getOneScenceData() {
		if(showingCardIndex >= curBook.getSize()) return null;
		
		int r1 = 0, r2 = 0;
		Random r = new Random();
		
		do{
			r1 = r.nextInt(curBook.getSize());
		}while(r1==showingCardIndex);
		
		do{
			r2 = r.nextInt(curBook.getSize());
		}while(r2 == showingCardIndex || r2==r1);
		
		// The post-increment moves the position on only after the current card has been read. In a
		// five-card book the scenes use cards 0 to 4, and the sixth call returns null.
		return new ScenceData(curBook.getCardList().get(showingCardIndex++), curBook.getCardList().get(r1), curBook.getCardList().get(r2));
	}

	public boolean isGoThruCurrBook() {
		return showingCardIndex < curBook.getSize();
	}
	
	public ICard getCardByName(String name) {
		if(name != null && !name.equals("")) {
			if(curBook.getCardList() != null) {
				for(ICard cd : curBook.getCardList()) {
					if(name.equals(cd.getCardName())) return cd;
				}
			}	
		}
		return null;
	}
	
	public int getCardsNumber() {
		return curBook.getSize();
	}
	
	public ICard getCardByIndex(int index){
		if(curBook != null && (index >= 0 && index < curBook.getSize())) {
			return curBook.getCardList().get(index);
		} else {
			return null;
		}
	}

	public IBook getCurBook() {
		return curBook;
	}

	/**
	 * When the new book has the same display name as the current one, the current object is kept
	 * and the new one is ignored. A different name releases the old book's cards first. A null
	 * argument changes nothing. In every non-null case the position returns to zero and the kept
	 * book's own list is reshuffled in place.
	 */
	public void setCurBook(IBook curBook) {
		if(curBook != null){
			if(this.curBook != null) {
				if (!this.curBook.getNameText().equals(curBook.getNameText())) {
					this.curBook.release();
					this.curBook = curBook;
				}
			} else {
				this.curBook = curBook;
			}

			showingCardIndex = 0;
			Collections.shuffle(this.curBook.getCardList());
		}
	}
	
}
