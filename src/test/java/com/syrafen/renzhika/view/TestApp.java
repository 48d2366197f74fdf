package com.syrafen.renzhika.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.sound.MediaPlayerImpl;
import com.syrafen.renzhika.sound.SoundManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Shared steps: the shelf's set-up before study and game, Android's media part, the clock. */
class TestApp {
	/**
	 * Every MediaPlayer made during a test, filled by the create listener.
	 */
	private static final List<MediaPlayer> players = new ArrayList<>();

	/** Fresh books and players; every sound but the music lasts 1 s; sounds set up as the shelf does. */
	static void reset() {
		BooksProvider.provider = new BooksProvider();
		CardsProvider.provider = null;
		MediaPlayerImpl.getInstance().clear();
		players.clear();
		// The looping music lasts an hour: a looping shadow player doubles its events at each end.
		DataSource music = DataSource.toDataSource(RuntimeEnvironment.getApplication(), raw(R.raw.bg_sound));
		// Every sound but the music lasts 1000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 3_600_000 : 1000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the music task's worker thread, run in place
		// Set before initSounds and loadBasicSounds so the players made there are tracked too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SoundManager.initSounds(RuntimeEnvironment.getApplication());
		SoundManager.loadBasicSounds();
	}

	/** Opens a screen for the fruit book the way the shelf does. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(Constant.CATEGORY_KEY, Constant.SHUIGUO);
		return Robolectric.buildActivity(screen, i).setup();
	}

	/** Whether the sound plays now; a sound the app names must be a resource of its own, as on a device. */
	static boolean playing(Uri sound) {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getPackageName(), sound.getAuthority());
		assertEquals("raw", app.getResources().getResourceTypeName(Integer.parseInt(sound.getLastPathSegment())));
		DataSource source = DataSource.toDataSource(app, sound);
		for (MediaPlayer p : players) {
			ShadowMediaPlayer s = shadowOf(p);
			// A paused or completed player does not count, only a started one.
			if (s.getState() == ShadowMediaPlayer.State.STARTED && source.equals(s.getDataSource())) {
				return true;
			}
		}
		return false;
	}

	static Uri raw(int id) {
		// This package must match the app's, or playing rejects the URI.
		return Uri.parse("android.resource://com.syrafen.renzhika/" + id);
	}

	static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock and runs what falls due; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
