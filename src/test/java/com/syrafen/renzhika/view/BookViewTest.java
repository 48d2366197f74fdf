/*
 * Tests the book shelf of BookView, bound to a DownloadService the test creates. The tests check
 * that the twelve books lie three to a page with their names, icons, new-added marks and download
 * levels. They also check that the mode button toggles whether a book opens GameView or StudyView,
 * and that the feedback, app and about buttons act. Pages are reached through the pager and read
 * from the fragment the pager created for them.
 */
package com.syrafen.renzhika.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.dm.DownloadService;
import com.syrafen.renzhika.sound.SoundManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The book shelf: books and pages, the game mode, and the feedback, app and about buttons. */
@RunWith(RobolectricTestRunner.class)
public class BookViewTest {
	private ServiceController<DownloadService> svc;

	@Before
	public void reset() {
		// A fresh provider, so books start as the provider first builds them.
		BooksProvider.provider = new BooksProvider();
	}

	@After
	public void stop() {
		if (svc != null) svc.destroy();
	}

	/** BookView as HomeActivity opens it, bound to a DownloadService (Android's part, done here). */
	BookView start() {
		Application app = RuntimeEnvironment.getApplication();
		svc = Robolectric.buildService(DownloadService.class).create();
		// Registering the binder lets BookView's bindService reach the service built here.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), svc.get().onBind(null));
		return Robolectric.buildActivity(BookView.class).setup().get();
	}

	/** The tiles on shelf page p, as the pager shows it. */
	static ViewGroup page(BookView a, int p) {
		ViewPager pager = a.findViewById(R.id.book_pager);
		pager.setCurrentItem(p, false);
		// Idling lets the pager attach page p's fragment before its view is read.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.book_pager + ":" + p)
				.getView().findViewById(R.id.booKContainerLayout);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int level(View tile) {
		return ((ImageView) tile.findViewById(R.id.downloadIndicate)).getDrawable().getLevel();
	}

	static String opened(BookView a, Class<?> screen) {
		// Takes the next activity BookView started, checks its class and returns the category it
		// was asked to open.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i.getStringExtra(Constant.CATEGORY_KEY);
	}

	@Test
	public void shelfShowsTwelveBooksThreeAPageThenMoreCards() {
		BookView a = start();
		String[] names = {"文具", "水果", "食品", "乐器", "日常用品", "形状", "交通工具", "蔬菜", "字母和数字", "动物", "植物", "国旗"};
		// Twelve books at three a page make four pages, plus one page for the more-cards tile:
		// five.
		assertEquals(5, ((ViewPager) a.findViewById(R.id.book_pager)).getAdapter().getCount());
		for (int p = 0; p < 4; p++) {
			ViewGroup tiles = page(a, p);
			assertEquals(3, tiles.getChildCount());
			for (int i = 0; i < 3; i++) {
				View t = tiles.getChildAt(i);
				String n = names[p * 3 + i];
				assertEquals(n, text(t, R.id.icon_text));
				int icon = BooksProvider.getInstance().getBooksList().get(p * 3 + i).getBookIconResID();
				assertEquals(icon, shadowOf(((ImageView) t.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());
				boolean isNew = n.equals("食品") || n.equals("文具");
				assertEquals(n, isNew ? View.VISIBLE : View.INVISIBLE, t.findViewById(R.id.newAddedIndicate).getVisibility());
				// Only the fruit book starts at level 4, fully on the device; the rest are at 0.
				assertEquals(n, n.equals("水果") ? 4 : 0, level(t));
			}
		}
		ViewGroup last = page(a, 4);
		assertEquals(1, last.getChildCount());
		assertEquals(a.getString(R.string.more_card_tbupdate), text(last.getChildAt(0), R.id.icon_text));
		last.getChildAt(0).performClick();
		assertEquals(a.getString(R.string.more_card_tbupdate_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameModeSwitchesWhatTheFruitBookOpens() throws Exception {
		BookView a = start();
		ImageView mode = a.findViewById(R.id.gameMode);
		View fruit = page(a, 0).getChildAt(1);
		// In the starting mode a book opens GameView.
		fruit.performClick();
		assertEquals("shuiguo", opened(a, GameView.class));

		mode.performClick();
		assertEquals(R.drawable.study, shadowOf(mode.getDrawable()).getCreatedFromResId());
		// SoundManager keeps its pool in a private static field, which is read by reflection to
		// check that the switch sound played.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.switch_game_mode_sound));
		fruit.performClick();
		assertEquals("shuiguo", opened(a, StudyView.class));

		mode.performClick();
		assertEquals(R.drawable.guess, shadowOf(mode.getDrawable()).getCreatedFromResId());
		fruit.performClick();
		assertEquals("shuiguo", opened(a, GameView.class));
	}

	@Test
	public void feedbackAppAndAboutButtons() {
		BookView a = start();
		a.findViewById(R.id.feedbackButton).performClick();
		// These buttons are checked through the INFO lines they log under the given tags.
		assertTrue(logged("UMFeedbackService", "openUmengFeedbackSDK"));
		a.findViewById(R.id.appButton).performClick();
		assertTrue(logged("ExchangeViewManager", "addView"));

		a.findViewById(R.id.aboutButton).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoView.class.getName(), i.getComponent().getClassName());
		InfoView info = Robolectric.buildActivity(InfoView.class, i).setup().get();
		assertEquals(a.getString(R.string.aboutUS), text(info.getWindow().getDecorView(), R.id.aboutText));
	}

	static boolean logged(String tag, String start) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// True when any INFO line under the tag starts with the given text.
		return logs.stream().anyMatch(l -> l.type == Log.INFO && l.msg.startsWith(start));
	}
}
