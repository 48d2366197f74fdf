// Stand-in for the Umeng analytics SDK, which no registry serves: each call only logs that it was reached.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.i("MobclickAgent", "onError " + context.getClass().getSimpleName());
	}
}
