/*
 * A store plugin's contract: it reports its store type and SDK version, is initialized with the
 * app id, and answers each billing call through its listener rather than a return value.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * A store plugin: IAP forwards the game's billing calls to the one created for its store type.
 */
public interface IIAP {
	StoreType getStoreType();

	String getIapSdkVersion();

	void initialize(Context context, String applicationId, OnInitializeListener listener);

	void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

	/**
	 * This overload and the next take the same transaction id and product id in swapped order; the
	 * argument types alone decide which one a call reaches.
	 */
	void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener);

	void purchase(Activity activity, String productId, long transactionId, OnPurchaseListener listener);

	void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener);

	void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);
}
