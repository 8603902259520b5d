package net.zalvovan.m.billing.raven;

/**
 * A purchase made in a store, as the game's server checks and consumes it.
 */
public interface Purchase {
	long getTransactionId();

	String getStoreType();

	String getApplicationId();

	String getProductId();

	String getTransactionIdOnMarket();

	String getCurrencyCodeOnMarket();

	long getAmountMicrosOnMarket();

	String getIpaddr();

	String getPurchaseData();

	String getSignature();

	String getReceipt();

	int getPromoFlag();

	String toJSONString();
}
