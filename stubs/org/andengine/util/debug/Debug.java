// Stand-in for AndEngine's debug log: writes to Android's log.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	public static void d(String message) {
		Log.d("AndEngine", message);
	}
}
