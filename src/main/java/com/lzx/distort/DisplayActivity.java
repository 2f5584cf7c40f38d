/*
 * Distorts a face in a picture. onCreate decodes the file named by the intent, builds an image
 * view above a strength slider and a two-item menu bar, looks for one face and lays an untouched
 * mesh grid over the picture. Choosing an effect in the popup or moving the slider calls
 * drawEffect, which always starts again from the original bitmap and the original mesh, so effects
 * never pile up. The bitmap on screen is kept in mShown, and that is what save writes out. Nothing
 * is distorted when the file fails to decode or no face is found.
 */
package com.lzx.distort;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Face-distortion screen: shows the picture at the "path" extra, finds its face, and draws it
 * through the mesh that the chosen transform of Distort returns.
 */
public class DisplayActivity extends Activity {

	private String TAG = "DisplayActivity";

	/**
	 * Computed once when the class loads; the trailing slash lets save append a file name
	 * directly.
	 */
	private static String mPicSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()
	+ "/bianxing/";

	/**
	 * The mesh has (MESH_WIDTH+1) x (MESH_HEIGHT+1) vertices over the picture.
	 */
	private static final int MESH_WIDTH = 40;
	private static final int MESH_HEIGHT = 40;

	/**
	 * Parallel to the cases of drawEffect.
	 */
	String[] effectname = { "大下巴", "长下巴", "大眼睛", "大额头", "长脸", "胖脸" };

	/**
	 * Icons line up by index with menuname, and so with the menu bar positions handled in
	 * onCreate.
	 */
	int[] menuimage = { R.drawable.effect, R.drawable.save };
	String[] menuname = { "效果", "保存" };

	private Bitmap mBitmap;// 原图
	private Bitmap mShown;// 显示的图
	private FaceDetector.Face mFace;// 没有人脸时为null
	private float[] mOrig;// 未变形的网格
	private int mEffect = -1;// 当前效果，-1为无
	/**
	 * Distort's param, 0.5 to 1.5 from the SeekBar: below 1 narrows, above 1 enlarges.
	 */
	private float mParam = 1.3f;

	private ImageView mImageView;
	private LinearLayout mLayout;
	PopupMenu mPopup;
	SeekBar mSeekBar;
	CusGridView mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.DEBUG)
			Log.i(TAG, "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// decodeFile returns null for a missing or unreadable file, and the face search and mesh
		// setup below are then skipped.
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		mShown = mBitmap;

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setBackgroundColor(Color.BLACK);

		mImageView = new ImageView(this);
		LayoutParams imageparams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		imageparams.weight = 1;
		mImageView.setLayoutParams(imageparams);
		mImageView.setImageBitmap(mBitmap);

		mSeekBar = new SeekBar(this);
		mSeekBar.setMax(100);
		mSeekBar.setProgress(80);// mParam 1.3
		// The listener is attached after setProgress(80), so that initial value does not trigger
		// drawEffect.
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress 0..100 linearly onto 0.5..1.5; for example, progress 20 gives 0.5
				// + 0.2 = 0.7.
				mParam = 0.5f + progress / 100f;
				drawEffect();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPopup = new PopupMenu(this, effectname, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position becomes the effect index that drawEffect switches on, so the
				// popup rows must stay in effectname order.
				mEffect = position;
				mPopup.dismiss();
				drawEffect();
			}
		});
		// The popup takes half the screen width, read from the display metrics just above.
		mPopup.setWidth(dm.widthPixels / 2);
		mPopup.setHeight(LayoutParams.WRAP_CONTENT);

		mMenu = new CusGridView(this, menuname, menuimage, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow menuname: 0 opens the effects, 1 saves.
				switch (position) {
				case 0:
					mPopup.showAtLocation(mLayout, Gravity.CENTER, 0, 0);
					break;
				case 1:
					save();
					break;
				default:
					break;
				}
			}
		});
		mMenu.setBackgroundResource(R.drawable.channelgallery_bg);

		mLayout.addView(mImageView);
		mLayout.addView(mSeekBar);
		mLayout.addView(mMenu);
		setContentView(mLayout);

		if (mBitmap != null) {
			findFace();
			// Two floats per vertex, so 41 * 41 * 2 = 3362 values. Vertex (row i, column j) starts
			// at ((41 * i) + j) * 2, with x spread evenly from 0 to the width and y from 0 to the
			// height, so the last column and row land exactly on the right and bottom edges.
			mOrig = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
			for (int i = 0; i <= MESH_HEIGHT; i++) {
				for (int j = 0; j <= MESH_WIDTH; j++) {
					int index = ((MESH_WIDTH + 1) * i + j) * 2;
					mOrig[index + 0] = (float) mBitmap.getWidth() * j / MESH_WIDTH;
					mOrig[index + 1] = (float) mBitmap.getHeight() * i / MESH_HEIGHT;
				}
			}
		}
		// This is also true when decoding failed, because findFace then never ran.
		if (mFace == null)
			Toast.makeText(this, "未检测到人脸", Toast.LENGTH_SHORT).show();
	}

	/**
	 * FaceDetector takes an RGB_565 bitmap of even width, so an odd last column is cut off.
	 */
	private void findFace() {
		// Clearing bit 0 rounds down to an even number: 201 becomes 200, and 200 stays 200.
		int width = mBitmap.getWidth() & ~1;
		Bitmap bmp = Bitmap.createBitmap(mBitmap, 0, 0, width, mBitmap.getHeight())
				.copy(Bitmap.Config.RGB_565, false);
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		// At most one face is searched for; when none is found, faces[0] is never used and mFace
		// keeps its null.
		FaceDetector detector = new FaceDetector(width, bmp.getHeight(), 1);
		if (detector.findFaces(bmp, faces) > 0)
			mFace = faces[0];
	}

	/**
	 * Applies the chosen transform to the untouched mesh at the current strength and shows the
	 * picture drawn through the result. Without a face or an effect the picture stays.
	 */
	private void drawEffect() {
		// A null mFace covers both a picture with no face and a file that failed to decode.
		if (mFace == null || mEffect < 0)
			return;
		float[] verts;
		// The default branch takes index 5 and any higher index.
		switch (mEffect) {
		case 0:
			verts = Distort.BigChin(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		case 1:
			verts = Distort.LongChin(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		case 2:
			verts = Distort.BigEyes(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		case 3:
			verts = Distort.BigForeHead(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		case 4:
			verts = Distort.LongFace(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		default:
			verts = Distort.FatFace(mOrig, MESH_WIDTH, MESH_HEIGHT, mFace, mParam);
			break;
		}
		// A new ARGB_8888 bitmap of the original size receives the drawing; mBitmap itself is
		// never changed, so the next call redraws from the same source.
		Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		// drawBitmapMesh takes cell counts rather than vertex counts, and reads
		// (MESH_WIDTH+1)*(MESH_HEIGHT+1) x/y pairs from verts starting at offset 0, with no
		// per-vertex colours.
		new Canvas(result).drawBitmapMesh(mBitmap, MESH_WIDTH, MESH_HEIGHT, verts, 0, null, 0, null);
		mShown = result;
		mImageView.setImageBitmap(mShown);
	}

	/**
	 * Writes the shown picture as JPEG into the folder that BrowserActivity lists.
	 */
	private void save() {
		// The name is the current time in milliseconds plus ".jpg".
		String filename = mPicSavePath + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			// Quality is 100 on JPEG's 0..100 scale; before any effect is chosen, mShown is the
			// decoded original.
			mShown.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			Toast.makeText(this, "已保存到 " + filename, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// Any IOException, including FileNotFoundException when the file cannot be opened,
			// ends here and shows a toast instead of crashing.
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

}
