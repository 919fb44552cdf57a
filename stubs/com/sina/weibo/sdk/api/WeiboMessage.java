// Stand-in for the Weibo SDK's WeiboMessage.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public ImageObject mediaObject;
}
