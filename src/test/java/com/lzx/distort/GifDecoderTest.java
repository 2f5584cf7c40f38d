/*
 * Robolectric tests of GIF decoding through GifFrame.CreateGifImage, using small GIFs from test
 * resources. They cover the row order of an interlaced image, transparency over an earlier frame,
 * data cut short, and data that is not a GIF.
 */
package com.lzx.distort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

	static byte[] gif(String name) throws Exception {
		try (InputStream in = GifDecoderTest.class.getResourceAsStream("/gif/" + name)) {
			// The resource must exist; otherwise in is null and readAllBytes throws
			// NullPointerException.
			return in.readAllBytes();
		}
	}

	@Test
	public void interlacedRowsComeInOrder() throws Exception {
		Bitmap image = GifFrame.CreateGifImage(gif("interlaced.gif")).getImage();
		int[] rows = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF,
				0xFF000000 };
		int[] found = new int[8];
		// Column 3 of each row is sampled, and row y must hold the y-th colour in the list.
		for (int y = 0; y < 8; y++)
			found[y] = image.getPixel(3, y);
		assertArrayEquals(rows, found);
	}

	@Test
	public void transparentPixelsKeepTheUndisposedFrame() throws Exception {
		GifFrame frames = GifFrame.CreateGifImage(gif("transparent.gif"));
		assertEquals(2, frames.size());
		frames.nextFrame();
		Bitmap second = frames.getImage();
		// Pixel (1,2) comes from the second frame, while (2,2) still shows the first frame through
		// a transparent pixel.
		assertEquals(0xFF0000FF, second.getPixel(1, 2));
		assertEquals(0xFFFF0000, second.getPixel(2, 2));
	}

	@Test
	public void cutShortKeepsTheFramesBeforeTheCut() throws Exception {
		byte[] whole = gif("three.gif");
		// Cut inside the third frame's image data.
		GifFrame frames = GifFrame.CreateGifImage(Arrays.copyOf(whole, whole.length - 8));
		// Only the two complete frames remain.
		assertEquals(2, frames.size());
		frames.nextFrame();
		assertEquals(0xFF00FF00, frames.getImage().getPixel(4, 4));
	}

	@Test
	public void dataThatIsNoGifGivesNoFrames() throws Exception {
		// These bytes fail the signature check, and CreateGifImage returns null instead of
		// throwing.
		assertNull(GifFrame.CreateGifImage("PNG and more bytes".getBytes()));
	}
}
