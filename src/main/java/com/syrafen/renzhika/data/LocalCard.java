package com.syrafen.renzhika.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class LocalCard implements ICard {

	private Context context;
	private LCard card;
	
	public LocalCard(LCard card, Context  context) {
		this.card = card;
		this.context = context;
	}
	
	@Override
	public Drawable getImage() {
		// The drawable is fetched from resources on every call, not cached.
		return context.getResources().getDrawable(card.getImageResID());
	}

	@Override
	public Uri getAudio() {
		return Uri.parse("android.resource://com.syrafen.renzhika/" + card.getSoundResID());    
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void release() {
	}

	@Override
	public String getCardName() {
		return card.getName();
	}


}
