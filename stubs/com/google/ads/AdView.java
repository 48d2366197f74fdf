// Stand-in for the old Google AdMob SDK's banner, which no registry serves: a view that shows nothing
// but takes its ad size's room, and whose loadAd and destroy only log that they were reached.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private AdSize size;
	private String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(size.widthDp * density), widthMeasureSpec),
				resolveSize(Math.round(size.heightDp * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + adUnitId);
	}

	public void destroy() {
		Log.i("AdView", "destroy " + adUnitId);
	}
}
