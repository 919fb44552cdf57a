// Stand-in for umeng analytics' MobclickAgent: screen visits and button events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	/**
	 * Only logs; umeng's onKillProcess saves pending statistics before the process dies.
	 */
	public static void onKillProcess(Context context) {
		Log.d(TAG, "onKillProcess");
	}
}
