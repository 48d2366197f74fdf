/*
 * Supplies one card's image, sound and name from files under renzhika/data/<category>/ on external
 * storage, using file names from the wrapped RCard. The image is decoded on first use and cached,
 * and isReady tests whether the image file decodes.
 */
package com.syrafen.renzhika.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class RemoteCard implements ICard{
	private RCard card;
	private String category;
	private Bitmap bt;
	private Drawable image;
	private Context context;
	
	public RemoteCard(RCard card, String category, Context context) {
		this.card = card;
		this.category = category;
		this.context = context;
		bt = null; 
		image = null;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	@Override
	public Drawable getImage() {
		// The drawable is built on the first call and then reused, so a later setCategory does not
		// change the image returned.
		if (image == null) {
			image = new BitmapDrawable(context.getResources(), Environment.getExternalStorageDirectory() + "/renzhika/data/" + category + "/" + card.getImageFileName());
		}
		return image;
	}

	@Override
	public Uri getAudio() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/renzhika/data/" + category + "/" + card.getSoundFileName()));
	}

	@Override
	public String getCardName() {
		return card.getName();
	}
	
	@Override
	public void release() {
	// free the bitmap held by this card
		if (bt != null) {
			bt.recycle();
			bt = null;
		}
	}
	
	@Override
	public boolean isReady() {
		// Decodes the whole image just to prove the file is readable, then recycles it at once, so
		// a true result leaves no bitmap held.
		bt = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/renzhika/data/" + category + "/" + card.getImageFileName());
		if (bt == null) {
			return false;
		}
		else {
			bt.recycle();
			bt = null;
			return true;
		}
	}
}
