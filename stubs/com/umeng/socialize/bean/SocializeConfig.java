// Stand-in for umeng social's SocializeConfig. Shares always go to the platform's app, so
// supportAppPlatform changes nothing; no SSO sign-in is ever started, so there is no SSO handler.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void supportAppPlatform(Context context, SHARE_MEDIA platform, String descriptor, boolean support) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
