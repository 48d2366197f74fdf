package com.syrafen.renzhika;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrafen.renzhika.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, from its launcher HomeActivity (created, started, resumed), and
 * prints the home screen's views: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void home() {
		// setup() runs create, start and resume, so the layout exists before it is printed.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// Hidden and gone views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		// Only ids above 0xffffff carry a package byte and have an entry name; smaller ids would
		// make getResourceEntryName throw.
		String id = v.getId() > 0xffffff ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
