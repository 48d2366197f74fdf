/*
 * Checks Utils' file helpers against Robolectric's external storage: when a book counts as
 * present, how a bad downloaded list is handled, and that CopyStream passes on write errors.
 */
package com.syrafen.renzhika.view;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Constant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final File sd = Environment.getExternalStorageDirectory();

	@Test
	public void bookExistsWithItsFolderAndZCompleteOnlyButFruitAlways() throws Exception {
		assertTrue(Utils.isBookExist(Constant.SHUIGUO));
		File folder = new File(sd, "renzhika/data/" + Constant.SHIPIN);
		// The fruit book counts as present with nothing on disk; this book needs its folder and a
		// zComplete file inside it, since the folder alone is not enough.
		assertFalse(Utils.isBookExist(Constant.SHIPIN));
		folder.mkdirs();
		assertFalse(Utils.isBookExist(Constant.SHIPIN));
		new File(folder, "zComplete").createNewFile();
		assertTrue(Utils.isBookExist(Constant.SHIPIN));
	}

	@Test
	public void badDownloadedListGivesNullAndAHomeWithoutItems() throws Exception {
		File list = new File(sd, "renzhika/shiwu.json");
		list.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(list)) {
			out.write("<html>not found</html>\n".getBytes("GBK"));
		}
		// HTML in place of the list gives null, and a home screen built afterwards has no second
		// page, so its right arrow stays hidden.
		assertNull(Utils.getExtendList(RuntimeEnvironment.getApplication()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.navigateRight).getVisibility());

		list.delete();
		list.mkdir();
		// A directory at the list's path also gives null.
		assertNull(Utils.getExtendList(home));
	}

	@Test
	public void copyStreamPassesOnAWriteError() {
		OutputStream fullDisk = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		// The stream throws on its first byte, and the IOException has to reach the caller.
		assertThrows(IOException.class, () -> Utils.CopyStream(new ByteArrayInputStream(new byte[10]), fullDisk));
	}
}
