// Stand-in for the WeChat SDK's WXAPIFactory: the API it makes hands each message to the WeChat
// app (com.tencent.mm) as an Intent, and fails when WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.standin.TargetApp;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here; the WeChat SDK uses it to decide whether to verify the
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				return TargetApp.installed(context, WX_PACKAGE);
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
						.putExtra("appId", appId).putExtra("transaction", req.transaction)
						.putExtra("scene", req.scene).putExtra("title", msg.title)
						.putExtra("description", msg.description).putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXImageObject) {
					intent.putExtra("imageData", ((WXImageObject) msg.mediaObject).imageData);
				} else if (msg.mediaObject instanceof WXWebpageObject) {
					intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
				}
				TargetApp.start(context, intent);
				return true;
			}
		};
	}
}
