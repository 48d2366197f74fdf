/*
 * Holds one card category: its display name, category key, download location and icon resource id,
 * plus a card list filled through addCard or setCardList. getSize and getCardList both read that
 * one list. release frees each non-null card and then empties the list, so the book reports size
 * zero afterwards and can be filled again.
 */
package com.syrafen.renzhika.data;

import java.util.ArrayList;
import java.util.List;

public class Book implements IBook {
	
	private String name;
	private String category;
	private String downloadURL;
	private List<ICard> cardList = new ArrayList<ICard>();
	private int bookIconResID;

	public Book() {
	}
	
	public Book(String name, String category, String downloadURL, int iconRid) {
		this.name = name;
		this.category = category;
		this.downloadURL = downloadURL;
		this.bookIconResID = iconRid;
	}

	public int getBookIconResID() {
		return bookIconResID;
	}

	public void setBookIconResID(int bookIconResID) {
		this.bookIconResID = bookIconResID;
	}


	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void addCard(ICard card) {
		this.cardList.add(card);
	}

	@Override
	public int getSize() {
		return cardList.size();
	}

	/**
	 * Hands back the live list, not a copy, so a caller that shuffles or edits it changes this
	 * book's order and contents.
	 */
	@Override
	public List<ICard> getCardList() {
		return cardList;
	}

	public void setCardList(List<ICard> cardList) {
		this.cardList = cardList;
	}

	@Override
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public void release() {
		// A null list from setCardList(null) is tolerated here, although getSize would still fail
		// on it.
		if(cardList == null) return;
		
		for(ICard card : cardList) {
			if(card!= null) card.release();
		}
		cardList.clear();
	}

	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public String getNameText() {
		return name;
	}
}
