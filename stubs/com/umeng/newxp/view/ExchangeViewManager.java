// Stand-in for the Umeng app-exchange SDK's view manager, which no registry serves: addView only logs that it was reached.
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	public void addView(int type, View parent, Drawable[] drawables) {
		Log.i("ExchangeViewManager", "addView " + type + " from " + context.getClass().getSimpleName());
	}
}
