package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

/**
 * Static entry points called from Unity. They share one lazily created instance holding the
 * NativeIAP that does the work.
 */
public class NativeProxy extends Activity {

	private static final String TAG = "NativeProxy";

	static NativeProxy theInstance; // Singleton

	private NativeIAP nativeIAP = null;

	/**
	 * get() never returns null, so this always leaves nativeIAP set. Only getVersion, setSkuZone,
	 * createIAP and skuList call it.
	 */
	private static void checkNativeIAP() {
		NativeProxy ni = get();
		if (ni == null) {
			return;
		}
		if (ni.nativeIAP == null)
			ni.nativeIAP = new NativeIAP();
	}
	
	// Test entry that only prints its argument
	public static void pluginTest(String str_test){
		System.out.println("called android pluginTest!!! "+str_test);
	}
	
	/**
	 * @brief	Retrieve In-App Billing Service Version
	 */
	public static void getVersion(String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		checkNativeIAP();
		System.out.println("called android getVersion!!! "+mtGameObject + " , " +mtFunction);
		ni.nativeIAP.getVersion(mtGameObject, mtFunction);
	}
	
	public static void setSkuZone(String mtZone){
		NativeProxy ni = get();
		checkNativeIAP();
		ni.nativeIAP.setSkuZone(mtZone);
	}
	
	/**
	 * @param		Store Type
	 * @brief		Create the in app billing instance for the store type.
	 */
	public static void createIAP(String strStoreType, boolean autoUpdatePrice, String strGameObject, String strNativeFunction) {
		NativeProxy ni = get();
		checkNativeIAP();
		ni.nativeIAP.createIAP(strStoreType, autoUpdatePrice, strGameObject, strNativeFunction);
	}

	/**
	 * @param 		Application Id(mtcid)
	 * @brief		Initialize api for in app billinng.
	 */
	public static void initialize(Activity act, String mtcid, String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		ni.nativeIAP.initialize(act, mtcid, mtGameObject, mtFunction);
	}

	/**
	 * @brief	Retrieve all remain transactions.
	 */
	public static void getRemainTransactions(Activity act, String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		ni.nativeIAP.getRemainTransactions(act, mtGameObject, mtFunction);
	}

	/**
	 * @param		PurchaseData json string
	 * @brief		Purchase item from market.
	 */
	public static void purchase(Activity act, String purchaseDataJson, String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		ni.nativeIAP.purchase(act, purchaseDataJson, mtGameObject, mtFunction);
	}
	
	/**
	 * @param		Purchase Array json string
	 * @brief		Consume the given purchases.
	 */
	public static void consumeItems(Activity act, String purchasesJson, String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		ni.nativeIAP.consumeItems(act, purchasesJson, mtGameObject, mtFunction);
	}
	
	/**
	 * @brief		Retrieve sku list from market.
	 */
	public static void skuList(Activity act, String skuIds, String mtGameObject, String mtFunction){
		NativeProxy ni = get();
		checkNativeIAP();
		ni.nativeIAP.skuList(act, skuIds, mtGameObject, mtFunction);
	}
	
	/**
	 * Created on first use and kept for the life of the process.
	 */
	private static NativeProxy get() {
		if (theInstance == null) {
			theInstance = new NativeProxy();
		}
		return theInstance;
	}
}
