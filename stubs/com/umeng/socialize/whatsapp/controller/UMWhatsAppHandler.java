// Stand-in for umeng social's UMWhatsAppHandler: UMSocialService.directShare reaches every platform,
// so adding the handler changes nothing.
package com.umeng.socialize.whatsapp.controller;

import android.content.Context;

public class UMWhatsAppHandler {
	public UMWhatsAppHandler(Context context) {
	}

	public void addToSocialSDK() {
	}
}
