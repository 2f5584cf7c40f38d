/*
 * start calls launch, then screenshot: launch readies the card and runs the launch activity
 * through setup, screenshot paints its laid-out window into a bitmap, and start saves that as a
 * PNG and prints the path.
 */
package com.lzx.distort;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: starts the program on Robolectric as a phone with a card would, from the
 * launcher activity that the manifest names, and writes what its window shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

	/**
	 * Mounts an empty card and starts the package's launch activity, laid out and shown. The card
	 * stays at one path, as on a phone, since the program keeps that path from its first start.
	 */
	static Activity launch() throws Exception {
		File card = new File("target/sdcard").getAbsoluteFile();
		// listFiles gives null while bianxing is absent, as on a first run; only entries directly
		// inside it are deleted.
		File[] pictures = new File(card, "bianxing").listFiles();
		for (int i = 0; pictures != null && i < pictures.length; i++)
			pictures[i].delete();
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Bitmap screenshot(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the window must already be laid out, as
		// setup() in launch leaves it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void start() throws Exception {
		File screen = new File("target/screen.png").getAbsoluteFile();
		// The stream opens before launch runs, so target must already exist; it is closed even if
		// launching or drawing throws.
		try (FileOutputStream out = new FileOutputStream(screen)) {
			// PNG is lossless, so the quality of 100 is ignored.
			screenshot(launch()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screen);
	}
}
