// Stand-in for the QQ (Tencent) sign-in SDK's error value (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
