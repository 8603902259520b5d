/*
 * Part of the stand-in for Tencent's YSDK (see com.tencent.ysdk.api.YSDKApi).
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
	/** 0 when the payment went through the pay service, else 1 with the reason in flag. */
	public int ret;
	public int flag;
	public String msg = "";
	/** 0 paid, 1 cancelled by the user. */
	public int payState = -1;
	public int provideState = -1;
	public int realSaveNum;
	public int payChannel = -1;
	public String extendInfo = "";
}
