/*
 * Plain holder for one bundled card. It carries the drawable and raw resource ids plus the display
 * name. LocalCard turns the ids into a Drawable and an android.resource Uri when they are asked
 * for.
 */
package com.syrafen.renzhika.data;

public class LCard {
	private int imageResID;
	private int soundResID;
	private String name;
	
	public LCard(int imageResID, int soundResID, String name) {
		this.imageResID = imageResID;
		this.soundResID = soundResID;
		this.name = name;
	}
	
	public int getImageResID() {
		return imageResID;
	}
	public void setImageResID(int imageResID) {
		this.imageResID = imageResID;
	}
	public int getSoundResID() {
		return soundResID;
	}
	public void setSoundResID(int soundResID) {
		this.soundResID = soundResID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

}
