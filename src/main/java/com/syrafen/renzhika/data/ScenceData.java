/*
 * Holds the three cards of one scene: the card being shown and two others. Each can be replaced on
 * its own, and nothing here rejects null.
 */
package com.syrafen.renzhika.data;

public class ScenceData {
	private ICard showingCard;
	private ICard otherCard1;
	private ICard otherCard2;
	
	public ScenceData(ICard showingCard, ICard otherCard1, ICard otherCard2) {
		this.showingCard = showingCard;
		this.otherCard1 = otherCard1;
		this.otherCard2 = otherCard2;
	}
	
	public ICard getShowingCard() {
		return showingCard;
	}
	public void setShowingCard(ICard showingCard) {
		this.showingCard = showingCard;
	}
	public ICard getOtherCard1() {
		return otherCard1;
	}
	public void setOtherCard1(ICard otherCard1) {
		this.otherCard1 = otherCard1;
	}
	public ICard getOtherCard2() {
		return otherCard2;
	}
	public void setOtherCard2(ICard otherCard2) {
		this.otherCard2 = otherCard2;
	}
}
