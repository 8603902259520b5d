/*
 * A plain purchase record with a JSON form that round-trips. getJSONObject writes every getter
 * under fixed keys and the JSON constructor reads the same keys back, so new
 * PurchaseImpl(PurchaseImpl.getJSONObject(p)) copies p's fields. Three key names differ from the
 * field names: transactionIdOnMarket is "marketTID", receipt is "receiptData", and the product id
 * is written twice, as "itemId" and "productId".
 */
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, and its JSON form for the game (the keys NativeIAP reads back).
 */
public class PurchaseImpl implements Purchase {
	private long transactionId;
	/**
	 * Text fields start as empty strings and numbers at zero, so a purchase built with the
	 * no-argument constructor serializes to empty values rather than missing keys.
	 */
	private String storeType = "";
	private String applicationId = "";
	private String productId = "";
	private String transactionIdOnMarket = "";
	private String currencyCodeOnMarket = "";
	private long amountMicrosOnMarket;
	private String ipaddr = "";
	private String purchaseData = "";
	private String signature = "";
	private String receipt = "";
	private int promoFlag;

	public PurchaseImpl() {
	}

	/**
	 * Fields not taken here keep their defaults: empty currency, ipaddr and signature, and zero
	 * amount and promoFlag. A null argument replaces the empty default with null.
	 */
	public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId,
			String transactionIdOnMarket, String purchaseData, String receipt) {
		this.storeType = storeType;
		this.applicationId = applicationId;
		this.transactionId = transactionId;
		this.productId = productId;
		this.transactionIdOnMarket = transactionIdOnMarket;
		this.purchaseData = purchaseData;
		this.receipt = receipt;
	}

	/** Reads the keys getJSONObject writes; absent ones stay empty. */
	public PurchaseImpl(JSONObject json) {
		transactionId = json.optLong("transactionId");
		storeType = json.optString("storeType");
		applicationId = json.optString("applicationId");
		// Prefers "productId" and falls back to "itemId", so JSON carrying only
		// {"itemId":"gem_10"} still fills productId with "gem_10"; with neither key it is empty.
		productId = json.optString("productId", json.optString("itemId"));
		transactionIdOnMarket = json.optString("marketTID");
		currencyCodeOnMarket = json.optString("currencyCodeOnMarket");
		amountMicrosOnMarket = json.optLong("amountMicrosOnMarket");
		ipaddr = json.optString("ipaddr");
		purchaseData = json.optString("purchaseData");
		signature = json.optString("signature");
		receipt = json.optString("receiptData");
		promoFlag = json.optInt("promoFlag");
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Static so it serializes any Purchase, not only this class; each call builds a new object.
	 */
	public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("transactionId", purchase.getTransactionId());
		json.put("storeType", purchase.getStoreType());
		json.put("applicationId", purchase.getApplicationId());
		json.put("itemId", purchase.getProductId());
		json.put("productId", purchase.getProductId());
		json.put("marketTID", purchase.getTransactionIdOnMarket());
		json.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());
		json.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());
		json.put("ipaddr", purchase.getIpaddr());
		json.put("purchaseData", purchase.getPurchaseData());
		json.put("signature", purchase.getSignature());
		json.put("receiptData", purchase.getReceipt());
		json.put("promoFlag", purchase.getPromoFlag());
		return json;
	}

	@Override
	public String toJSONString() {
		try {
			return getJSONObject(this).toString();
		} catch (JSONException e) {
			// Gives null instead of throwing when serializing fails, so callers must allow a null
			// string.
			return null;
		}
	}

	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public String getStoreType() {
		return storeType;
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public String getTransactionIdOnMarket() {
		return transactionIdOnMarket;
	}

	@Override
	public String getCurrencyCodeOnMarket() {
		return currencyCodeOnMarket;
	}

	@Override
	public long getAmountMicrosOnMarket() {
		return amountMicrosOnMarket;
	}

	@Override
	public String getIpaddr() {
		return ipaddr;
	}

	@Override
	public String getPurchaseData() {
		return purchaseData;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public String getReceipt() {
		return receipt;
	}

	@Override
	public int getPromoFlag() {
		return promoFlag;
	}
}
