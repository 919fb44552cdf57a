// Stand-in for umeng social's UMImage: a picture given as a file or as a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
	public final File file;
	public final Bitmap bitmap;

	public UMImage(Context context, File file) {
		this.file = file;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.file = null;
		this.bitmap = bitmap;
	}
}
