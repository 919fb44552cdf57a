// Stand-in for the Weibo SDK's BaseResponse: the result code (0 ok, 1 cancelled, 2 failed) and message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
