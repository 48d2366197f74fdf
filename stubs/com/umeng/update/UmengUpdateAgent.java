// Stand-in for the Umeng update SDK, which no registry serves: the call only logs that it was reached.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context.getClass().getSimpleName());
	}
}
