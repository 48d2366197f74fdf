// Stand-in for the old Google AdMob SDK's banner sizes, which no registry serves.
package com.google.ads;

public enum AdSize {
	BANNER
}
