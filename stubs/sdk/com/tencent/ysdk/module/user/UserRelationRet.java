/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

public class UserRelationRet {
	public int flag;
	public String msg = "";
	public int platform;
	public Vector<PersonInfo> persons = new Vector<PersonInfo>();

	@Override
	public String toString() {
		return "UserRelationRet{flag=" + flag + ", msg=" + msg + ", platform=" + platform + ", persons=" + persons + "}";
	}
}
