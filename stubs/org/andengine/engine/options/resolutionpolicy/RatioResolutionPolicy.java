// Stand-in for AndEngine's ratio resolution policy: holds the size whose ratio the view keeps.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	private final float width;
	private final float height;

	public RatioResolutionPolicy(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
