// Stand-in for the Weibo SDK's WeiboShareSDK: the API it makes hands each message to the Weibo app
// (com.sina.weibo) as an Intent, fails when Weibo is not installed, and reads Weibo's answer
// (extras "errCode", "errMsg") from the intent that comes back.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.standin.TargetApp;

public class WeiboShareSDK {
	static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			public boolean isWeiboAppInstalled() {
				return TargetApp.installed(context, WEIBO_PACKAGE);
			}

			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				Log.d("WeiboShareSDK", "registerWeiboDownloadListener");
			}

			public boolean sendRequest(SendMessageToWeiboRequest request) {
				if (!isWeiboAppInstalled()) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
						.putExtra("appKey", appKey).putExtra("transaction", request.transaction)
						.putExtra("imageData", request.message.mediaObject.imageData);
				TargetApp.start(context, intent);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("errCode", 2);
				resp.errMsg = intent.getStringExtra("errMsg");
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
