/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
	public String openId = "";
	public String nickName = "";
	public String pictureLarge = "";
	public String pictureSmall = "";
	public String province = "";
	public String gender = "";
	public String city = "";
	public String country = "";
	public String userId = "";

	@Override
	public String toString() {
		return "PersonInfo{openId=" + openId + ", nickName=" + nickName + "}";
	}
}
