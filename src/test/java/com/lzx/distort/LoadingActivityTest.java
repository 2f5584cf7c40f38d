/*
 * Robolectric tests of the start screen: its four buttons and their colours and press states, the
 * picker and camera requests and the DisplayActivity they lead to, and the more-apps button with
 * point totals kept in Score.txt. Touches go to the window's decor view at fixed coordinates taken
 * from the button layout, and the main looper is idled after each one so that posted work runs.
 * Other test classes reuse tap, answer and the Y constants.
 */
package com.lzx.distort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LoadingActivityTest {

	// On a 480x800 screen the buttons are 240x72 at x=120, from y=320, 20 px apart.
	static final int OPEN_Y = 356, CAMERA_Y = 448, DISPLAY_Y = 540, MORE_Y = 632;

	static void touch(Activity activity, int action, int y) {
		long now = SystemClock.uptimeMillis();
		// x = 240 is the screen centre, inside every button's 120 to 360 span.
		activity.getWindow().getDecorView()
				.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 240, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity activity, int y) {
		touch(activity, MotionEvent.ACTION_DOWN, y);
		touch(activity, MotionEvent.ACTION_UP, y);
	}

	static int pixel(Activity activity, int y) {
		// x = 130 lies just inside the buttons' left edge at 120.
		return Start.screenshot(activity).getPixel(130, y);
	}

	@Test
	public void startScreenShowsButtonsBannerAndMakesFolder() throws Exception {
		Activity activity = Start.launch();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bianxing").isDirectory());
		assertEquals(0xFF2E7D32, pixel(activity, OPEN_Y));
		assertEquals(0xFF1565C0, pixel(activity, CAMERA_Y));
		assertEquals(0xFFEF6C00, pixel(activity, DISPLAY_Y));
		assertEquals(0xFF6A1B9A, pixel(activity, MORE_Y));
		// Pixel (5,5) lies above the buttons, on the banner.
		assertEquals(0xFF37474F, Start.screenshot(activity).getPixel(5, 5));

		touch(activity, MotionEvent.ACTION_DOWN, OPEN_Y);
		// While pressed, the button shows a darker colour, and it returns to normal on release.
		assertEquals(0xFF1B4D1F, pixel(activity, OPEN_Y));
		touch(activity, MotionEvent.ACTION_UP, OPEN_Y);
		assertEquals(0xFF2E7D32, pixel(activity, OPEN_Y));
	}

	/** Answers the picker or camera request with a picture; returns the DisplayActivity intent. */
	static Intent answer(Activity activity, IntentForResult request, Bitmap picture) {
		// The result carries the picture in the "data" extra, as a request with return-data
		// receives it.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
		// Handling the result starts DisplayActivity, which is the next started intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void openPicksCropsAndOpensDisplay() throws Exception {
		Activity activity = Start.launch();
		tap(activity, OPEN_Y);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The picker uses request code 0, and the camera uses 10.
		assertEquals(0, request.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("true", request.intent.getStringExtra("crop"));
		// The crop extras ask for an output 180 px wide.
		assertEquals(180, request.intent.getIntExtra("outputX", 0));
		assertTrue(request.intent.getBooleanExtra("return-data", false));

		shadowOf(activity).getNextStartedActivity();// the picker itself
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result opens nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent display = answer(activity, request, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
		// The saved file keeps the returned picture's size of 30 px wide.
		assertEquals(30, BitmapFactory.decodeFile(display.getStringExtra("path")).getWidth());
	}

	@Test
	public void takePictureOpensDisplay() throws Exception {
		Activity activity = Start.launch();
		tap(activity, CAMERA_Y);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, request.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Intent display = answer(activity, request, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		assertEquals(20, BitmapFactory.decodeFile(display.getStringExtra("path")).getHeight());
	}

	@Test
	public void moreAppsOpensOfferWallAndEarnedPointsAddUp() throws Exception {
		Activity activity = Start.launch();
		tap(activity, MORE_Y);
		// With a network present, no error dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// On a fresh install no Score.txt exists yet.
		assertTrue(YoumiOffersManager.reportEarnedPoints(activity,
				Arrays.asList(new EarnedPointsOrder(10), new EarnedPointsOrder(5))));
		// Points from one report add up, 10 + 5 = 15, and a later report of 7 brings the saved
		// total to 22.
		assertEquals(15, PointsManager.GetPoints(activity));
		YoumiOffersManager.reportEarnedPoints(activity, Arrays.asList(new EarnedPointsOrder(7)));
		assertEquals(22, PointsManager.GetPoints(activity));
		// A Score.txt left empty, as by a cut-short save, counts as no total.
		new FileOutputStream(new File(activity.getFilesDir(), "Score.txt")).close();
		YoumiOffersManager.reportEarnedPoints(activity, Arrays.asList(new EarnedPointsOrder(4)));
		// The total is 4 rather than 26, so the empty file started a fresh total.
		assertEquals(4, PointsManager.GetPoints(activity));
	}

	@Test
	public void moreAppsWithoutNetworkSaysSoAndOpensNoWall() throws Exception {
		Activity activity = Start.launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(activity, MORE_Y);
		// Without an active network, the button shows this message and reporting points then
		// fails.
		assertEquals("获取积分失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(YoumiOffersManager.reportEarnedPoints(activity, Arrays.asList(new EarnedPointsOrder(10))));
	}
}
