/*
 * Tests ImageLoader against an in-process HTTP server that counts its requests and serves
 * /w{N}.png as an N-pixel-wide PNG. Widths tell the images apart, and the hit count shows when a
 * cache answered instead of the network. The first test follows a home-screen icon from a
 * GBK-encoded app list through the memory cache, the file cache and clearCache. The second test
 * checks that an image loaded for an old URL, or a failed load, never replaces the view's current
 * image.
 */
package com.syrafen.renzhika.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.view.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private HttpServer server;
	private final AtomicInteger hits = new AtomicInteger();
	private String base;

	/** Serves /w{N}.png as an N x 5 PNG; anything else is 404. */
	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			String path = ex.getRequestURI().getPath();
			if (!path.matches("/w\\d+\\.png")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// Removing every non-digit leaves N, e.g. /w7.png gives width 7.
			int width = Integer.parseInt(path.replaceAll("\\D", ""));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static int width(ImageView v) {
		// Returns -1 when the view holds no bitmap, which tells an empty view apart from any
		// served width.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static void awaitWidth(ImageView v, int width) throws InterruptedException {
		// Polls for up to 200 rounds of 50 ms, running the main looper each time so the loader's
		// posted set can take effect.
		for (int i = 0; i < 200 && width(v) != width; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(width, width(v));
	}

	@Test
	public void homeIconIsDownloadedThenServedFromMemoryAndFileCaches() throws Exception {
		File list = new File(Environment.getExternalStorageDirectory(), "renzhika/shiwu.json");
		list.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(list)) {
			out.write(("{\"versionCode\":2,\"extendList\":[{\"appName\":\"测试儿歌\",\"imageUrl\":\"" + base
					+ "w7.png\",\"appPackageName\":\"com.example.test\"}]}\n").getBytes("GBK"));
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, "测试儿歌", View.FIND_VIEWS_WITH_TEXT);
		ImageView icon = (ImageView) ((View) found.get(0).getParent()).findViewById(R.id.appButton);
		awaitWidth(icon, 7);
		// One request: the icon was downloaded once.
		assertEquals(1, hits.get());

		ImageLoader loader = home.getImageLoader();
		ImageView again = new ImageView(home);
		loader.DisplayImage(base + "w7.png", again);
		// Same loader, so a memory hit sets the bitmap synchronously with no wait.
		assertEquals(7, width(again));

		ImageView fromFile = new ImageView(home);
		// A new loader has an empty memory map but the same cache folder, so the file answers and
		// the hit count stays at 1.
		new ImageLoader(home).DisplayImage(base + "w7.png", fromFile);
		awaitWidth(fromFile, 7);
		assertEquals(1, hits.get());

		loader.clearCache();
		ImageView cleared = new ImageView(home);
		loader.DisplayImage(base + "w7.png", cleared);
		// clearCache empties both levels. The view stays empty until a second download arrives.
		assertEquals(-1, width(cleared));
		awaitWidth(cleared, 7);
		assertEquals(2, hits.get());
	}

	@Test
	public void viewKeepsItsImageAgainstStaleAndFailedDownloads() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoader loader = new ImageLoader(view.getContext());
		// Clears the looper first, so the next wait sees only the loader's own post.
		shadowOf(Looper.getMainLooper()).idle();
		loader.DisplayImage(base + "w3.png", view);
		// Waits while the main looper is idle, i.e. until the w3 result has been posted but not
		// yet run.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// Pointing the view at w9 before the w3 post runs makes that post find a different URL and
		// skip the set.
		loader.DisplayImage(base + "w9.png", view);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, width(view));
		awaitWidth(view, 9);

		loader.DisplayImage(base + "missing.png", view);
		// The third request is the failing one; the sleep and idle give any post time to arrive
		// before the check.
		for (int i = 0; i < 200 && hits.get() < 3; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, width(view));
	}
}
