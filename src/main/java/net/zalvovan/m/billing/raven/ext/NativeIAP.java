/*
 * Connects Unity script calls to the billing layer in IAP. Most public methods take a Unity game
 * object name and function name, call the matching IAP operation, and reply by passing a JSON
 * object's text to UnityPlayer.UnitySendMessage; the object always holds "code" and "msg" and may
 * carry a payload. getVersion and createIAP reply at once, while initialize,
 * getRemainTransactions, purchase, consumeItems and skuList reply from listener callbacks that IAP
 * invokes later. Incoming JSON strings become PurchaseData or Purchase objects, and Base64 fields
 * are decoded on the way in. Exceptions are printed and swallowed, so a failure before the IAP
 * call sends nothing to Unity.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.model.IItems;
import net.zalvovan.m.billing.raven.model.TencentItems;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIAP extends Activity {
	private static final String TAG = "NativeIAP";
	
    /** Response data key */
    private static final String RES_CODE = "code";
    private static final String RES_MSG = "msg";
    private static final String RES_SKULIST = "skulist";
    private static final String RES_PURCHASE = "purchase";
    private static final String RES_PURCHASES = "purchases";
    private static final String RES_VER = "version";

	/** Purchase data key */
	private static final String KEY_TRANACTIONID = "transactionId";
	/**
	 * These keys, together with transactionId above, name the fields of each purchase entry that
	 * getRemainTransactions sends to Unity.
	 */
	private static final String KEY_STORE_TYPE = "storeType";
	private static final String KEY_ITEMID = "itemId";
	private static final String KEY_PRODUCTID = "productId";
	private static final String KEY_APPID = "applicationId";
	private static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
	private static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
	private static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
	private static final String KEY_IP_ADDR = "ipaddr";
	private static final String KEY_PURCHASEDATA = "purchaseData";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_RECEIPT = "receiptData";
	private static final String KEY_PROMO_FLAG = "promoFlag";
    
    /** SkuList Parameter key */
    private static final String KEY_SKU_SOURCE = "source";
    
	/**
	 * Always reports the OK code and message, adding the version string from IAP.getVersion().
	 */
	public void getVersion(String strGameObject, String strFunction){
        try {
    		JSONObject object = new JSONObject();
    		int code = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			String ver = IAP.getVersion();
			
            try {
            	object.put(RES_CODE, code);
                object.put(RES_MSG, msg);
                object.put(RES_VER, ver);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
            UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Forwards the zone to IAP and sends no reply to Unity.
	 */
	public void setSkuZone(String zone) {
		try {
			IAP.setSkuZone(zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The store type string is mapped through StoreType.getType. The reply is INITIALIZE_FAIL when
	 * IAP.createIAP returns false and OK otherwise, and isPriceChange is passed through unchanged.
	 */
	public void createIAP(String strStoreType, boolean isPriceChange, String strGameObject, String strFunction) {
	    try {
            JSONObject object = new JSONObject();
            
            int code = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
            String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
            
	    	if (IAP.createIAP(StoreType.getType(strStoreType), isPriceChange) == false) {
	    	    code = IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
	    	    msg = IAPResult.IAPResponse.INITIALIZE_FAIL.getMessage();
	    	}

            try{
                object.put(RES_CODE, code);
                object.put(RES_MSG, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
            UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The reply is deferred until IAP calls onInitialize, and it simply relays that result's code
	 * and message. The name parameters are final because the anonymous listener captures them.
	 */
	public void initialize(Activity act, String mtcid, final String strGameObject, final String strFunction) {

		try {
			IAP.initialize(act, mtcid, new OnInitializeListener() {

				@Override
				public void onInitialize(IAPResult result) {
					JSONObject object = new JSONObject();
	
					int code = result.getResponse();
					String msg = result.getMessage();
	
					try {
						object.put(RES_CODE, code);
						object.put(RES_MSG, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
					UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
				}
	
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getRemainTransactions(Activity act, final String strGameObject, final String strFunction) {
		try {
			IAP.getRemainTransactions(act, new OnGetRemainTransactionsListener() {
	
				@Override
				public void onGetRemainTransactions(IAPResult result, List<Purchase> remainPurchases) {
	
					JSONObject object = new JSONObject();
					JSONArray array = new JSONArray();
	
					int code = result.getResponse();
					String msg = result.getMessage();
					
					// Purchases are listed only on success with a non-null list, and null entries
					// are skipped. In every other case Unity still gets an empty purchases array.
					if (result.isSuccess() && remainPurchases != null) {
						for (int i=0; i<remainPurchases.size(); i++) {
							Purchase purchase = remainPurchases.get(i);
							if (purchase != null) {
								try {
									JSONObject purchaseObj = new JSONObject();
									purchaseObj.put(KEY_TRANACTIONID, purchase.getTransactionId());
									purchaseObj.put(KEY_STORE_TYPE, purchase.getStoreType());
									purchaseObj.put(KEY_APPID, purchase.getApplicationId());
									// itemId and productId both take getProductId(), so Unity sees
									// the same value under both keys.
									purchaseObj.put(KEY_ITEMID, purchase.getProductId());
									purchaseObj.put(KEY_PRODUCTID, purchase.getProductId());
									purchaseObj.put(KEY_TRANACTIONID_ONMARKET, purchase.getTransactionIdOnMarket());
									purchaseObj.put(KEY_CURRENCY_CODE_ONMARKET, purchase.getCurrencyCodeOnMarket());
									purchaseObj.put(KEY_AMOUNT_MICROS_ONMARKET, purchase.getAmountMicrosOnMarket());
									purchaseObj.put(KEY_IP_ADDR, purchase.getIpaddr());
									
									// The purchase data string is turned into bytes with the
									// platform default charset and then Base64-encoded. A null
									// purchase data string throws here, and only this entry is
									// dropped.
									byte[] pd_bytes = purchase.getPurchaseData().getBytes();
									String pd_encData = Base64.encode(pd_bytes);
									purchaseObj.put(KEY_PURCHASEDATA, pd_encData);
									purchaseObj.put(KEY_SIGNATURE, purchase.getSignature());
									purchaseObj.put(KEY_RECEIPT, purchase.getReceipt());
									purchaseObj.put(KEY_PROMO_FLAG, purchase.getPromoFlag());
		
									array.put(purchaseObj);
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
	
					try {
						object.put(RES_CODE, code);
						object.put(RES_MSG, msg);
						IAP.logIAP(TAG, "getRemainTransactions : " + array.toString());
						// The array is never null at this point, so the purchases key is present
						// even when it is empty, as [].
						object.putOpt(RES_PURCHASES, array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
					UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
				}
			});
		} catch(Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * The listener is built first, and then the JSON is converted. getPurchaseData returns null
	 * when "server" is absent or parsing fails early, and that value is passed to IAP.purchase as
	 * is.
	 */
	public void purchase(Activity act, String purchaseDataJson, final String strGameObject, final String strFunction) {
		try {
			OnPurchaseListener listener = new OnPurchaseListener() {
				@Override
				public void onPurchase(IAPResult result, Purchase purchase) {
					JSONObject object = new JSONObject();
	
					int code = result.getResponse();
					String msg = result.getMessage();
	
					try {
						object.put(RES_CODE, code);
						object.put(RES_MSG, msg);
	
						if (result.isSuccess() && purchase != null) {
							IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());
							// The purchase goes in as a JSON string nested inside the reply, not
							// as an object, so Unity has to parse it a second time.
							object.put(RES_PURCHASE, PurchaseImpl.getJSONObject(purchase).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
					UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
				}
			};
	
			PurchaseData purchaseData = getPurchaseData(purchaseDataJson);
			IAP.purchase(act, purchaseData, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply carries only the code and message of the consume result, with no purchase data.
	 */
	public void consumeItems(Activity act, String purchasesJson, final String strGameObject, final String strFunction) {
		try {
			OnConsumeItemsListener listener = new OnConsumeItemsListener() {
				@Override
				public void onConsumeItems(IAPResult result) {
					JSONObject object = new JSONObject();
	
					int code = result.getResponse();
					String msg = result.getMessage();
	
					try {
						object.put(RES_CODE, code);
						object.put(RES_MSG, msg);
	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
					UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
				}
			};
			
			// purchasesJson must be a JSON array of purchase objects. A malformed array or element
			// aborts the whole call with no reply. "[]" yields an empty list that is still passed
			// to IAP.consumeItems.
			JSONArray array = new JSONArray(purchasesJson);
			List<Purchase> purchases = new ArrayList<Purchase>();
			for (int i=0; i<array.length(); i++) {
				purchases.add(new PurchaseImpl(array.getJSONObject(i)));
			}
			IAP.consumeItems(act, purchases, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * skuIds is passed to IAP unparsed. Each returned sku becomes an object with upper-case keys,
	 * unlike the camel-case purchase keys.
	 */
	public void skuList(Activity act, String skuIds, final String strGameObject, final String strFunction) {
		try {
			IAP.skuList(act, skuIds, new OnSkuListener() {
	
				@Override
				public void onSkuList(IAPResult result, List<IAPSku> skuList) {
					JSONObject object = new JSONObject();
					JSONArray array = new JSONArray();
	
					int code = result.getResponse();
					String msg = result.getMessage();
	
					if (result.isSuccess() && skuList != null) {
						for (int i = 0; i < skuList.size(); i++) {
							IAPSku sku = skuList.get(i);
	
							if (sku == null) {
								continue;
							}
	
							try {
								JSONObject skuObj = new JSONObject();
								skuObj.put("PRODUCT_NO", sku.getItemId());
								skuObj.put("STORE_PRODUCT_NO", sku.getMarketId());
								skuObj.put("AMOUNT", sku.getAmount());
								skuObj.put("CURRENCY_CD", sku.getCurrencyCd());
								skuObj.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
	
								skuObj.put("DISP_AMOUNT", sku.getDispAmount());
								skuObj.put("PRODUCT_NAME", sku.getDispName());
								skuObj.put("PRODUCT_NOTE", sku.getDispNote());
								skuObj.put("IMG_URL", sku.getImgUrl());
								skuObj.put("DISCOUNT_RATE", sku.getDsntRate());
	
								JSONArray rewardArr = new JSONArray();
								// If getRewards() returns null, the loop throws and the catch
								// below drops this sku.
								for (IAPSku.Reward reward : sku.getRewards()) {
									rewardArr.put(reward.getJSONObject());
								}
	
								skuObj.put("REWARD_ITEM", rewardArr);
	
								array.put(skuObj);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
	
					try {
						object.put(RES_CODE, code);
						object.put(RES_MSG, msg);
						IAP.logIAP(TAG, "skuList : " + array.toString());
						object.putOpt(RES_SKULIST, array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					IAP.logIAP(TAG, "Android sendmessage : " + object.toString());
					UnityPlayer.UnitySendMessage(strGameObject, strFunction, object.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a Base64 "server" field, optional "platformId" and "platformCode", and an optional
	 * Base64 "items" JSON. For example, {"server":"<b64>","platformId":"p","platformCode":"c"}
	 * gives PurchaseData("p","c",decoded) with no items. The method returns null if "server" is
	 * missing or anything fails before construction. A failure while decoding items still returns
	 * the PurchaseData, just without items.
	 */
	private PurchaseData getPurchaseData(String purchaseDataJson) {
		PurchaseData ret = null;
		try{
			JSONObject object = new JSONObject(purchaseDataJson);
			if (object.has("server")) {
				String srv_encStr = object.optString("server");
				byte[] srv_decData = Base64.decode(srv_encStr);
				// Decoded bytes become text using the platform default charset.
				String srv_decStr = new String(srv_decData);
				
				// optString yields "" for missing keys, so absent platform fields become empty
				// strings.
				ret = new PurchaseData(object.optString("platformId"), object.optString("platformCode"), srv_decStr);
				if (object.has("items")) {
					String item_encStr = object.optString("items");
					byte[] item_decData = Base64.decode(item_encStr);
					String item_decStr = new String(item_decData);
					JSONObject itemObj = new JSONObject(item_decStr);
					// Items are attached only when storeType matches Tencent, compared
					// case-insensitively. Items for any other store type are ignored.
					if(itemObj.optString("storeType").equalsIgnoreCase(StoreType.Tencent.getType())) {
						ret.setItems(getTencentItems(itemObj));
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Copies the Tencent fields from the decoded items object. Missing strings become "" and a
	 * missing resId becomes 0.
	 */
	private IItems getTencentItems(JSONObject object) {
		TencentItems items = new TencentItems();
		items.openId = object.optString("openId");
		items.token = object.optString("token");
		items.pf = object.optString("pf");
		items.pfKey = object.optString("pfKey");
		items.channelCode = object.optString("channelCode");
		items.resId = object.optInt("resId");
		 
		return items;
	}
}
