package com.syrafen.renzhika.data;

/**
 * One card of a downloaded book, read by Gson from the book's index; the files are named relative
 * to the book's folder.
 */
public class RCard {
	/**
	 * Gson fills these by field name, so renaming one breaks reading the index.
	 */
	private String imageFileName;
	private String soundFileName;
	private String name;

	public String getImageFileName() {
		return imageFileName;
	}

	public String getSoundFileName() {
		return soundFileName;
	}

	public String getName() {
		return name;
	}
}
