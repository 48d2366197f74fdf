// Stand-in for the old Google AdMob SDK's banner sizes, which no registry serves.
package com.google.ads;

public enum AdSize {
	BANNER(320, 50);

	final int widthDp;
	final int heightDp;

	AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
}
