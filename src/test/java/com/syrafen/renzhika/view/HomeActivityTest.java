/*
 * Checks the home screen under Robolectric: the promotion pager with its arrows and animated
 * finger, what a tapped item starts, the shelf and rate buttons, and the two-press back exit.
 * JUnit makes a new test object for each test, so each test gets its own fully set-up activity.
 * The helpers find an item by its shown name and then walk up to its page, so the checks depend on
 * text rather than on child positions.
 */
package com.syrafen.renzhika.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.sound.SoundManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * setup() runs the activity through create, start and resume, so the pager is filled before
	 * any test reads it.
	 */
	private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

	/** The promotion item (a HomeFlashAppItemView) whose name shows this text. */
	private View item(String name) {
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may show the name, so a name that appears twice fails here.
		assertEquals(name, 1, found.size());
		// The name's text view sits two levels below the item, so the item is the text view's
		// grandparent.
		return (View) found.get(0).getParent().getParent();
	}

	private void assertPage(String[] names, boolean firstIsNew) {
		ViewGroup page = (ViewGroup) item(names[0]).getParent();
		// The page is the first item's parent, and the child count shows that no other item shares
		// that page.
		assertEquals(names.length, page.getChildCount());
		for (int i = 0; i < names.length; i++) {
			View v = page.getChildAt(i);
			assertEquals(names[i], ((TextView) v.findViewById(R.id.appText)).getText().toString());
			boolean isNew = v.findViewById(R.id.newArrivalBtn).getVisibility() == View.VISIBLE;
			// Only the first item of a page with firstIsNew may show the new-arrival badge; for
			// the first page, i=0 expects it visible and i=1 to 3 expect it hidden.
			assertEquals(names[i], firstIsNew && i == 0, isNew);
		}
	}

	private void assertArrows(int left, int right) {
		assertEquals(left, home.findViewById(R.id.navigateLeft).getVisibility());
		assertEquals(right, home.findViewById(R.id.navigateRight).getVisibility());
	}

	@Test
	public void showsBundledItemsFourAPageWithArrowsAndFinger() {
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_flash_pager);
		// Six bundled items at four a page give two pages, holding four and then two items.
		assertEquals(2, pager.getAdapter().getCount());
		assertPage(new String[] {"圆圆儿歌", "圆圆唐诗", "圆圆讲故事", "圆圆学粤语"}, true);
		assertPage(new String[] {"圆圆认知卡", "圆圆数数"}, false);
		assertArrows(View.INVISIBLE, View.VISIBLE);
		pager.setCurrentItem(1);
		assertArrows(View.VISIBLE, View.INVISIBLE);
		pager.setCurrentItem(0);
		assertArrows(View.INVISIBLE, View.VISIBLE);

		Animation finger = home.findViewById(R.id.fingerView).getAnimation();
		// Moving the paused main looper on by 3 s lets the finger animation begin, and it is still
		// running at that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(finger.hasStarted());
		assertFalse(finger.hasEnded());
	}

	@Test
	public void tappingAnItemOpensTheWebPageTheMarketOrTheInstalledApp() {
		item("圆圆唐诗").performClick();
		// getNextStartedActivity takes the intent off the queue, so each later call sees only the
		// next tap's intent.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.appstudio.example/tongyao", web.getDataString());

		// With nothing able to resolve the market link, the first tap fell back to the web page;
		// registering a store activity for that URI makes the second tap open the market.
		ShadowPackageManager pm = shadowOf(home.getPackageManager());
		Uri market = Uri.parse("market://details?id=com.example.tangshi");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "com.example.store.Details";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
		item("圆圆唐诗").performClick();
		assertEquals(market, shadowOf(home).getNextStartedActivity().getData());

		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.tangshi";
		// Once the package is installed with a launcher activity, the third tap starts the app
		// itself, even though the market entry is still registered.
		pm.installPackage(app);
		ComponentName main = new ComponentName(app.packageName, "com.example.tangshi.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, launcher);
		item("圆圆唐诗").performClick();
		assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
	}

	@Test
	public void tongYaoButtonPlaysTheSwitchSoundAndOpensTheShelf() throws Exception {
		home.findViewById(R.id.tongYaoButton).performClick();
		assertEquals(BookView.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// mSoundPool is static, which is why get(null) reads it.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.switch_game_mode_sound));
	}

	@Test
	public void rateUsButtonOpensTheAppExchange() {
		home.findViewById(R.id.rateusBotton).performClick();
		// The first log line under this tag records an addView call of type 7 made from
		// HomeActivity.
		assertEquals("addView 7 from HomeActivity",
				ShadowLog.getLogsForTag("ExchangeViewManager").get(0).msg);
	}

	@Test
	public void backOnceWarnsAndAgainWithinTwoSecondsExits() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals(home.getString(R.string.text_click_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Sleeps 2.5 s of real time, past the two-second window, so this press counts as a first
		// press again and shows a second toast.
		Thread.sleep(2500);
		home.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		// A press right after the previous one finishes the activity and kills the process.
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
