/*
 * Contract for one category of cards: its size, its live card list, category key, display name and
 * loaded flag, and a release step that frees its cards.
 */
package com.syrafen.renzhika.data;

import java.util.List;

public interface IBook {

	public int getSize();
	public List<ICard> getCardList();
	public String getCategory();
	public boolean isLoaded();
	public String getNameText();
	public void release();	
}
