/*
 * Runs a Tencent YSDK payment in two stages, on two instances of this class. The IIAP instance,
 * reached through the IAP facade, checks the PurchaseData and starts this class as a new Activity,
 * passing the transaction id, application id, product id and PurchaseData as Intent extras. That
 * Activity reads the extras back in onCreate, checks the TencentItems fields and calls
 * YSDKApi.recharge with itself as the PayListener. OnPayNotify turns the payment result into an
 * IAPResult and a Purchase with a Base64 JSON receipt, reports it and closes the Activity.
 * Purchase results go through IAP.onPurchase, so they reach the listener stored by the facade
 * rather than the listener argument.
 */
package net.zalvovan.m.billing.raven.plugins.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.TencentItems;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONObject;

public class tencentIAP extends Activity implements IIAP, PayListener {
	private static final String TAG = "TencentIAP";
	
	/**
	 * Each instance fills these fields on its own: initialize and purchase fill them in the IIAP
	 * instance, and the Intent extras fill them in the launched Activity.
	 */
	private PurchaseData purchaseData = null;
	private String applicationId = "";
	private String itemId = "";
	private long transactionId = 0l;
	private boolean isInited = false;
	
	/**
	 * Reads back the extras written by purchase(Activity, PurchaseData, OnPurchaseListener), so
	 * the keys here must match those. A missing transactionId reads as 0 from getLong and is
	 * rejected, as are a missing application id and missing PurchaseData; itemId is not checked.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		transactionId = bundle.getLong("transactionId");
		applicationId = bundle.getString("appid");
		purchaseData = (PurchaseData) bundle.getSerializable("pdata");
		itemId = bundle.getString("itemId");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		}
		
		if (transactionId == 0) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		} else if (purchaseData == null) {
			IAP.logIAP(TAG, "purchaseData is empty. Close this Activity.");
			return false;
		}  
		
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "TencentIAP onCreate");
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			if (checkingIntentData(bundle) == true) {
				purchase();
			} else {
				IAP.logIAP(TAG, "checkingIntentData is false");
				// Extras that fail the check are reported as PARAMETER_INVALIDATE with no
				// Purchase.
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			}
		} else {
			IAP.logIAP(TAG, "Bundle is null");
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}
	}
	
	/**
	 * Returns true only when openId, token, pf, pfKey and channelCode are all non-empty and
	 * channelCode is "qq" or "wx" in any letter case; for example "QQ" passes and "web" fails.
	 */
	private boolean getDefaultValue(TencentItems items) {
		if (items.openId == null || items.openId.length() <= 0) {
			IAP.logIAP(TAG, "Invalid items.openId");
			return false;
		}
		
		if (items.token == null || items.token.length() <= 0) {
			IAP.logIAP(TAG, "Invalid items.token");
			return false;
		}
		
		if (items.pf == null || items.pf.length() <= 0) {
			IAP.logIAP(TAG, "Invalid items.pf");
			return false;
		}
		
		if (items.pfKey == null || items.pfKey.length() <= 0) {
			IAP.logIAP(TAG, "Invalid items.pfKey");
			return false;
		}
		
		if (items.channelCode == null || items.channelCode.length() <= 0) {
			IAP.logIAP(TAG, "Invalid items.channelCode");
			return false;
		}
		
		// The empty branch lets an accepted channel fall through to the final return true.
		if (items.channelCode.equalsIgnoreCase("qq") == true || items.channelCode.equalsIgnoreCase("wx") == true) {
			
		} else {
			IAP.logIAP(TAG, "Invalid items.channelCode");
			return false;
		}
		
		return true;
	}
	
	/**
	 * The point value from PurchaseData is sent to recharge as a decimal string, so 60 becomes
	 * "60"; the outcome arrives later in OnPayNotify.
	 */
	private void purchase() {
		IAP.logIAP(TAG, "start purchase");
		
		int saveValue = 0;
		String saveStr = "";
		
		try {
			TencentItems items = (TencentItems) purchaseData.getItems();
			IAP.logIAP(TAG, "items : " + items);
			

			if (getDefaultValue(items)) {

				IAP.logIAP(TAG, "offerId : " + applicationId);
				IAP.logIAP(TAG, "openId : " + items.openId);
				IAP.logIAP(TAG, "openKey : ****");
				IAP.logIAP(TAG, "pfKey : ****");
				IAP.logIAP(TAG, "pf : " + items.pf);
				
				saveValue = purchaseData.getPoint();
				saveStr = Integer.toString(saveValue);

				IAP.logIAP(TAG, "saveValue : " + saveValue);
				
				// Passing this registers the Activity as the PayListener, so OnPayNotify on this
				// same instance receives the payment result.
				YSDKApi.recharge("1", saveStr, false, new byte[] {}, "ysdkExt", this);
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				tencentIAP.this.onBackPressed();
			}
		} catch (Exception e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
			tencentIAP.this.onBackPressed();
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.Tencent;
	}
	
	@Override
	public String getIapSdkVersion() {
		return YSDKApi.getVersion();
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		
		if (applicationId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			this.applicationId = applicationId;
		}

		listener.onInitialize(result);
	}
 
	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		listener.onGetRemainTransactions(result, null);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(Activity activity, String productId, long transactionId, OnPurchaseListener listener) {
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
		
		IAPResult result = null;
		
		if (purchaseData == null || purchaseData.getItems() == null) {
			IAP.logIAP(TAG, "purchaseData is null or getItems is null");
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (0l == purchaseData.getTransactionId()) {
			IAP.logIAP(TAG, "TransactionId is 0");
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			// The id from initialize wins; the application id in PurchaseData is used only when
			// none was set.
			if (applicationId == null || applicationId.length() <= 0) {
				applicationId = purchaseData.getApplicationId();
			}
			
			transactionId = purchaseData.getTransactionId();
			itemId = purchaseData.getProductId();
			
			IAP.logIAP(TAG, "purchase === start Activity");
			Intent startIntent = new Intent(activity, tencentIAP.class);
			// These keys are the ones checkingIntentData reads in the new Activity.
			startIntent.putExtra("transactionId", transactionId);
			startIntent.putExtra("appid", applicationId);
			startIntent.putExtra("itemId", itemId);
			startIntent.putExtra("pdata", purchaseData);
			
			activity.startActivity(startIntent);
		}
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		listener.onConsumeItems(result);
	}
	
	@Override
	public void OnPayNotify(PayRet ret) {
		IAPResult result = null;
		Purchase purchase = null;
		
		if (ret.ret == 0) {
			if (ret.payState == 0) {
				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
				String receipt = "";
				
				// The receipt is the payment fields written as JSON, then Base64 of its bytes; if
				// building it throws, the empty receipt is still used.
				try {
					JSONObject selJson = new JSONObject();
					  
					selJson.putOpt("resultCode", ret.ret);
					selJson.putOpt("realSaveNum", ret.realSaveNum);
					selJson.putOpt("payChannel", ret.payChannel);
					selJson.putOpt("payState", ret.payState);
					selJson.putOpt("provideState", ret.provideState);
					selJson.putOpt("extendInfo", ret.extendInfo);
					selJson.putOpt("resultMsg", ret.msg);
					receipt = selJson.toString();
					receipt = Base64.encode(receipt.getBytes());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				IAP.logIAP(TAG, "receipt : " + receipt);
				// The transaction id is passed both as a number and as its decimal string.
				purchase = new PurchaseImpl(this.getStoreType().getType(), applicationId, transactionId, itemId, Long
						.toString(this.transactionId), this.purchaseData.toJSONString(), receipt);
			} else if (ret.payState == 1) { // cancelled by the user
				result = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
			} else {
				result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
			}
		} else if (ret.flag == 4001) { // cancelled by the user
			result = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
		} else {
			result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
		}
		
		IAP.onPurchase(result, purchase);
		finish();
	}

}
