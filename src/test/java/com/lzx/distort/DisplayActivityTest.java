/*
 * Robolectric tests for DisplayActivity. Each test opens a picture through the start screen's open
 * button and a picker answer, so the activity reads a real saved file. The tests then pick effects
 * through the menu bar and popup, move the slider or save, and compare the shown bitmap pixel by
 * pixel with the original.
 */
package com.lzx.distort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DisplayActivityTest {

	/** Opens a picture from the start screen as the picker would return it. */
	static DisplayActivity open(Bitmap picture) throws Exception {
		Activity start = Start.launch();
		// The picker request is answered with the bitmap; answer returns the DisplayActivity
		// intent, whose path extra names the saved file.
		LoadingActivityTest.tap(start, LoadingActivityTest.OPEN_Y);
		return Robolectric.buildActivity(DisplayActivity.class, LoadingActivityTest.answer(start,
				shadowOf(start).getNextStartedActivityForResult(), picture)).setup().get();
	}

	/** A 200x200 picture whose colour changes with x and y, so that any move shows. */
	static Bitmap gradient() {
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Red follows x, green follows y and blue the low byte of x*y; since x and y stay below
		// 256, every pixel's colour is unique.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				bmp.setPixel(x, y, 0xFF000000 | (x << 16) | (y << 8) | ((x * y) & 0xff));
		return bmp;
	}

	static Bitmap shown(DisplayActivity activity) {
		// The image view is child 0 of the layout that also holds the menu bar.
		ImageView image = (ImageView) ((ViewGroup) activity.mMenu.getParent()).getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static void menu(DisplayActivity activity, int position) {
		// Idling first lets the grid lay out the children that are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.mMenu.performItemClick(activity.mMenu.getChildAt(position), position, position);
	}

	/** Opens the effect list through the menu bar and taps its row. */
	static void chooseEffect(DisplayActivity activity, int row) {
		menu(activity, 0);
		assertTrue(activity.mPopup.isShowing());
		ListView list = (ListView) activity.mPopup.getContentView();
		// A fresh row view is enough for the click, as in BrowserActivityTest.tapItem.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts differing pixels in the half-open box from left to right and from top to bottom.
	 */
	static int changed(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (a.getPixel(x, y) != b.getPixel(x, y))
					n++;
		return n;
	}

	@Test
	public void eachEffectDistortsTheFaceAndLeavesCornersAlone() throws Exception {
		DisplayActivity activity = open(gradient());
		Bitmap original = shown(activity);
		ListView list = (ListView) activity.mPopup.getContentView();
		assertEquals(6, list.getAdapter().getCount());
		for (int row = 0; row < 6; row++) {
			TextView text = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_popup);
			assertEquals(activity.effectname[row], text.getText().toString());
			chooseEffect(activity, row);
			Bitmap result = shown(activity);
			// The central 120x120 area must differ in more than 100 pixels; the effect name is the
			// failure message.
			assertTrue(activity.effectname[row], changed(original, result, 40, 40, 160, 160) > 100);
			// Both 8x8 corners must be untouched.
			assertEquals(activity.effectname[row], 0, changed(original, result, 0, 0, 8, 8));
			assertEquals(activity.effectname[row], 0, changed(original, result, 192, 192, 200, 200));
		}
	}

	@Test
	public void strengthChangesTheResult() throws Exception {
		DisplayActivity activity = open(gradient());
		chooseEffect(activity, 5);
		Bitmap strong = shown(activity);
		// Progress 20 gives mParam 0.7 through the slider listener, which redraws at once.
		activity.mSeekBar.setProgress(20);
		assertTrue(changed(strong, shown(activity), 40, 40, 160, 160) > 100);
	}

	@Test
	public void saveWritesJpegThatBrowserLists() throws Exception {
		DisplayActivity activity = open(gradient());
		chooseEffect(activity, 2);
		// Position 1 saves into the bianxing folder that the start screen created.
		menu(activity, 1);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "bianxing").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
		// A browser built directly lists the same folder, so the saved file must be its first
		// item.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		assertEquals(saved[0], browser.mFileList.get(0));
	}

	@Test
	public void pictureWithoutFaceSaysSoAndStays() throws Exception {
		// A flat grey picture has no face to find.
		Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		plain.eraseColor(0xFF808080);
		DisplayActivity activity = open(plain);
		assertEquals("未检测到人脸", ShadowToast.getTextOfLatestToast());
		Bitmap original = shown(activity);
		chooseEffect(activity, 0);
		// With no face, no effect redraws, so the very same bitmap object stays on screen.
		assertSame(original, shown(activity));
		assertNotEquals(0, original.getWidth());
	}
}
