/*
 * Static facade that sends billing calls to one store implementation and passes results back to
 * the caller's listeners. createIAP must run first: it sets the debug flag and picks the IIAP for
 * a StoreType, creating one per type and caching it. Each request method stores its listener in a
 * lazily created singleton before delegating. The matching on* method then calls whichever
 * listener was stored last, which is how an implementation reports later. A result therefore
 * reaches the listener of the most recent call of that kind.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.sku.SkuManager;

public class IAP {
	private final static String VERSION = "4.0.2";
	/**
	 * Caches one IIAP per StoreType; a null from IAPFactory.create is cached too.
	 */
	private static final HashMap<StoreType, IIAP> iapFactory = new HashMap<StoreType, IIAP>();
	
	private static String skuZone = null;
	private static boolean isDebuggable = false;
	/**
	 * Collects each logged line for getLog while debugging is on; nothing here clears it.
	 */
	private static StringBuffer logString = new StringBuffer();
	
	static final Object lock = new Object();
	static IAP theInstance = null;
	
	private IIAP iap = null;
	private SkuManager sku = null;
	private StoreType type = null;
	
	private OnInitializeListener initializeListener = null;
	private OnPurchaseListener purchaseListener = null;
	private OnGetRemainTransactionsListener getRemainTransactionListener = null;
	private OnConsumeItemsListener consumeListener = null;
	private OnSkuListener skuListener = null;
	
	public static String getVersion(StoreType type) {
		return type.getVersion();
	}
	
	public static void logIAP(String tag, String value) {
		if (isDebuggable) {
			Log.i(tag, value);
			
			logString.append("[" + tag + "] " + value);
			logString.append("\n");
		}
	}
	
	public static String getLog() {
		return logString.toString();
	}
	
	public static boolean getDebuggable() {
		return isDebuggable;
	}
	
	public static void setSkuZone(String zone) {
		skuZone = zone;
	}
	
	public static String getSkuZone() {
		return skuZone;
	}
	
	/**
	 * Returns false when no implementation exists for the type; the debug flag is set even then.
	 */
	public static boolean createIAP(StoreType type, boolean isDebuggable) {
		IAP.isDebuggable = isDebuggable;
		IAP me = IAP.get();
		if (me == null) {
			return false;
		}
		
		me.type = type;
		me.iap = IAP.getFactory(type);
		
		return (me.iap != null);
	}
	
	public static boolean createIAP(String type, boolean isDebuggable) {
		StoreType st = StoreType.getType(type);
		if (st == null) {
			return false;
		}
		
		return createIAP(st, isDebuggable);
	}
	
	/**
	 * Returns null until createIAP has picked an implementation.
	 */
	public static String getStoreType() {
		IAP me = IAP.get();
		if (me.iap == null) {
			return null;
		}
		
		return me.type.getType();
	}
	
	@Deprecated
	public static void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAP me = IAP.get();
		me.initializeListener = listener;
		me.iap.initialize(context, applicationId, listener);
	}
	
	@Deprecated
	public static void purchase(Activity activity, String productId, long transactionId, OnPurchaseListener listener) {
		IAP me = IAP.get();
		me.purchaseListener = listener;
		me.iap.purchase(activity, productId, transactionId, listener);
	}
	
	@Deprecated
	public static void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
		IAP me = IAP.get();
		me.consumeListener = listener;
		me.iap.consumeItems(context, purchases, listener);
	}
	
	/**
	 * The SkuManager is built once, with the first context given, and reused on later calls.
	 */
	@Deprecated
	public static void skuList(Context context, String storeType, OnSkuListener listener) {
		IAP me = IAP.get();
		me.skuListener = listener;
		
		if (me.sku == null) {
			me.sku = new SkuManager(context);
		}
		
		me.sku.querySkuList(false, storeType, listener);
	}
	
	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		IAP me = IAP.get();
		me.getRemainTransactionListener = listener;
		me.iap.getRemainTransactions(context, listener);
	}
	
	/**
	 * The listener is stored before delegating because an implementation such as tencentIAP
	 * reports through onPurchase rather than through the listener argument.
	 */
	public static void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
		IAP me = IAP.get();
		me.purchaseListener = listener;
		me.iap.purchase(activity, purchaseData, listener);
	}
	
	public static void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener) {
		IAP me = IAP.get();
		me.consumeListener = listener;
		me.iap.consumeItems(context, consumeData.getConsumeData(), listener);
	}
	
	public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
		IAP me = IAP.get();
		me.skuListener = listener;
		
		if (me.sku == null) {
			me.sku = new SkuManager(context);
		}
		
		me.sku.querySkuList(false, skuData.toJSONString(), listener);
	}
	
	/**
	 * These must follow the matching request method, which stores the listener they call.
	 */
	public static void onInitialize(IAPResult result) {
		IAP me = IAP.get();
		me.initializeListener.onInitialize(result);
	}
	
	public static void onPurchase(IAPResult result, Purchase purchase) {
		IAP me = IAP.get();
		me.purchaseListener.onPurchase(result, purchase);
	}
	
	public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
		IAP me = IAP.get();
		me.getRemainTransactionListener.onGetRemainTransactions(result, purchases);
	}
	
	public static void onConsumeItems(IAPResult result) {
		IAP me = IAP.get();
		me.consumeListener.onConsumeItems(result);
	}
	
	public static void onSkuList(IAPResult result, List<IAPSku> skuList) {
		IAP me = IAP.get();
		me.skuListener.onSkuList(result, skuList);
	}
	
	/**
	 * Later calls with the same type get the same instance, so any state an IIAP holds survives
	 * repeated createIAP calls.
	 */
	private static IIAP getFactory(StoreType type) {
		IIAP ret = null;
		
		if (iapFactory.containsKey(type)) {
			ret = iapFactory.get(type);
		} else {
			ret = IAPFactory.create(type);
			iapFactory.put(type, ret);
		}

		return ret;
	}
	
	/**
	 * Creation is guarded by lock so that concurrent first calls share one instance.
	 */
	private static IAP get() {
		synchronized (lock) {
			if (theInstance == null) {
				theInstance = new IAP();
			}
		}
		
		return theInstance;
	}
	
	public static String getVersion() {
		return VERSION;
	}
}
