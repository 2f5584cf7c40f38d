/*
 * Holds decoded GIF frames as an ordered list of Bitmaps, with a cursor that cycles through them.
 * CreateGifImage fills it from raw GIF bytes, and a viewer calls nextFrame and then getImage for
 * each frame it draws.
 */
package com.lzx.distort;

import android.graphics.Bitmap;

import java.util.Vector;

public class GifFrame {
	private Vector frames;
	private int index = 0;

	/**
	 * 构造函数，构造一个对象，长度默认为1
	 */
	public GifFrame() {
		frames = new Vector(1);
	}

	/**
	 * 方法： 加入一帧
	 * 
	 * @param bitmap
	 *            要加入的帧
	 */
	public void addImage(Bitmap bitmap) {
		frames.addElement(bitmap);
	}

	/**
	 * 方法： 获得Frame的长度
	 * 
	 * @return int 返回当前Frame的长度
	 */
	public int size() {
		return frames.size();
	}

	/**
	 * 方法： 获得当前帧的Bitmap
	 * 
	 * @return Bitmap 返回当前帧，没有帧时返回null
	 */
	public Bitmap getImage() {
		return size() == 0 ? null : (Bitmap) frames.elementAt(index);
	}

	/**
	 * 方法： 切换到下一帧，最后一帧之后回到第一帧
	 */
	public void nextFrame() {
		// Wraps around: with 3 frames, index 2 goes back to 0, and with no frames the index stays
		// 0.
		if ((index + 1) < size()){
			index++;
		}else{
			index=0;
			}
	}

	public static GifFrame CreateGifImage(byte[] image) {

		GifFrame gifs = null;
		try {
			gifs = new GifFrame();
			GifDecoder gifdecoder = new GifDecoder(image);
			// A null frame is skipped. An exception on one frame ends decoding but keeps the
			// frames added so far, while a failure outside this loop returns null.
			while (gifdecoder.moreFrames()) {
				try {
					// get the frame being displayed
					Bitmap im = gifdecoder.decodeImage();
					if (gifs != null && im != null) {
						gifs.addImage(im);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				gifdecoder.nextFrame();
			}
			// 清理内存
			gifdecoder.clear();
			return gifs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
