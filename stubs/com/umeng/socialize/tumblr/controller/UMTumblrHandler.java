// Stand-in for umeng social's UMTumblrHandler: UMSocialService.directShare reaches every platform,
// so adding the handler changes nothing.
package com.umeng.socialize.tumblr.controller;

import android.content.Context;

public class UMTumblrHandler {
	public UMTumblrHandler(Context context) {
	}

	public void addToSocialSDK() {
	}
}
