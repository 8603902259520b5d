package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.plugins.tencent.tencentIAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * Makes the store plugin of a store type; this build has the Tencent one only.
 */
public class IAPFactory {
	public static IIAP create(StoreType type) {
		return type == StoreType.Tencent ? new tencentIAP() : null;
	}
}
