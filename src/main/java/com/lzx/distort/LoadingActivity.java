/*
 * Builds a full-screen start screen in code: a background image, four stacked image buttons and an
 * ad banner. The first two buttons launch an external image picker with cropping, or the camera.
 * onActivityResult saves the returned bitmap as a JPEG and opens DisplayActivity with its path.
 * The third button opens BrowserActivity. The fourth asks the offers SDK for its status, and the
 * status callback opens the offer wall. Points earned there come back through onEarnedPoints and
 * are added to the total that PointsManager keeps.
 */
package com.lzx.distort;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.EarnedPointsNotifier;
import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoadingActivity extends Activity implements CheckStatusNotifier, EarnedPointsNotifier {
	
	
	private String TAG = "LoadingActivity";
	private static String imgPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/bianxing/";
	private ImageButton mOpenButton;
	private ImageButton mTakePicButton;
	private ImageButton mDisplayButton;
	private ImageButton mMoreAppButton;
	/**
	 * Running total, reloaded from PointsManager at the start of each onEarnedPoints call.
	 */
	private int points;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        // requestWindowFeature has to come before setContentView, which is why setContentView is
        // called last in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        // 应用运行时，保持屏幕高亮，不锁屏
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                             WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        //Create picture dir
        
        File Dir = new File(imgPath);
        
		// mkdir creates only the last directory level, so the external storage root must already
		// exist for this to succeed.
		if(!Dir.exists()){
			Dir.mkdir();		
		}
        
        FrameLayout frameLayout = new FrameLayout(this);
        ImageView imgView = new ImageView(this);
        imgView.setBackgroundResource(R.drawable.bkgd);
        
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        RelativeLayout Layout = new RelativeLayout(this);
        // Each button is half the screen wide and 0.3 of that tall, with a quarter-width left
        // margin that centres it. On a 720x1280 screen that is 360x108 px at x 180, and the first
        // button's top is at 1280/2-80 = 560.
        int width = dm.widthPixels/2;
        int height = (int) (width*0.3);
        int x = dm.widthPixels/4;
        int y = dm.heightPixels/2-80;
        
        mOpenButton = new ImageButton(this);
        mOpenButton.setBackgroundResource(R.drawable.open);
        mOpenButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Asks any app that can pick an image to return a square 180x180 crop.
                // "return-data" puts the bitmap itself in the "data" extra, which case 0 of
                // onActivityResult reads.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);        
                intent.addCategory(Intent.CATEGORY_OPENABLE); 
                intent.setType("image/*");                     
                intent.putExtra("crop", "true");         
                intent.putExtra("aspectX", 1);                 
                intent.putExtra("aspectY", 1);         
                intent.putExtra("outputX", 180);                 
                intent.putExtra("outputY", 180);               
                intent.putExtra("return-data", true);                  
                startActivityForResult(intent, 0);
			}
		});
        mOpenButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on down and the normal image on up. Returning false
				// leaves the event unconsumed, so the click listener still fires; the other
				// buttons follow the same pattern.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mOpenButton.setBackgroundResource(R.drawable.openpress);
					break;
				case MotionEvent.ACTION_UP:
					mOpenButton.setBackgroundResource(R.drawable.open);
					break;
				}
				return false;
			}
		});

        mTakePicButton = new ImageButton(this);
        mTakePicButton.setBackgroundResource(R.drawable.takepic);
        mTakePicButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent inttPhoto = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 10 sends the camera result to the second case of onActivityResult,
                // which reads the small bitmap the camera app returns in the "data" extra.
                startActivityForResult(inttPhoto, 10);
			}
		});
        mTakePicButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mTakePicButton.setBackgroundResource(R.drawable.takepicpress);
					break;
				case MotionEvent.ACTION_UP:
					mTakePicButton.setBackgroundResource(R.drawable.takepic);
					break;
				}
				return false;
			}
		});
        
        mDisplayButton = new ImageButton(this);
        mDisplayButton.setBackgroundResource(R.drawable.display);
        mDisplayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingActivity.this, BrowserActivity.class);
				startActivity(intent);
			}
		});
        mDisplayButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mDisplayButton.setBackgroundResource(R.drawable.displaypress);
					break;
				case MotionEvent.ACTION_UP:
					mDisplayButton.setBackgroundResource(R.drawable.display);
					break;
				}
				return false;
			}
		});
        mDisplayButton = new ImageButton(this);
        mDisplayButton.setBackgroundResource(R.drawable.display);
        mDisplayButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoadingActivity.this, BrowserActivity.class);
				startActivity(intent);
			}
		});
        mDisplayButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mDisplayButton.setBackgroundResource(R.drawable.displaypress);
					break;
				case MotionEvent.ACTION_UP:
					mDisplayButton.setBackgroundResource(R.drawable.display);
					break;
				}
				return false;
			}
		});

        mMoreAppButton = new ImageButton(this);
        mMoreAppButton.setBackgroundResource(R.drawable.moreapp);
        mMoreAppButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is passed as the notifier, so the answer arrives later in
				// onCheckStatusResponse or onCheckStatusConnectionFailed.
				YoumiOffersManager.checkStatus(LoadingActivity.this, LoadingActivity.this);
				
			}
		});
        mMoreAppButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mMoreAppButton.setBackgroundResource(R.drawable.moreapppress);
					break;
				case MotionEvent.ACTION_UP:
					mMoreAppButton.setBackgroundResource(R.drawable.moreapp);
					break;
				}
				return false;
			}
		});

        
        // A FrameLayout draws its children in the order they are added: the background first, then
        // the button layout, and the ad banner last, on top.
        frameLayout.addView(imgView);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(width,height);
        param1.topMargin = y;
        param1.leftMargin = x;
        mOpenButton.setLayoutParams(param1);
        mOpenButton.setId(1);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width,height);
        // BELOW rules look views up by the ids given with setId. This stacks the buttons 20 px
        // apart in order: open (1), take picture (2), display (3), then more apps. Changing an id
        // breaks the rule that refers to it.
        param2.addRule(RelativeLayout.BELOW,1);
        param2.topMargin = 20; 
        param2.leftMargin = x;
        mTakePicButton.setLayoutParams(param2);
        mTakePicButton.setId(2);
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(width,height);
        param3.addRule(RelativeLayout.BELOW,2);
        param3.topMargin = 20; 
        param3.leftMargin = x;
        mDisplayButton.setLayoutParams(param3);
        mDisplayButton.setId(3);
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(width,height);
        param4.addRule(RelativeLayout.BELOW,3);
        param4.topMargin = 20; 
        param4.leftMargin = x;
        mMoreAppButton.setLayoutParams(param4);
        
       
        Layout.addView(mOpenButton);
        Layout.addView(mTakePicButton);
        Layout.addView(mDisplayButton);
        Layout.addView(mMoreAppButton);
        frameLayout.addView(Layout);
        
		//初始化 SDK
		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);

		YoumiOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        // 创建广告条
        AdView adView = new AdView(this);
        // 将广告条加入到布局中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);        frameLayout.addView(adView, params);
        // The whole view tree is installed at once, after every child and the banner have been
        // added.
        setContentView(frameLayout);
    }
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

    	System.out.println(resultCode);
    	// Both handled cases do the same thing: they take the bitmap from the "data" extra, write
    	// it as a JPEG at quality 100, and pass the file's path to DisplayActivity under "path". A
    	// null intent or a missing extra does nothing, and resultCode is only printed.
    	switch(requestCode) {
    				case 0:    
    					// 拿到剪切数据
    					if(data!=null &&data.hasExtra("data")){
	                        Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data"); 
	                        //保存图片到路径，然后进入编辑     
	                        String filename = getFilesDir().getAbsolutePath()+System.currentTimeMillis()+".jpg";
	                        File file = new File(filename);
	                        BufferedOutputStream bos = null;
	                        try {
							bos = new BufferedOutputStream(new FileOutputStream(file));
	                        } catch (FileNotFoundException e) {
							e.printStackTrace();
	                        }
	                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                        try {
							bos.flush();
							bos.close();
	                        } catch (IOException e) {
							e.printStackTrace();
	                        }
	                        
	                        Intent intent = new Intent(LoadingActivity.this, DisplayActivity.class);
	                        intent.putExtra("path", filename);
							startActivity(intent);
    	 }
    	break;
    				case 10:    
    					// 拿到拍照数据
    					if(data!=null &&data.hasExtra("data")){
	                        Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data"); 
	                        //保存图片到路径，然后进入编辑     
	                        String filename = getFilesDir().getAbsolutePath()+System.currentTimeMillis()+".jpg";
	                        File file = new File(filename);
	                        BufferedOutputStream bos = null;
	                        try {
							bos = new BufferedOutputStream(new FileOutputStream(file));
	                        } catch (FileNotFoundException e) {
							e.printStackTrace();
	                        }
	                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                        try {
							bos.flush();
							bos.close();
	                        } catch (IOException e) {
							e.printStackTrace();
	                        }
	                        
	                        Intent intent = new Intent(LoadingActivity.this, DisplayActivity.class);
	                        intent.putExtra("path", filename);
							startActivity(intent);
    	 }
    	break;
    				default:
    						
    					break;
    				
    }
    // Any other request code goes through default and only reaches the superclass.
    super.onActivityResult(requestCode, resultCode, data);

    }


	/**
	 * Starts from the stored total (0 before any is stored), adds each order's points, and saves after every order.
	 * Additions made before a failure in the loop are therefore already stored.
	 */
	public void onEarnedPoints(Context ctx, List orders) {

		Log.i(TAG, "PointsEarned");
		// GetPoints returns -1 when the file is missing or unreadable, so clamping makes the loop
		// start from 0 in those cases instead of -1.
		points = Math.max(0, PointsManager.GetPoints(this));
		for (Object order : orders) {
			EarnedPointsOrder o = (EarnedPointsOrder) order;
			points += o.getPoints();			
			PointsManager.SavePoints(this, points);
		}
	}


	@Override
	public void onCheckStatusConnectionFailed(Context context) {
		new AlertDialog.Builder(LoadingActivity.this).setMessage("获取积分失败")
		.setPositiveButton("确定", null).show();
		
	}


	/**
	 * Opens the offer wall whatever the three flags report.
	 */
	@Override
	public void onCheckStatusResponse(Context context, boolean isOffersAvailable,
			boolean isNewOffers, boolean showReddot) {
		// 显示积分墙
		ShowOffers();
	}


	public void ShowOffers()
	{
		// Passes this activity, which implements the earned-points callback, together with the 0
		// argument unchanged.
		YoumiOffersManager.showOffers(LoadingActivity.this,
				0, this);
	}
}
