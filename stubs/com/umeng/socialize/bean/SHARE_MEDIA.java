// Stand-in for umeng social's SHARE_MEDIA: the platforms the app shares to, each with its app's package.
package com.umeng.socialize.bean;

/**
 * umeng's enum has many more platforms and no appPackage field.
 */
public enum SHARE_MEDIA {
	FACEBOOK("com.facebook.katana"),
	TWITTER("com.twitter.android"),
	INSTAGRAM("com.instagram.android"),
	WHATSAPP("com.whatsapp"),
	LINE("jp.naver.line.android"),
	TUMBLR("com.tumblr"),
	KAKAO("com.kakao.talk");

	public final String appPackage;

	SHARE_MEDIA(String appPackage) {
		this.appPackage = appPackage;
	}
}
