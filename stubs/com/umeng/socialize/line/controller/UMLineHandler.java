// Stand-in for umeng social's UMLineHandler: UMSocialService.directShare reaches every platform,
// so adding the handler changes nothing.
package com.umeng.socialize.line.controller;

import android.content.Context;

public class UMLineHandler {
	public UMLineHandler(Context context) {
	}

	public void addToSocialSDK() {
	}
}
