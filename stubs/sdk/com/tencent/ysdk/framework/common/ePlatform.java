/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	None(0), QQ(1), WX(2);

	private final int value;

	ePlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}

	public static ePlatform getEnum(int value) {
		for (ePlatform platform : values()) {
			if (platform.value == value) {
				return platform;
			}
		}
		return None;
	}
}
