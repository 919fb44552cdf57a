/*
 * Loads a picture from a content Uri in two passes. A bounds-only decode picks a power-of-two
 * sample size, a full decode uses that sample, and the result is then scaled so its longer side is
 * maxSize if it is still larger.
 */
package com.cynoria.myoface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the picture at uri so that it fits within maxSize pixels on each side. The path, the
	 * data and the flag are other sources and options that the only caller leaves empty; they are
	 * ignored. Throws IOException when the picture cannot be read.
	 */
	public static Bitmap getResizedBitmap(String path, byte[] data, Context context, Uri uri,
			int maxSize, boolean flag) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int sample = 1;
		// Doubles while even the next halving stays at or above maxSize; a 4000 px side with
		// maxSize 1000 stops at 4, so about 1000 px are decoded.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (w > maxSize || h > maxSize) {
			// E.g. 1500 x 1000 with maxSize 1000 keeps sample 1, then scales by 2/3 to 1000 x 667.
			float scale = (float) maxSize / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
