/*
 * Parses GIF data from a byte array through a single read position, mPos, which every reader
 * advances. The constructor reads the header and the optional global colour table, then calls
 * seekImage, which skips extensions, records the graphic control values and stops on an image
 * separator. decodeImage reads the image descriptor, inflates its LZW data and paints the pixels
 * into the shared mScreen buffer. nextFrame must follow each decodeImage so that disposal is
 * applied and the position moves on, and callers alternate the two while moreFrames is true.
 */
package com.lzx.distort;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Decodes a GIF87a/89a held in memory, one frame at a time. moreFrames tells whether an image
 * stands at the current position, decodeImage decodes it and returns the whole logical screen with
 * it drawn on, and nextFrame applies its disposal method and moves to the next image.
 */
public class GifDecoder {

	private byte[] mData;
	private int mPos;

	private int mWidth;// 逻辑屏幕大小
	private int mHeight;
	private int[] mGlobalColors;

	/**
	 * The logical screen as ARGB, row by row. Each frame is drawn over it.
	 */
	private int[] mScreen;
	private boolean mMore;

	// Graphic control extension of the coming image; it applies to that image only.
	private int mDispose;
	private int mTransIndex = -1;

	// The last decoded frame: its rectangle, its disposal method, and the screen before it was
	// drawn (kept for disposal method 3).
	private int mFrameX, mFrameY, mFrameW, mFrameH;
	private int mFrameDispose;
	private int[] mBefore;

	/**
	 * Reads the header and the logical screen. Throws IllegalArgumentException when the data is
	 * not a GIF.
	 */
	public GifDecoder(byte[] data) {
		mData = data;
		// 13 bytes cover the 6-byte header plus the 7-byte logical screen descriptor; only the
		// "GIF" signature is checked, not the version.
		if (data == null || data.length < 13 || !new String(data, 0, 3).equals("GIF"))
			throw new IllegalArgumentException("not a GIF");
		// Skips the signature and version; the sizes that follow are little-endian.
		mPos = 6;
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		mPos += 2;// background colour index and aspect ratio
		// The low three bits give a table of 2^(n+1) entries: n = 0 gives 2, and n = 7 gives 256.
		if ((packed & 0x80) != 0)
			mGlobalColors = readColorTable(2 << (packed & 7));
		// Starts as zeros, which is fully transparent ARGB, until a frame draws on it.
		mScreen = new int[mWidth * mHeight];
		mMore = seekImage();
	}

	/**
	 * False at the trailer, at the end of the data, or once the data has been cleared.
	 */
	public boolean moreFrames() {
		return mMore;
	}

	/**
	 * Decodes the image at the current position. Throws IllegalStateException when the data ends
	 * inside it.
	 */
	public Bitmap decodeImage() {
		mPos++;// image separator
		mFrameX = readShort();
		mFrameY = readShort();
		mFrameW = readShort();
		mFrameH = readShort();
		int packed = read();
		// A local table replaces the global one for this frame only.
		int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalColors;
		boolean interlaced = (packed & 0x40) != 0;
		int minCodeSize = read();
		// Sized to the frame rectangle; decodeLzw stops writing once this is full.
		byte[] pixels = new byte[mFrameW * mFrameH];
		// count can be lower than the pixel total when the data ends early; pixels past it keep
		// whatever the screen already held.
		int count = decodeLzw(readBlocks(), minCodeSize, pixels);
		if (colors == null)
			throw new IllegalStateException("no colour table");

		// The disposal method is copied out because seekImage resets mDispose while looking for
		// the next image.
		mFrameDispose = mDispose;
		// Method 3 needs the screen as it was before drawing, so a separate copy is taken here.
		mBefore = mFrameDispose == 3 ? mScreen.clone() : null;
		// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1.
		int pass = 0, step = interlaced ? 8 : 1, row = 0;
		// i counts rows in the order they were decoded, while row is where each one goes in the
		// frame. For 8 interlaced rows, i = 0..7 map to rows 0, 4, 2, 6, 1, 3, 5, 7.
		for (int i = 0; i < mFrameH; i++) {
			// This is a while rather than an if because in a short frame a pass can start past the
			// end. For height 3, pass 1 starts at row 4 and is skipped straight to pass 2 at row
			// 2.
			while (row >= mFrameH) {
				pass++;
				row = pass == 1 ? 4 : (pass == 2 ? 2 : 1);
				step = pass == 1 ? 8 : (pass == 2 ? 4 : 2);
			}
			int y = mFrameY + row;
			for (int j = 0; j < mFrameW; j++) {
				int k = i * mFrameW + j;
				int x = mFrameX + j;
				// Pixels beyond the decoded count or outside the logical screen are skipped,
				// leaving the screen unchanged there.
				if (k >= count || x >= mWidth || y >= mHeight)
					continue;
				int index = pixels[k] & 0xff;
				// Transparent-index pixels and indexes past the table leave the pixel underneath,
				// so earlier frames show through.
				if (index != mTransIndex && index < colors.length)
					mScreen[y * mWidth + x] = colors[index];
			}
			row += step;
		}
		return Bitmap.createBitmap(mScreen, mWidth, mHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Disposes of the last decoded frame as its graphic control asked (2: its rectangle goes back
	 * to transparent, 3: the screen goes back to what it was before it), then moves to the next
	 * image. Data that ends early ends the frames.
	 */
	public void nextFrame() {
		if (mFrameDispose == 2) {
			// Clipped to the logical screen, as drawing was, so an oversized rectangle cannot
			// index past mScreen.
			for (int y = mFrameY; y < Math.min(mFrameY + mFrameH, mHeight); y++)
				for (int x = mFrameX; x < Math.min(mFrameX + mFrameW, mWidth); x++)
					mScreen[y * mWidth + x] = 0;
		} else if (mFrameDispose == 3 && mBefore != null) {
			// The saved copy becomes the screen itself; no further copy is made.
			mScreen = mBefore;
		}
		// Reset so that calling nextFrame twice without a decodeImage in between does not dispose
		// twice.
		mFrameDispose = 0;
		// An extension cut short ends playback instead of throwing to the caller; frames already
		// returned stay usable.
		try {
			mMore = seekImage();
		} catch (IllegalStateException e) {
			mMore = false;
		}
	}

	public void clear() {
		// Drops the data and buffers, after which moreFrames reports false.
		mData = null;
		mScreen = null;
		mBefore = null;
		mMore = false;
	}

	/**
	 * Reads extensions up to the next image separator and leaves the position on it. Only the
	 * graphic control extension is kept; the others are skipped.
	 */
	private boolean seekImage() {
		// Graphic control values apply to one image only, so they are reset before each search.
		mDispose = 0;
		mTransIndex = -1;
		while (mPos < mData.length) {
			int code = mData[mPos] & 0xff;
			if (code == 0x2C)
				return true;
			if (code != 0x21)
				return false;// the trailer 0x3B, or data that is no block
			mPos++;
			// Label 0xF9 marks a graphic control extension. Its packed byte holds the disposal
			// method in bits 2-4 and the transparency flag in bit 0; for example, 0x09 gives
			// disposal 2 with transparency on.
			if (read() == 0xF9) {
				mPos++;// block size
				int packed = read();
				mDispose = (packed >> 2) & 7;
				mPos += 2;// delay
				int trans = read();
				if ((packed & 1) != 0)
					mTransIndex = trans;
			}
			// Reads the remaining sub-blocks and the terminator of any extension, including the
			// control extension's trailing zero, so the position lands on the next block.
			readBlocks();
		}
		return false;
	}

	private int[] readColorTable(int n) {
		int[] table = new int[n];
		// Java evaluates operands left to right, so the three reads take red, green and blue in
		// file order; alpha is forced to opaque.
		for (int i = 0; i < n; i++)
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		return table;
	}

	/**
	 * Joins data sub-blocks up to the block terminator.
	 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		// A size byte of 0 ends the blocks; read throws if the data ends before that terminator.
		while ((n = read()) > 0) {
			if (mPos + n > mData.length)
				throw new IllegalStateException("GIF data cut short");
			out.write(mData, mPos, n);
			mPos += n;
		}
		return out.toByteArray();
	}

	private int read() {
		if (mPos >= mData.length)
			throw new IllegalStateException("GIF data cut short");
		return mData[mPos++] & 0xff;
	}

	private int readShort() {
		// Little-endian, low byte first: bytes 0x2C 0x01 give 300.
		return read() | (read() << 8);
	}

	/**
	 * Variable-length LZW, codes packed from the least significant bit. Returns how many pixels
	 * were decoded before the end code or the end of the data.
	 */
	private static int decodeLzw(byte[] block, int minCodeSize, byte[] out) {
		// With minCodeSize 2, clear is 4, end is 5, the first free entry is 6, and codes start 3
		// bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1, first = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// 4097 leaves room for the longest chain of 4096 entries plus the extra first pixel pushed
		// when code equals next.
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;

		int datum = 0, bits = 0, in = 0, op = 0;
		while (op < out.length) {
			// Each new byte is placed above the bits still held, so codes come out least
			// significant bit first.
			while (bits < codeSize) {
				if (in >= block.length)
					return op;
				datum |= (block[in++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			// A code above next has no table entry; stopping here keeps the pixels decoded so far.
			if (code == end || code > next)
				break;
			// The first code after a clear is a root: it is emitted as it stands and starts the
			// chain.
			if (old == -1) {
				out[op++] = suffix[code];
				old = first = code;
				continue;
			}
			int current = code, sp = 0;
			if (code == next) {// the string of old plus its own first pixel
				stack[sp++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain backwards, pushing suffixes, so the string sits reversed on
			// the stack and is popped in order below.
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[sp++] = (byte) first;
			// At 4096 entries the table stops growing, and codes stay 12 bits until the next
			// clear.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// The width grows once next fills the current code space; for example, it goes
				// from 3 to 4 bits when next reaches 8.
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = current;
			// Output is capped at the frame size, so extra pixels from the stream are dropped.
			while (sp > 0 && op < out.length)
				out[op++] = stack[--sp];
		}
		return op;
	}
}
