// Stand-in for umeng social's UMSocialService: directShare hands the share media to the platform's
// app as an Intent (a file as EXTRA_STREAM, a bitmap as PNG bytes in "imageData") and reports code
// 200, or 40000 when that app is not installed or there is no media.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.standin.TargetApp;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private UMImage media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		int code = 40000;
		if (media != null && TargetApp.installed(context, platform.appPackage)) {
			Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.appPackage).setType("image/png");
			if (media.file != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media.file));
			} else {
				intent.putExtra("imageData", Util.bmpToByteArray(media.bitmap, false));
			}
			TargetApp.start(context, intent);
			code = 200;
		}
		listener.onComplete(platform, code, new SocializeEntity());
	}
}
