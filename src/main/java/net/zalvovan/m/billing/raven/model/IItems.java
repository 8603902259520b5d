/*
 * Common type for per-store item holders, each of which reports the StoreType it belongs to.
 */
package net.zalvovan.m.billing.raven.model;

import net.zalvovan.m.billing.raven.refer.StoreType;

public interface IItems {
	
	abstract public StoreType getStoreType();
}
