package com.mivorio.dev128364.app179977;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Holds a bitmap together with the size it takes up when rotated.
 */
public final class RotatedBitmap {

	/**
	 * The bitmap to be drawn
	 */
	Bitmap bitmap;

	/** Dimensions of the original bitmap. */
	int sourceWidth;
	int sourceHeight;

	/**
	 * Current width of the rotated bitmap.
	 */
	int rotatedWidth;
	/**
	 * Current height of the rotated bitmap.
	 */
	int rotatedHeight;

	/**
	 * Rotation in degrees.
	 */
	int rotation = 0;

	
	
	/**
	 * Starts with no bitmap, so all sizes stay zero until setBitmap gets one.
	 */
	public RotatedBitmap() {
		setBitmap(null);
	}

	/**
	 * Update the current dimensions of the rotated image based on its original
	 * size and current rotation.
	 */
	final void updateDimensions() {
		// Only the size of the rotated bounding box is kept, e.g. 100x50 at 90 degrees gives
		// 50x100.
		Matrix m = new Matrix();
		float x = sourceWidth / 2;
		float y = sourceHeight / 2;
		m.preTranslate(-x, -y);
		m.postRotate(rotation);
		m.postTranslate(x, x);
		RectF r = new RectF(0, 0, sourceWidth, sourceHeight);
		m.mapRect(r);
		// The casts drop fractions, e.g. 100x100 at 45 degrees gives 141, not 141.42.
		rotatedWidth = (int) r.width();
		rotatedHeight = (int) r.height();
	}

	/**
	 * Replace the bitmap and update its dimensions.
	 */
	public final void setBitmap(Bitmap b) {
		bitmap = b;
		// A null bitmap leaves the previous sizes in place.
		if (b != null) {
			sourceWidth = b.getWidth();
			sourceHeight = b.getHeight();
			updateDimensions();
		}
	}

}
