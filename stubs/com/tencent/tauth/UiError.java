// Stand-in for the QQ SDK's UiError.
package com.tencent.tauth;

/**
 * Holds only errorMessage; the QQ SDK's UiError also has errorCode and errorDetail.
 */
public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
