/*
 * Animates a GIF inside an ImageView. LoadGif reads the whole stream into bytes, has GifFrame
 * decode the frames, and starts a thread that calls postInvalidate about every 100 ms. Each onDraw
 * then advances one frame and draws it stretched to the view's current size. StopShowGif clears
 * mbShowGif and interrupts that thread, and both LoadGif and detaching from the window call it
 * first.
 */
package com.lzx.distort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Display;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GameView extends ImageView implements Runnable{
	Context mContext = null;
	GifFrame mGifFrame = null;
	private int  BitmapWidth  = 0;
	private int  BitmapHeight = 0;
	Bitmap mBitmap = null;
	public float  Scale = 1.0f;
	Matrix  mMatrix = new Matrix();
    private int  windowHeight=0;
    private int  windowWith=0;
    int up =0;
	private boolean  mbShowGif = false;
	private Thread mThread;
	public GameView(Context context){
		super(context);
		mContext = context;
	}

	/**
	 * <p>
	 * Method: 加载gif
	 * <p> 
	 * @param is
	 */
	public void LoadGif(InputStream is){
		StopShowGif();
		mGifFrame = GifFrame.CreateGifImage(fileConnect(is));
		mBitmap = mGifFrame.getImage();
		// These sizes come from the view itself, not from the GIF. They are zero before layout;
		// onDraw stretches every frame to the view's size at that time.
		BitmapWidth = getWidth();
		BitmapHeight = getHeight();
	    Activity a=(Activity)mContext;
	    Display display=a.getWindowManager().getDefaultDisplay();
	    windowWith=display.getWidth();
	    windowHeight=display.getHeight();
	    // A 720 px display with a 300 px view gives 2.4.
	    Scale = (float) windowWith/BitmapWidth;
    	// With a 1280 px display, a 400 px view and Scale 2.4, this is (1280-400)/4.8 = 183.3,
    	// which the cast turns into 183.
    	up=(int)((windowHeight-BitmapHeight)/(Scale*2));
		mbShowGif = true;
	    mThread = new Thread(this);
        mThread.start();
	}
	
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each redraw advances exactly one frame, so playback speed follows how often the view is
        // redrawn.
        if(mbShowGif){
            mGifFrame.nextFrame();
            mBitmap = mGifFrame.getImage();
        	Bitmap bm = Bitmap.createScaledBitmap(mBitmap, getWidth(), getHeight(), true);
        	drawImage(canvas,bm,0,0);
        }
    }
    
    public void StopShowGif(){
    	mbShowGif = false;
    	if(mThread != null && mThread.isAlive())
    		mThread.interrupt();
    }

    
    @Override
    protected void onDetachedFromWindow() {
    	StopShowGif();
    	super.onDetachedFromWindow();
    }

    public static void drawImage(Canvas canvas, Bitmap bitmap,
            int x, int y) {
            canvas.drawBitmap(bitmap, x, y, null);
        }

	@Override
	public void run() {
		// Catching InterruptedException clears the interrupt flag, so the catch sets it again.
		// Without that, this check would stay true and the loop would never end.
		while(!Thread.currentThread().isInterrupted()){			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}

	/**
	 * Any exception while reading returns null instead of throwing, and the stream is closed only
	 * on success.
	 */
	public byte[] fileConnect(InputStream is){

		byte [] data;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
		
				int ch=0;
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
				data = baos.toByteArray();
				baos.close();
				is.close();
				return data;
			
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public boolean IsShowingGif(){
		return mbShowGif;
	}

}
