// Stand-in for umeng social's UMKakaoHandler: UMSocialService.directShare reaches every platform,
// so adding the handler changes nothing.
package com.umeng.socialize.kakao.controller;

import android.content.Context;

public class UMKakaoHandler {
	public UMKakaoHandler(Context context) {
	}

	public void addToSocialSDK() {
	}
}
