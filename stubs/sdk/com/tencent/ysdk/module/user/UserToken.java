/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.user;

public class UserToken {
	/** 1 QQ access, 2 QQ pay, 3 WeChat access, 4 WeChat refresh. */
	public int type;
	public String value;

	public UserToken(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
