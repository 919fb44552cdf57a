// Stand-in for the QQ SDK's Tencent. Sharing and setting the avatar hand the caller's params to the
// QQ app (com.tencent.mobileqq) as an Intent, or report onError when QQ is not installed; QQ's own
// answer would come back later, so success reports nothing. Sign-in is a plain stand-in: no session
// until login, which signs in at once with a fixed open id. Listeners are called on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.standin.TargetApp;

import java.util.Collections;

import org.json.JSONObject;

public class Tencent {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private final String appId;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * activity and scope are ignored; the QQ SDK's login shows QQ's authorization page first.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		openId = "openid-" + appId;
		final JSONObject values = new JSONObject(Collections.singletonMap("openid", openId));
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
		return 0;
	}

	/**
	 * This version only logs; the QQ SDK sends the request to the QQ open API and reports the
	 * result to the listener, which is never called here.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IUiListener listener, Object state) {
		Log.d("Tencent", "requestAsync " + graphPath);
	}

	public void setAvatar(Activity activity, Bundle params, IUiListener listener) {
		hand(activity, Intent.ACTION_ATTACH_DATA, params, isSessionValid() ? null : "not logged in", listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		hand(activity, Intent.ACTION_SEND, params, null, listener);
	}

	private void hand(final Context context, final String action, final Bundle params, final String error,
			final IUiListener listener) {
		main.post(new Runnable() {
			public void run() {
				if (error != null || !TargetApp.installed(context, QQ_PACKAGE)) {
					listener.onError(new UiError(error != null ? error : "QQ is not installed"));
				} else {
					TargetApp.start(context, new Intent(action).setPackage(QQ_PACKAGE).putExtra("appId", appId).putExtras(params));
				}
			}
		});
	}
}
