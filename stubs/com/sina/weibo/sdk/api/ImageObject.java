// Stand-in for the Weibo SDK's ImageObject: keeps the picture as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.platformtools.Util;

public class ImageObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = Util.bmpToByteArray(bitmap, false);
	}
}
