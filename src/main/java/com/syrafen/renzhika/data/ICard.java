/*
 * Contract for one card: a picture as a Drawable, its sound as a Uri, a name, a readiness flag
 * checked before remote cards are added, and release.
 */
package com.syrafen.renzhika.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface ICard {
	public Drawable getImage();
	public Uri getAudio();
	public String getCardName();
	public boolean isReady();
	public void release();
}
