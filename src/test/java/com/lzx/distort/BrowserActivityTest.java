/*
 * Robolectric tests that drive BrowserActivity over the bianxing folder on external storage. Each
 * test writes JPEGs or a GIF into that folder, opens the browser by tapping the start screen's
 * display button and waits for the thumbnails. It then taps gallery items and menu bar positions
 * and checks the shown bitmap, the file list and the intents started. The helpers read the
 * activity's gallery, gameView, mFileList and mbLoaded fields directly, so those must keep their
 * names and roles.
 */
package com.lzx.distort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BrowserActivityTest {

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "bianxing");
	}

	/**
	 * A 40x30 picture in one colour, saved at quality 100, so its pixels stay close to that colour
	 * after JPEG compression.
	 */
	static File jpeg(String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(folder(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** Opens the browser with the "display" button and waits for its thumbnails. */
	static BrowserActivity browse(Activity start) throws Exception {
		// The tap makes the start activity launch the browser; the recorded intent is then used to
		// build it.
		LoadingActivityTest.tap(start, LoadingActivityTest.DISPLAY_Y);
		BrowserActivity browser = Robolectric
				.buildActivity(BrowserActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// Polls up to 200 times at 10 ms each, about two seconds, while any mbLoaded entry is
		// still 0, running queued main-thread work each time so loader results get delivered.
		for (int i = 0; i < 200 && browser.mbLoaded.contains(0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle so that work posted by the last load runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return browser;
	}

	static void tapItem(BrowserActivity browser, int position) {
		// A fresh view for the position is passed as the clicked child; the click does not need it
		// to be attached.
		browser.gallery.performItemClick(browser.gallery.getAdapter().getView(position, null, browser.gallery),
				position, position);
	}

	static Bitmap thumbnail(BrowserActivity browser, File file) {
		// mFileList order need not follow file names, so items are found by file rather than by a
		// fixed index.
		int at = browser.mFileList.indexOf(file);
		ImageView thumb = (ImageView) browser.gallery.getAdapter().getView(at, null, browser.gallery);
		return ((BitmapDrawable) thumb.getDrawable()).getBitmap();
	}

	/** Taps an item of the menu bar, the last view under the gallery. */
	static void menu(BrowserActivity browser, int position) {
		// Child 2 of the gallery's parent is the menu bar, so a change in that layout order breaks
		// these helpers.
		AdapterView<?> menu = (AdapterView<?>) ((ViewGroup) browser.gallery.getParent()).getChildAt(2);
		menu.performItemClick(menu.getChildAt(position), position, position);
	}

	@Test
	public void browseShowsThumbnailsAndTappedPicture() throws Exception {
		Activity start = Start.launch();
		File red = jpeg("a.jpg", 0xFFFF0000);
		jpeg("b.jpg", 0xFF0000FF);
		BrowserActivity browser = browse(start);
		assertEquals(2, browser.gallery.getAdapter().getCount());
		Bitmap thumbnail = thumbnail(browser, red);
		// The thumbnail width is one fifth of the screen height, for example 160 when the height
		// is 800 px.
		assertEquals(browser.getResources().getDisplayMetrics().heightPixels / 5, thumbnail.getWidth());
		// The mask requires full alpha and red of 254 or 255, which allows one step of JPEG
		// rounding, while green and blue are ignored.
		assertEquals(0xFFFE0000, thumbnail.getPixel(5, 5) & 0xFFFE0000);

		tapItem(browser, browser.mFileList.indexOf(red));
		Bitmap shown = ((BitmapDrawable) browser.gameView.getDrawable()).getBitmap();
		// The tapped picture is shown at its own 40-pixel width, not at thumbnail size.
		assertEquals(40, shown.getWidth());
		assertEquals(0xFFFE0000, shown.getPixel(20, 15) & 0xFFFE0000);
	}

	@Test
	public void undecodablePictureLeavesOthersInPlaceAndCanBeDeleted() throws Exception {
		Activity start = Start.launch();
		File bad = new File(folder(), "a.jpg");
		// Three bytes that no decoder accepts, named .jpg so that the browser still lists the
		// file.
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		File red = jpeg("b.jpg", 0xFFFF0000);
		BrowserActivity browser = browse(start);
		assertEquals(0xFFFE0000, thumbnail(browser, red).getPixel(5, 5) & 0xFFFE0000);
		// The undecodable file can still be selected, so the delete item acts on it.
		tapItem(browser, browser.mFileList.indexOf(bad));
		// Menu position 1 deletes the selected file; position 0 shares it.
		menu(browser, 1);
		assertFalse(bad.exists());
		assertEquals(Arrays.asList(red), browser.mFileList);
		// The remaining item is rebuilt at its new position and still shows red.
		assertEquals(0xFFFE0000, thumbnail(browser, red).getPixel(5, 5) & 0xFFFE0000);
	}

	@Test
	public void tapBeforeThumbnailLoadsShowsPictureOnNextTap() throws Exception {
		Activity start = Start.launch();
		jpeg("a.jpg", 0xFF00FF00);
		jpeg("b.jpg", 0xFF0000FF);
		BrowserActivity browser = browse(start);
		tapItem(browser, 0);
		File second = browser.mFileList.get(1);
		// As while LoadingThread is still on it: the tap shows the placeholder and selects no file.
		browser.mbLoaded.set(1, 0);
		tapItem(browser, 1);
		menu(browser, 0);
		// No file is selected, so the share item starts nothing.
		assertNull(shadowOf(browser).getNextStartedActivity());
		browser.mbLoaded.set(1, 1);
		tapItem(browser, 1);
		Bitmap shown = ((BitmapDrawable) browser.gameView.getDrawable()).getBitmap();
		// Comparing against the file decoded directly shows that the picture itself, not the
		// placeholder, is on screen.
		assertEquals(BitmapFactory.decodeFile(second.getPath()).getPixel(20, 15), shown.getPixel(20, 15));
		menu(browser, 0);
		assertEquals(Uri.fromFile(second), shadowOf(browser).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void noCardShowsDialogAndUnreadableFolderListsNothing() throws Exception {
		Activity start = Start.launch();
		// Set before browse, so the browser finds no card when it is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BrowserActivity browser = browse(start);
		assertEquals("请插入SD卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, browser.gallery.getAdapter().getCount());
		// Mounted, but bianxing is a plain file, so it can't be listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes the folder so that a plain file can take its name; the finally block restores a
		// real folder for later tests.
		folder().delete();
		try {
			assertTrue(folder().createNewFile());
			assertEquals(0, browse(start).gallery.getAdapter().getCount());
		} finally {
			folder().delete();
			folder().mkdir();
		}
	}

	@Test
	public void shareSendsTheTappedFile() throws Exception {
		Activity start = Start.launch();
		File file = jpeg("a.jpg", 0xFF00FF00);
		BrowserActivity browser = browse(start);
		tapItem(browser, 0);
		menu(browser, 0);
		Intent send = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The share text must include the app_name string.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(browser.getString(R.string.app_name)));
	}

	@Test
	public void deleteRemovesFileAndItem() throws Exception {
		Activity start = Start.launch();
		jpeg("a.jpg", 0xFF00FF00);
		jpeg("b.jpg", 0xFF0000FF);
		BrowserActivity browser = browse(start);
		File gone = browser.mFileList.get(1);
		tapItem(browser, 1);
		menu(browser, 1);
		assertFalse(gone.exists());
		assertEquals(1, browser.gallery.getAdapter().getCount());
		assertFalse(browser.mFileList.contains(gone));
	}

	@Test
	public void tappedGifPlaysItsFrames() throws Exception {
		Activity start = Start.launch();
		// Copies the test resource in as the only file in the folder, so it is item 0.
		try (InputStream in = getClass().getResourceAsStream("/gif/three.gif")) {
			Files.copy(in, new File(folder(), "three.gif").toPath());
		}
		BrowserActivity browser = browse(start);
		tapItem(browser, 0);
		// Tapping a .gif switches the view to animation.
		assertTrue(browser.gameView.IsShowingGif());
		int[] colors = new int[3];
		for (int i = 0; i < 3; i++) {
			// Each draw renders the view into a fresh bitmap of its size, and the centre pixel is
			// recorded.
			Bitmap frame = Bitmap.createBitmap(browser.gameView.getWidth(), browser.gameView.getHeight(),
					Bitmap.Config.ARGB_8888);
			browser.gameView.draw(new Canvas(frame));
			colors[i] = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
		}
		// Playback is stopped before the checks, so a failed assert still leaves it stopped.
		browser.gameView.StopShowGif();
		// Each draw steps on one frame first: green, blue, then red again.
		assertEquals(0xFF00FF00, colors[0]);
		assertEquals(0xFF0000FF, colors[1]);
		assertEquals(0xFFFF0000, colors[2]);

		// Loaded before it has been laid out, a view plays once it has a size.
		GameView early = new GameView(browser);
		early.LoadGif(getClass().getResourceAsStream("/gif/three.gif"));
		// layout gives the view a 30x20 size only after LoadGif has run.
		early.layout(0, 0, 30, 20);
		Bitmap frame = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		early.draw(new Canvas(frame));
		early.StopShowGif();
		assertEquals(0xFF00FF00, frame.getPixel(15, 10));
	}
}
