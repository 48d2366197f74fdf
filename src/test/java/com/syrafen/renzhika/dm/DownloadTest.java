/*
 * The tests build card packs in memory as zips, serve them from an in-process HTTP server on
 * loopback, and drive the shelf or the service binder directly. They check the download tile's
 * indicator levels: 0 before, 2 while downloading, 3 after failing and 4 once on the device. A
 * latch holds the server's answer, so each in-between state can be asserted. The static providers
 * are replaced before each test, and the server and service are stopped after it.
 */
package com.syrafen.renzhika.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Book;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.CardsProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.data.IBook;
import com.syrafen.renzhika.view.BookView;
import com.syrafen.renzhika.view.StudyView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloaded books: a download from the shelf, against a local server; a book on the device
 * plays; and the rules of DownloadService, Decompress and BooksProvider they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Three card names. Every pack the tests build from them yields a three-card book.
	 */
	static final String[] CARDS = {"铅笔", "橡皮", "尺子"};
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder that downloaded books are unpacked into, one subfolder per category.
	 */
	private final File data = new File(Environment.getExternalStorageDirectory(), "renzhika/data");
	private ServiceController<DownloadService> svc;
	private HttpServer server;

	@Before
	public void reset() {
		// A new BooksProvider drops any download URL a previous test set on a book. The null
		// CardsProvider is rebuilt on first use.
		BooksProvider.provider = new BooksProvider();
		CardsProvider.provider = null;
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
		if (svc != null) svc.destroy();
	}

	/** Zip pack as the card server holds it: index (one GBK line), images, sounds, zComplete. */
	static byte[] pack(String cat, String... names) throws IOException {
		// The pack starts with a directory entry named after the category. Card i gets c{i}.png, a
		// 4 x 4 PNG, and c{i}.wav, 300 zero bytes, as named in the index.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry(cat + "/"));
			StringBuilder json = new StringBuilder("{\"cardList\":[");
			for (int i = 0; i < names.length; i++) {
				json.append(i > 0 ? "," : "").append("{\"imageFileName\":\"c" + i + ".png\",\"soundFileName\":\"c"
						+ i + ".wav\",\"name\":\"" + names[i] + "\"}");
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				put(z, cat + "/c" + i + ".png", png.toByteArray());
				put(z, cat + "/c" + i + ".wav", new byte[300]);
			}
			// The index is named after the category inside its folder, e.g. wenju/wenju.json.
			// zComplete comes last and is empty.
			put(z, cat + "/" + cat + ".json", (json + "]}").getBytes("GBK"));
			put(z, cat + "/zComplete", new byte[0]);
		}
		return out.toByteArray();
	}

	static void put(ZipOutputStream z, String name, byte[] bytes) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(bytes);
	}

	/** Unpacks as the download does, into renzhika/data/. */
	void unpack(byte[] zip) throws IOException {
		// The zip is written to a file first because Decompress reads from a path. The target path
		// ends with a slash.
		File f = new File(Environment.getExternalStorageDirectory(), "p.zip");
		Files.write(f.toPath(), zip);
		new Decompress(f.getPath(), data.getPath() + "/").unzip(null, 0, 0);
	}

	/** Serves body on 127.0.0.1; the answer waits for gate, and asked counts down on the request. */
	String serve(byte[] body, CountDownLatch asked, CountDownLatch gate) throws IOException {
		// Port 0 lets the system pick a free port, which the returned URL reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/p.zip", ex -> {
			// Counted down before waiting, so the test learns that the request arrived while the
			// answer is still held back for up to 20 seconds.
			asked.countDown();
			try {
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip";
	}

	/** A local URL that nothing serves. */
	static String deadUrl() throws IOException {
		// The try block closes the socket on return, so the port it picked has no listener.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/p.zip";
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 50 ms, about 20 seconds. Each round runs the main looper first, so
		// callbacks the service posted take effect before the check.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static Book book(String cat) {
		// Matches the category key, e.g. wenju; an unknown key fails the test.
		for (Book b : BooksProvider.getInstance().getBooksList()) if (b.getCategory().equals(cat)) return b;
		throw new AssertionError(cat);
	}

	BookView start() {
		// Android binds the activity to the service. Here the service's binder is registered for
		// its component, so BookView's bindService receives it.
		svc = Robolectric.buildService(DownloadService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), svc.get().onBind(null));
		return Robolectric.buildActivity(BookView.class).setup().get();
	}

	/** The first tile of the shelf's first page: 文具 (wenju). */
	static View wenju(BookView a) {
		((ViewPager) a.findViewById(R.id.book_pager)).setCurrentItem(0, false);
		// Idling lets the pager create page 0's fragment view before it is searched. The tag has
		// the form FragmentPagerAdapter gives its fragments.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) a.getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ R.id.book_pager + ":0").getView().findViewById(R.id.booKContainerLayout)).getChildAt(0);
	}

	static int level(View tile) {
		return ((ImageView) tile.findViewById(R.id.downloadIndicate)).getDrawable().getLevel();
	}

	static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void downloadsABookOntoTheShelf() throws Exception {
		// asked confirms the request reached the server; gate holds the answer until the test
		// releases it.
		CountDownLatch asked = new CountDownLatch(1), gate = new CountDownLatch(1);
		book("wenju").setDownloadURL(serve(pack("wenju", CARDS), asked, gate));
		BookView a = start();
		wenju(a).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.download_alert_title), text(d));
		// Cancelling the first alert starts nothing: the tile stays at level 0.
		d.findViewById(R.id.button_cancel).performClick();
		assertFalse(d.isShowing());
		assertEquals(0, level(wenju(a)));

		wenju(a).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_ok).performClick();
		assertFalse(d.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("<文具>"));
		// Once the server has the request, the tile shows level 2 with a visible progress bar.
		assertTrue(asked.await(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		View tile = wenju(a);
		assertEquals(2, level(tile));
		ProgressBar bar = tile.findViewById(R.id.downloadProgress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Clicking a tile that is downloading offers to cancel, and that offer is declined here.
		tile.performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.download_alert_cancel_title), text(d));
		d.findViewById(R.id.button_cancel).performClick();

		gate.countDown();
		// The tile is looked up again on each check, since the shelf may rebuild it.
		waitFor(() -> level(wenju(a)) == 4);
		assertTrue(bar.getProgress() > 0);
		assertEquals("文具" + a.getString(R.string.text_download_complete), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(data, "wenju/c2.png").isFile());
	}

	@Test
	public void failedDownloadShowsToastAndFailedState() throws Exception {
		// A refused connection fails the download. The tile then shows level 3, and clicking it
		// offers the download again.
		book("wenju").setDownloadURL(deadUrl());
		BookView a = start();
		wenju(a).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		waitFor(() -> level(wenju(a)) == 3);
		assertEquals("文具" + a.getString(R.string.text_download_failed) + a.getString(R.string.text_check_network),
				ShadowToast.getTextOfLatestToast());
		wenju(a).performClick();
		assertEquals(a.getString(R.string.download_alert_title), text(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void bookOnTheDevicePlaysItsOwnCards() throws Exception {
		// Unpacked before the activity starts, so the shelf finds the book already on the device
		// at level 4.
		unpack(pack("wenju", CARDS));
		BookView a = start();
		assertEquals(4, level(wenju(a)));
		// One click on the mode button switches the shelf to study mode, so the tile opens
		// StudyView instead of GameView.
		a.findViewById(R.id.gameMode).performClick();
		wenju(a).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StudyView.class.getName(), i.getComponent().getClassName());
		assertEquals("wenju", i.getStringExtra(Constant.CATEGORY_KEY));

		StudyView s = Robolectric.buildActivity(StudyView.class, i).setup().get();
		ViewPager pager = s.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		HashSet<String> shown = new HashSet<>();
		// Each page's fragment is created by paging to it. The three names shown must be the
		// pack's three names in some order.
		for (int p = 0; p < 3; p++) {
			pager.setCurrentItem(p, false);
			shadowOf(Looper.getMainLooper()).idle();
			View v = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + p).getView();
			shown.add(((TextView) v.findViewById(R.id.cardNameText)).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList(CARDS)), shown);
	}

	@Test
	public void serviceQueuesATitleOnceCancelsQueuedAndReportsFailureUnderItsTitle() throws Exception {
		CountDownLatch asked = new CountDownLatch(1), gate = new CountDownLatch(1);
		// The ten-byte body is held by the gate, so the first download stays in progress while the
		// others queue behind it.
		String url = serve(new byte[10], asked, gate), dead = deadUrl();
		svc = Robolectric.buildService(DownloadService.class).create();
		DownloadService.DownloadServiceBinder b = (DownloadService.DownloadServiceBinder) svc.get().onBind(null);
		b.addDownload(url, "wenju");
		assertTrue(asked.await(20, TimeUnit.SECONDS));
		assertEquals(DownloadService.STATUS_DOWNLOADING, b.getDownloadStatus("wenju"));

		b.addDownload(dead, "shipin");
		// Adding shipin twice queues it once: only shipin and dongwu are pending.
		b.addDownload(dead, "shipin");
		b.addDownload(dead, "dongwu");
		assertEquals(2, b.getDownloadPeddingList().length);
		assertEquals(DownloadService.STATUS_DOWNLOAD_PENDING, b.getDownloadStatus("shipin"));
		// Removing a queued title drops it from the queue and its status to STATUS_NA.
		b.removeDownload(dead, "dongwu");
		assertEquals(DownloadService.STATUS_NA, b.getDownloadStatus("dongwu"));
		assertEquals(1, b.getDownloadPeddingList().length);

		gate.countDown();
		waitFor(() -> b.getDownloadStatus("shipin") == DownloadService.STATUS_DOWNLOAD_FAILED);
		// Statuses are kept under the title passed to addDownload, so the book's display name has
		// no entry.
		assertEquals(DownloadService.STATUS_NA, b.getDownloadStatus("食品"));
	}

	@Test
	public void notFoundAnswerAndCutZipFailAndAListenerLeavingStopsNothing() throws Exception {
		byte[] zip = pack("wenju", CARDS);
		CountDownLatch open = new CountDownLatch(0);
		// ISO-8859-1 maps each byte to one character, so the string index is the byte offset of
		// the index entry's name. Keeping 30 bytes past it ends the archive inside that entry,
		// without zComplete. The zero-count latch lets the handler answer at once.
		String cut = serve(Arrays.copyOf(zip, new String(zip, "ISO-8859-1").indexOf("wenju/wenju.json") + 30), open, open);
		server.createContext("/none.zip", ex -> {
			byte[] page = "Not Found".getBytes();
			ex.sendResponseHeaders(404, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		svc = Robolectric.buildService(DownloadService.class).create();
		DownloadService.DownloadServiceBinder b = (DownloadService.DownloadServiceBinder) svc.get().onBind(null);
		// The listener removes itself from inside the first start callback. The test then checks
		// that both downloads still run to their failure.
		b.addDownloadCompleteListener(new DownloadListener() { // leaves as the first download starts
			public void onDownloadStart(String name) {
				b.removeDownloadCompleteListener(this);
			}
			public void onDownloadComplete(String name) {}
			public void onDownloadFailed(String name, String reason) {}
			public void downloadedSize(int size, int total) {}
		});
		b.addDownload(cut, "wenju");
		b.addDownload(cut.replace("p.zip", "none.zip"), "shipin");
		// wenju was queued first, so once shipin has failed, wenju has already finished, and it
		// failed too.
		waitFor(() -> b.getDownloadStatus("shipin") == DownloadService.STATUS_DOWNLOAD_FAILED);
		assertEquals(DownloadService.STATUS_DOWNLOAD_FAILED, b.getDownloadStatus("wenju"));
	}

	@Test
	public void unzipSkipsEntriesThatWouldLeaveTheTargetFolder() throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), "evil.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// This entry would resolve to data's parent folder; the entry beside it must still be
			// extracted.
			put(z, "../evil.txt", "evil".getBytes());
			put(z, "ok.txt", "ok".getBytes());
		}
		new Decompress(zip.getPath(), data.getPath() + "/").unzip(null, 0, 0);
		assertFalse(new File(data.getParentFile(), "evil.txt").exists());
		assertEquals("ok", new String(Files.readAllBytes(new File(data, "ok.txt").toPath())));
	}

	@Test
	public void providerPagesBooksAndLoadsOnlyCompleteCards() throws Exception {
		BooksProvider bp = BooksProvider.getInstance();
		List<String> last = new ArrayList<>();
		// Page 3 of three books a page holds the last three of the twelve books, and page 4 is
		// empty.
		for (Book b : bp.getShowingBooksList(3)) last.add(b.getNameText());
		assertEquals(Arrays.asList("动物", "植物", "国旗"), last);
		assertTrue(bp.getShowingBooksList(4).isEmpty());

		unpack(pack("dongwu", "a", "b", "c"));
		// Deleting c1's image and c2's sound leaves only the first card with both files, so the
		// book loads one card, a. A book with nothing on the device, such as zhiwu, has size 0.
		assertTrue(new File(data, "dongwu/c1.png").delete());
		assertTrue(new File(data, "dongwu/c2.wav").delete());
		IBook dongwu = bp.getBookByCaterory(app, "dongwu");
		assertEquals(1, dongwu.getSize());
		assertEquals("a", dongwu.getCardList().get(0).getCardName());
		assertEquals(0, bp.getBookByCaterory(app, "zhiwu").getSize());
	}
}
