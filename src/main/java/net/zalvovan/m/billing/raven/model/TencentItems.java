/*
 * Carries session and display values for one store type. getStoreType returns the StoreType fixed
 * at construction, and all other fields are public and set directly.
 */
package net.zalvovan.m.billing.raven.model;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.refer.StoreType;

public class TencentItems implements IItems, Serializable {

	private StoreType storeType = StoreType.Tencent;

	public String openId = "";
	public String token = "";
	public String pf = "";
	public String pfKey = "";
	public String channelCode = "";
	public int resId = 0;
	public int gameLogo = 0;

	public TencentItems() {}

	@Override
	public StoreType getStoreType() {
		return storeType;
	}

}
