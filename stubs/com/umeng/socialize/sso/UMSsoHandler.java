// Stand-in for umeng social's UMSsoHandler (an SSO sign-in in progress; the stand-in starts none).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
