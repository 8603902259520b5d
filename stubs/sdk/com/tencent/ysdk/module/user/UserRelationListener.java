/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
	void OnRelationNotify(UserRelationRet ret);
}
