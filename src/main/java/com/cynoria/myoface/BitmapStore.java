/*
 * Holds one shared bitmap in a static field; delBitmap recycles it if still live, then clears it.
 */
package com.cynoria.myoface;

import android.graphics.Bitmap;

public class BitmapStore {
	private static Bitmap bmp = null;
	
	static void setBitmap(Bitmap newBmp) {
		bmp = newBmp;
	}
	
	static Bitmap getBitmap() {
		return bmp;
	}
	
	static void delBitmap() {
		if ((bmp != null) && (bmp.isRecycled() == false)) {
			bmp.recycle();
		}
		bmp = null;
	}
}
