/*
 * Lists the image files kept in one directory on external storage as a strip of thumbnails under a
 * large GameView, with a two-item menu that shares or deletes the selected file. onCreate fills
 * three index-aligned lists (mFileList, mBmps, mbLoaded) with one placeholder slot per file,
 * builds the layout, then starts LoadingThread. That thread decodes thumbnails off the main
 * thread, stores each under the mFileList lock and posts message 1 to mHandle, which refreshes the
 * gallery on the UI thread. Deletion takes the same lock and removes the same index from all three
 * lists, so they stay aligned.
 */
package com.lzx.distort;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class BrowserActivity extends Activity implements ViewSwitcher.ViewFactory, FilenameFilter {

	private String TAG = "BrowserActivity";

	private CusGridView mMenu;

	/**
	 * -1 means nothing is selected. Delete acts only when the value lies in 0..mFileList.size()-1,
	 * and resets it to -1 afterwards.
	 */
	private int mCurrentPos = -1;// 当前选择的图片位置

	GalleryAdapter galleryAdapter;

	GameView gameView;
	
	private File mCurrentFile;// 当前选择的文件路径
	/**
	 * Set in onCreate to one fifth of the display height, e.g. 256 px on a 1280 px tall screen.
	 * Thumbnails are this size square, and the gallery row is 10 px taller.
	 */
	private int mPicSize;// 截图目录的图片大小
	
	private static String mPicSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
	+ "/bianxing/";

	/**
	 * Holds the accepted image files in the order listFiles returned them, which File.listFiles
	 * does not guarantee. Gallery positions index straight into this list.
	 */
	ArrayList<File> mFileList;// 输出列表

	/**
	 * Holds the thumbnail for each file at the same index, or null until it loads. Delete recycles
	 * the bitmap before dropping its slot.
	 */
	ArrayList<Bitmap> mBmps;// 输出列表

	/**
	 * One flag per entry of mFileList, in the same order, as is mBmps. It is 0 until LoadingThread
	 * has decoded that file's thumbnail into mBmps, then 1. getView and the tap handler both check
	 * it before reading mBmps.
	 */
	ArrayList<Integer> mbLoaded;// 是否为已载入状态

	Gallery gallery;

	/**
	 * Parallel to menuname: index 0 is share and index 1 is delete, matching the cases of the menu
	 * listener.
	 */
	int[] menuimage = { R.drawable.effect, R.drawable.exit };
	String[] menuname = { "分享", "删除" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.DEBUG)
			Log.i(TAG, "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.BOTTOM);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		gameView = new GameView(this);
		// Zero height with weight 1 lets gameView take whatever vertical space the gallery and
		// menu leave.
		LayoutParams layoutparams = new LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		layoutparams.weight = 1;
		gameView.setLayoutParams(layoutparams);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPicSize = dm.heightPixels / 5;

		gallery = new Gallery(this);
		gallery.setBackgroundColor(Color.GRAY);
		gallery.setGravity(Gravity.CENTER_VERTICAL);

		String status = Environment.getExternalStorageState();
		// The dialog is always built but shown only when storage is not mounted. The lists then
		// stay empty, so the gallery has no items and LoadingThread has nothing to do.
		AlertDialog mDlg = AltDlg(this);
		mFileList = new ArrayList<File>();
		mbLoaded = new ArrayList<Integer>();
		mBmps = new ArrayList<Bitmap>();

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(mPicSavePath);
			if (!dir.exists())
				dir.mkdir();
			File[] files = dir.listFiles(this);
			// listFiles returns null when the directory cannot be read, which is counted here as
			// zero files.
			int loop = files == null ? 0 : files.length;
			for (int k = 0; k < loop; k++)
				mFileList.add(files[k]);
			// One placeholder per file makes mBmps and mbLoaded the same size as mFileList before
			// LoadingThread runs. The thread stores with set, which needs the slot to exist
			// already.
			for (int j = 0; j < mFileList.size(); j++) {
				mbLoaded.add(Integer.valueOf(0));
				mBmps.add(null);
			}
		} else {
			mDlg.show();
		}

		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the item that is already shown does nothing, so the image is not
				// decoded again. Setting mCurrentPos to -1, or mCurrentFile to null while the
				// placeholder shows, is what forces the next tap to reload.
				if (mCurrentPos != position || mCurrentFile == null) {
					mCurrentPos = position;

					// A full-size decode happens only for a file whose thumbnail has loaded. Any
					// other tap shows the exit drawable as a placeholder and selects no file.
					if (mFileList.get(position).exists()
							&& mbLoaded.get(position) == 1) {
						FileInputStream inputStream = null;
						try {
							mCurrentFile = mFileList.get(position);
							inputStream = new FileInputStream(mCurrentFile);
							// GIF files go to GameView.LoadGif with the open stream. Any other
							// type first stops a running GIF and is then decoded at full size.
							if (isGif(mCurrentFile.getName())) {
								gameView.LoadGif(inputStream);
							} else {
								gameView.StopShowGif();

								Bitmap tmp = BitmapFactory
										.decodeStream(inputStream);
								if (tmp != null) {
									gameView.setImageDrawable(new BitmapDrawable(
											tmp));
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						try {
							if (inputStream != null)
								inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						mCurrentFile = null;
						gameView.setImageResource(R.drawable.exit);
					}
				}
			}
		});
		LayoutParams galleryparam = new LayoutParams(
				LayoutParams.FILL_PARENT, mPicSize + 10);
		gallery.setSpacing(5);
		gallery.setLayoutParams(galleryparam);

		mMenu = new CusGridView(this, menuname, menuimage,
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							// The exists check also covers a file deleted after it was selected,
							// because delete leaves mCurrentFile as it was.
							if (mCurrentFile != null && mCurrentFile.exists()) {
								Uri uri = Uri.fromFile(mCurrentFile);
								share("来自 人脸变形相机  http://app.example/Product/App000000.html", uri);
							}
							break;
						case 1:
							if (mCurrentPos > -1
									&& mCurrentPos < mFileList.size()) {
								// Under the lock that LoadingThread takes to store a thumbnail.
								synchronized (mFileList) {
									if (mFileList.get(mCurrentPos).exists()) {
										mFileList.get(mCurrentPos).delete();
									}
									// mCurrentPos is an int, so this is remove by index, not
									// remove by object. The same index is then removed from mBmps
									// and mbLoaded.
									mFileList.remove(mCurrentPos);
									if (mBmps.get(mCurrentPos) != null)
										mBmps.get(mCurrentPos).recycle();
									mBmps.remove(mCurrentPos);
									mbLoaded.remove(mCurrentPos);
								}
								// Runs after the lock is released, once all three lists have
								// shrunk, so getCount and getView see matching sizes.
								galleryAdapter.notifyDataSetChanged();
								gameView.setImageDrawable(null);

								mCurrentPos = -1;
							}
							break;
						default:
							break;
						}
					}
				});
		mMenu.setBackgroundResource(R.drawable.channelgallery_bg);

		layout.addView(gameView);
		layout.addView(gallery);
		layout.addView(mMenu);

		setContentView(layout);

		// The thread is started last, after the lists are seeded and the adapter is attached, so
		// its refresh messages reach a live gallery.
		Thread thread = new Thread(new LoadingThread());
		thread.start();
	}

	public AlertDialog AltDlg(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("请插入SD卡");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return builder.create();

	}

	private void share(String content, Uri uri) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (uri != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			shareIntent.putExtra("sms_body", content);
		} else {
			shareIntent.setType("text/plain");
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(shareIntent);
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return imageView;

	}

	public class GalleryAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context context;

		public GalleryAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			if (BuildConfig.DEBUG)
				Log.i(TAG, "getCount");
			return mFileList.size();
		}

		public Object getItem(int position) {
			if (BuildConfig.DEBUG)
				Log.i(TAG, "getItem");
			return position;
		}

		public long getItemId(int position) {
			if (BuildConfig.DEBUG)
				Log.i(TAG, "getItemId");
			return position;
		}

		/**
		 * Builds a new ImageView on every call without using convertView. A position past getCount
		 * yields an empty view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (BuildConfig.DEBUG)
				Log.i(TAG, "getView");

			ImageView imageView = new ImageView(context);

			// 设置View的相关属性

			if (position < getCount()) {
				// A loaded thumbnail shows as its mPicSize square. The placeholder drawable gets
				// wrap-content width and full height, with bounds adjusted to its aspect ratio.
				if (mbLoaded.get(position) == 1)
					imageView.setImageBitmap(mBmps.get(position));
				else {
					imageView.setImageResource(R.drawable.exit);
					imageView.setAdjustViewBounds(true);
					imageView.setLayoutParams(new Gallery.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT));
				}
				imageView.setBackgroundColor(Color.WHITE);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			return imageView;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. LoadingThread
	 * sends what = 1 to have the gallery refreshed, since adapter changes must be signalled on the
	 * UI thread.
	 */
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				galleryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	public class LoadingThread implements Runnable {

		@Override
		public void run() {
			FileInputStream inputStream;
			File[] files;
			// A copy, since a delete on the main thread may shift mFileList meanwhile.
			synchronized (mFileList) {
				files = mFileList.toArray(new File[0]);
			}
			// Files are handled one at a time. Each successful thumbnail sends its own refresh
			// message, so the gallery fills in as thumbnails arrive.
			for (int i = 0; i < files.length; i++) {
				inputStream = null;
				try {
					inputStream = new FileInputStream(files[i]);
					Bitmap tmp = BitmapFactory.decodeStream(inputStream);
					if (tmp != null) {
						// Scaled to mPicSize by mPicSize with filtering, so the aspect ratio is
						// not kept. Stored at the file's current place, if it is still listed.
						Bitmap thumb = Bitmap.createScaledBitmap(tmp, mPicSize,
								mPicSize, true);
						synchronized (mFileList) {
							// Looks the file up again because a delete may have shifted indices
							// since the copy was taken. A result of -1 means the file was deleted,
							// and the thumbnail is not stored.
							int at = mFileList.indexOf(files[i]);
							if (at > -1) {
								mBmps.set(at, thumb);
								mbLoaded.set(at, 1);
							}
						}
						Message msg = new Message();
						msg.what = 1;
						mHandle.sendMessage(msg);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Each suffix check lower-cases the name first, so "A.JPG" matches, while ".jpeg" does not.
	 */
	public boolean isBmp(String file) {
		return file.toLowerCase().endsWith(".bmp");
	}

	public boolean isJpg(String file) {
		return file.toLowerCase().endsWith(".jpg");
	}

	public boolean isPng(String file) {
		return file.toLowerCase().endsWith(".png");
	}

	public boolean isGif(String file) {
		return file.toLowerCase().endsWith(".gif");
	}

	@Override
	public boolean accept(File dir, String fname) {
		if (isGif(fname) || isJpg(fname) || isPng(fname) || isBmp(fname))
			return true;
		else
			return false;
	}

}
