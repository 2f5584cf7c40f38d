// Stand-in for android.media.FaceDetector's native detector, which Robolectric lacks: a shadow,
// registered in robolectric.properties. A picture of a single colour has no face; any other has
// one face at its centre, with its eyes a quarter of the picture's width apart.
package com.lzx.distort.shadows;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	@RealObject
	private FaceDetector realDetector;

	/**
	 * Unlike the real FaceDetector, which throws IllegalArgumentException when the bitmap's size
	 * or the array's length differs from the constructor's, this shadow checks neither.
	 */
	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		boolean oneColour = true;
		for (int pixel : pixels)
			oneColour &= pixel == pixels[0];
		if (oneColour || faces.length == 0)
			return 0;
		FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
				ClassParameter.from(FaceDetector.class, realDetector));
		ReflectionHelpers.setField(face, "mConfidence", 1f);
		ReflectionHelpers.setField(face, "mMidPointX", width / 2f);
		ReflectionHelpers.setField(face, "mMidPointY", height / 2f);
		ReflectionHelpers.setField(face, "mEyesDist", width / 4f);
		faces[0] = face;
		return 1;
	}
}
