// Stand-in for the WeChat SDK's IWXAPI (made by WXAPIFactory).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
