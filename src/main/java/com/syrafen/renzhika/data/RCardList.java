/*
 * Target type for Gson when it parses a category index. The JSON's cardList array fills the field
 * of that name, and the field stays null when the key is absent.
 */
package com.syrafen.renzhika.data;

import java.util.List;

public class RCardList {
	List<RCard> cardList = null;
	public RCardList(List<RCard> cardList) {
		this.cardList = cardList;
	}
	public List<RCard> getCardList() {
		return cardList;
	}
	public void setCardList(List<RCard> cardList) {
		this.cardList = cardList;
	}
}
