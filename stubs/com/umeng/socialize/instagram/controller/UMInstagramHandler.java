// Stand-in for umeng social's UMInstagramHandler: UMSocialService.directShare reaches every platform,
// so adding the handler changes nothing.
package com.umeng.socialize.instagram.controller;

import android.content.Context;

public class UMInstagramHandler {
	public UMInstagramHandler(Context context) {
	}

	public void addToSocialSDK() {
	}
}
