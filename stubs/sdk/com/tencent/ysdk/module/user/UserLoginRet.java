/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserLoginRet {
	public int flag;
	public String msg = "";
	public int platform;
	public String open_id = "";
	public Vector<UserToken> token = new Vector<UserToken>();

	@Override
	public String toString() {
		return "UserLoginRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform + ", open_id=" + open_id + "}";
	}
}
