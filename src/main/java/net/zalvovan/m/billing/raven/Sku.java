package net.zalvovan.m.billing.raven;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * A product of the store catalogue.
 */
public interface Sku {
	/** @deprecated the same as getItemId() */
	@Deprecated
	String getProductId();

	String getItemId();

	String getMarketId();

	String getAmount();

	String getCurrencyCd();

	String getCurrencySymbol();

	String getDispName();

	String getDispNote();

	String getDsntRate();

	String getImgUrl();

	List<IAPSku.Reward> getRewards();

	String getDispAmount();
}
