/*
 * Bridges Unity to a billing SDK for purchases, pending transactions and consumption, sending
 * results to the "Plugin Callback Object" through UnitySendMessage. Unity calls InitIAP first,
 * then Purchase or GetRemainTransactions. Their listeners replace purchasedItems_ with the
 * purchases the SDK returns and send them as a JSON array. Consume looks up the requested
 * transaction ids in purchasedItems_, so it must follow one of those callbacks, and its success
 * callback sets purchasedItems_ to null until the next one. Most calls from Unity post their work
 * to Common.getHandler(), and the three listeners are built once in the static initializer.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.Configuration;
import com.zalvovan.ysdk.QQ;
import com.zalvovan.ysdk.WeChat;
import com.zalvovan.ysdk.YSDK;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.tencent.tmgp.mff.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.TencentItems;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.billing.raven.sku.SkuUpdateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanSIAP {
    public static final StoreType CURRENT_BILLING_STORE_TYPE = StoreType.GooglePlay;

    /**
     * Guards InitIAP so only the first call posts the setup; it is set before that setup runs and
     * is never reset.
     */
    private static boolean m_isInit = false;
    /**
     * Holds the purchases from the latest remain-transactions or purchase result; it is null after
     * a successful consume, which Consume checks for.
     */
    private static List<Purchase> purchasedItems_ = new ArrayList<>();
    private static OnGetRemainTransactionsListener remainListener;
    private static OnPurchaseListener purchaseListener;
    private static OnConsumeItemsListener consumeListener;
    /**
     * Holds the PurchaseData of the latest Purchase call that got past parsing; the failure branch
     * of purchaseListener reads its transaction id.
     */
    private static PurchaseData m_purchaseData;

    static {
        Log.Print("[IAPSDK] Created");
        Common.addActivityHandler(UnityPluginZalvovanSIAP.class);

        remainListener = new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                if (result.isSuccess()) {
                    // A fresh list replaces the old one on every success, so purchases from an
                    // earlier result can no longer be matched by Consume.
                    purchasedItems_ = null;
                    purchasedItems_ = new ArrayList<>();
                    if( purchases != null ) {
                        purchasedItems_.addAll(purchases);
                        Log.Print("[IAPSDK] GetRemainTransactions Ok : Count="+purchasedItems_.size());
                        processRemainTransactions(false);
                    }else{
                        Log.Print("[IAPSDK] GetRemainTransactions Ok : Count=0");
                    }
                    // Sent on every success, so a non-empty result reaches Unity twice: first the
                    // array from processRemainTransactions, then this empty message.
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
                } else {
                    Log.Print("[IAPSDK] GetRemainTransactions Fail");
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
                }
            }
        };

        purchaseListener = new OnPurchaseListener() {
            @Override
            public void onPurchase(IAPResult result, Purchase purchaseData) {
                if (result.isSuccess()) {
                    purchasedItems_ = null;
                    purchasedItems_ = new ArrayList<>();
                    if( purchaseData != null ) {
                        // A null purchase leaves the list empty, and processRemainTransactions
                        // then sends an empty OnGetRemainTransactions instead of OnPurchase.
                        purchasedItems_.add(purchaseData);
                    }
                    processRemainTransactions(true);
                    Log.Print("[IAPSDK] Purchase Ok");
                } else {
                    // The failure payload carries the transaction id of the latest purchase
                    // request and the SDK's response value under "error".
                    JSONObject obj = new JSONObject();
                    try
                    {
                        obj.put("transactionId", m_purchaseData.getTransactionId());
                        obj.put("error", result.getResponse());
                    } catch (JSONException e) {}
                    Log.Print("[IAPSDK] Purchase Fail :"+result.getMessage());
                    com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", obj.toString());
                }
            }
        };

        consumeListener = new OnConsumeItemsListener() {
             @Override
             public void onConsumeItems(IAPResult result) {
                if (result.isSuccess()) {

                    // Reports every purchase in purchasedItems_, not only those passed to
                    // consumeItems, each as {"transactionId":"<id as a string>"}.
                    JSONArray list = new JSONArray();
                    for(int i=0;i<purchasedItems_.size();i++) {
                        JSONObject obj = new JSONObject();
                        Purchase purchaseData = purchasedItems_.get(i);
                        try
                        {
                            obj.put("transactionId", Long.toString(purchaseData.getTransactionId()));
                        } catch (JSONException e) {
                        }
                        list.put(obj);
                    }
                    Log.Print("[IAPSDK] Consume Ok");
                    com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", list.toString());

                    // Nulling the list makes later Consume calls stop at their null check until a
                    // new purchase or remain result arrives.
                    purchasedItems_ = null;
                } else {
                    Log.Print("[IAPSDK] Consume Fail");
                    com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
                }
            }
        };
    }

	public static void onDestroy(){}

	public static void AntiFraud(String message){
	}

    public static void InitIAP(boolean debug) {
        if (m_isInit) {
            return;
        }
        m_isInit = true;
        Log.Print("[IAPSDK] InitIAP");

        // Setup runs later on the handler's thread, so m_isInit is already true before
        // IAP.createIAP has run.
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean isDebug = false;
                try {
                    // Debug mode depends on the YSDK_URL entry of ysdkconfig.ini in the app's
                    // assets; a missing file throws IOException, which is caught and leaves debug
                    // mode false.
                    InputStream ips = UnityPlayer.currentActivity.getAssets().open("ysdkconfig.ini");
                    if( ips != null ) {
                        Properties properties = new Properties();
                        properties.load(ips);
                        String url = properties.getProperty("YSDK_URL");
                        isDebug = url.equals("https://ysdktest.qq.com");
                        Log.Print("[IAPSDK] YSDK_URL:" + url.toString() + " isDebug:"+isDebug);
                    }
                } catch (IOException e) {
                }


                // The store passed here is always Tencent, whatever CURRENT_BILLING_STORE_TYPE
                // holds.
                IAP.createIAP(StoreType.Tencent, isDebug);
            }
        });
    }


    /**
     * Starts the SKU refresher (SkuUpdateService) for the Tencent store and this game. Called after
     * every successful sign-in.
     */
    public static void RequestSkuList() {
        // Unlike the other entry points, this runs on the caller's thread, and it uses
        // UnityPlayer.currentActivity as the Context.
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, SkuUpdateService.class);
        intent.putExtra("storeType", StoreType.Tencent.getType());
        intent.putExtra("gameCode", Configuration.getGameCode());
        activity.startService(intent);
    }

    public static void GetRemainTransactions() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.Print("[IAPSDK] GetRemainTransactions");
                try
                {
                    // Any exception is swallowed, and Unity then gets no OnGetRemainTransactions
                    // reply.
                    IAP.getRemainTransactions(UnityPlayer.currentActivity, remainListener);
                }catch(Exception e){}
            }
        });
    }

    public static void Purchase(String platform_id, String serverResponse, String channelId, String channelCode){
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    UserLoginRet ret = new UserLoginRet();
                    YSDKApi.getLoginRecord(ret);
                    Log.Print("[IAPSDK] WGGetLoginRecord : "+ret.flag);
                    // A login record flag of 3102 ends the purchase early with OnPurchaseFailed
                    // carrying {"error":3102}.
                    if(ret.flag == 3102){
                        JSONObject obj = new JSONObject();
                        try{
                            obj.put("error", ret.flag);
                        }catch(JSONException e){

                        }
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", obj.toString());
                        return;
                    }

                    // serverResponse must be a JSON object with a "desc" field; a parse failure
                    // falls to the outer catch, which sends an empty OnPurchaseFailed.
                    JSONObject callbackData = new JSONObject(serverResponse);
                    String productJsonString = callbackData.get("desc").toString();

                    m_purchaseData = new PurchaseData(platform_id, "zalvovan", productJsonString);
                    // Only a getResult() of 0 goes on to IAP.purchase; any other value sends an
                    // empty OnPurchaseFailed.
                    if (m_purchaseData.getResult() == 0) {
                        // CN builds attach the Tencent payment fields: channelId as openId, and
                        // the QQ pay token when channelCode is "QQ", otherwise the WeChat one.
                        if (UnityPluginZalvovanS.isBuildCN()) {
                            TencentItems tencentData = new TencentItems();

                            tencentData.openId = channelId;
                            if (channelCode.equals("QQ")) {
                                tencentData.token = QQ.getPayToken();
                            } else {
                                tencentData.token = WeChat.getPayToken();
                            }

                            tencentData.channelCode = channelCode;
                            tencentData.pf = YSDK.getPf();
                            tencentData.pfKey = YSDK.getPfKey();
                            tencentData.resId = R.drawable.icon_crystal;
                            m_purchaseData.setItems(tencentData);
                        }
                        Log.Print("[IAPSDK] Purchase : " + m_purchaseData.toJSONString());
                        // The outcome arrives at purchaseListener.
                        IAP.purchase(UnityPlayer.currentActivity, m_purchaseData, purchaseListener);
                    } else {
                        Log.Print("[IAPSDK] Purchase Fail :" + productJsonString.toString());
                        com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", "");
                    }
                }catch(Exception e){
                    Log.Print("[IAPSDK] Purchase Exception :"+e.toString());
                    com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", "");
                }
            }
        });
    }

    public static void Consume(String json, boolean hasRemains) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
				// After a successful consume the list is null, so this call returns without
				// sending any OnConsume reply.
				if (purchasedItems_ == null){
					Log.Print("[IAPSDK] Consume Fail : purchasedItems null");
					return;
				}

				try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Expects {"transactionIds":["123", ...]}; each id is parsed as a long and
                    // matched against purchasedItems_, and ids with no match are dropped without a
                    // log.
                    JSONArray transactionIds = jsonObj.getJSONArray("transactionIds");

                    List<Purchase> purchasedItems = new ArrayList<>();
                    for( int i = 0; i < transactionIds.length(); i++ ) {
                        Log.Print(transactionIds.getString(i));
                        Purchase purchase = findPurchaseData(Long.parseLong(transactionIds.getString(i)));
                        if (purchase != null) {
                            purchasedItems.add(purchase);
                        }
                    }
                    Log.Print("[IAPSDK] Consume :"+json);
                    // The list may be empty when no id matched; it is passed on as it is.
                    IAP.consumeItems(UnityPlayer.currentActivity, purchasedItems, consumeListener);
                }catch(JSONException e){
                    Log.Print("[IAPSDK] Consume Exception :"+e.toString());
                    com.unity3d.player.UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
                }
            }
        });
    }

    /**
     * Searches purchasedItems_ in order and returns the first purchase with this transaction id,
     * or null when none matches.
     */
    private static Purchase findPurchaseData(long transactionId) {
        for (int i = 0; i < purchasedItems_.size(); i++) {
            Purchase purchaseData = purchasedItems_.get(i);
            if (purchaseData.getTransactionId() == transactionId) {
                return purchaseData;
            }
        }
        return null;
    }

    /**
     * Joins each Purchase's toJSONString() with commas inside brackets, so two purchases give
     * "[{...},{...}]", and sends the result as OnPurchase when isNeedCompleteResponse is true,
     * otherwise as OnGetRemainTransactions. An empty list sends an empty OnGetRemainTransactions,
     * even on the purchase path.
     */
    private static void processRemainTransactions(boolean isNeedCompleteResponse) {
        if ( purchasedItems_.isEmpty() ) {
            Log.Print("[IAPSDK] Send Transaction Empty");
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
        } else {

            String list = "[";
            for(int i=0;i<purchasedItems_.size();i++) {
                if(i!=0){
                    list += ",";
                }
                list += purchasedItems_.get(i).toJSONString();
            }
            list += "]";
            Log.Print("[IAPSDK] Send Transaction :"+list.toString());
            if (isNeedCompleteResponse) {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchase", list);
            } else {
				UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", list);
            }
        }
    }
}
