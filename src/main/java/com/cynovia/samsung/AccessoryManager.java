/*
 * Tracks the accessories reported by an FsManager session and caches one token per accessory id,
 * then serializes the attached accessories that have a token to JSON. Initialize creates the
 * manager with a comma-separated service id list and the shared listener. The listener's callbacks
 * fill mAccessoryList and call AddToken, whose asynchronous responses fill mTokenTable. GetJson
 * reads both structures, so it lists only accessories whose token response has already arrived.
 * Below Android 7.0, Initialize does nothing and GetJson returns an empty string. Destroy closes
 * the manager but leaves the list and the token table as they are.
 */
package com.cynovia.samsung;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.friends.FsError;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.FsState;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshRequest;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;
import com.cynovia.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessoryManager
{
    /**
     * Null until Initialize runs on a supported device, and null again after Destroy; Initialize
     * logs an error when the factory returns null.
     */
    private FsManager mFsMgr;

    /**
     * Replaced wholesale by the list passed to onInitialized, then grown by state-change
     * callbacks; a contains check keeps the same accessory from being appended twice.
     */
    private List<FshAccessory> mAccessoryList = new ArrayList<>();
    /**
     * Maps accessory id to token string. Entries come only from successful token responses, and
     * only an expiry event deletes one.
     */
    private HashMap<String, String> mTokenTable = new HashMap<String, String>();

    /**
     * Passed to every FsManager that Initialize creates; all three callbacks write mAccessoryList,
     * and two of them lead into AddToken.
     */
    private final FsListener<FshAccessory> mListener = new FsListener<FshAccessory>() {

        @Override
        public void onInitialized(List<FshAccessory> accessoryList) {
            // Keeps the SDK's list object itself, so later add and clear calls operate on that
            // same list.
            mAccessoryList = accessoryList;
            Log.Print("[AccessoryManager] onInitialized count:"+accessoryList.size());

            for(FshAccessory accessory : mAccessoryList){
                // Null entries are skipped for logging and token requests.
                if( accessory == null ) continue;
                Log.Print(String.format("[AccessoryManager] - accessory: cpServiceId[%s] accessoryId[%s] attached[%s]"
                        , accessory.getCpServiceId(), accessory.getAccessoryId(), accessory.isAttached()));

                AddToken(accessory);
            }
        }

        @Override
        public void onError(@FsError int errorCode) {
            Log.Print("[AccessoryManager] onError "+GetErrorStr(errorCode));
            // Empties the list so GetJson reports nothing, while any cached tokens are kept.
            mAccessoryList.clear();
        }

        @Override
        public void onAccessoryStateChanged(FshAccessory accessory, @FsState int eventCode) {
            Log.Print(String.format("[AccessoryManager] onAccessoryStateChanged cpServiceId[%s] accessory[%s] "+GetStateStr(eventCode)
                    , accessory.getCpServiceId(), accessory.getAccessoryId()));
            // An accessory seen for the first time is appended; the check relies on FshAccessory's
            // equals.
            if (!mAccessoryList.contains(accessory)) {
                mAccessoryList.add(accessory);
            }
            // An expired token is dropped, so AddToken asks for a new one.
            if (eventCode == FsState.EXPIRED_ACCESSORY) {
                mTokenTable.remove(accessory.getAccessoryId());
            }

            // Runs for every event; AddToken itself returns early for a detached accessory or for
            // an id that already has a token.
            AddToken(accessory);
        }
    };

    private boolean Enable()// Build.VERSION_CODES.N == 7.0
    {
        // True for SDK_INT 24 and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public void Initialize(Context context, String cpServiceIds)
    {
        if(Enable()==false) return;
        Log.Print("[AccessoryManager] Initialize :"+cpServiceIds);

        // Splits on bare commas without trimming, so "a, b" yields the ids "a" and " b" with a
        // leading space.
        List<String> cpServiceIdList = Arrays.asList(cpServiceIds.split(","));
        for(String cpService:cpServiceIdList)
        {
            Log.Print("[AccessoryManager] cpServiceId:"+cpService);
        }
        // Accessory data arrives later through mListener, not from this call.
        mFsMgr = FsManager.createInstance(context, cpServiceIdList, mListener);

        if (mFsMgr == null)
        {
            Log.PrintError("[AccessoryManager] Initialize Fail.");
        }
    }

    public void Destroy()
    {
        if (mFsMgr!=null)
        {
            // Clearing the field lets a second Destroy return without closing again.
            mFsMgr.close();
            mFsMgr = null;
        }
    }

    /**
     * A token is requested only for an attached accessory with no cached token. A cached token
     * stays after detach, so re-attaching does not request a new one; only an expiry drops it.
     */
    public void AddToken(FshAccessory accessory)
    {
        FshRequest<FshResponseToken> request = accessory.getToken();
        if (accessory.isAttached()==false)
            return;

        if(mTokenTable.containsKey(accessory.getAccessoryId()))
            return;

        // The token is stored only when the response arrives, so GetJson skips this accessory
        // until then.
        request.enqueue(new FshAccessory.FshAccessoryListener<FshResponseToken>() {
            @Override
            public void onResponse(FshResponseToken response) {
                if (response.isSuccessful()) {
                    // The table is keyed by the id in the response, not by the accessory passed
                    // in.
                    String accessoryid = response.getAccessoryId();
                    if(mTokenTable.containsKey(accessoryid))
                    {
                        mTokenTable.remove(accessoryid);
                    }
                    mTokenTable.put(accessoryid, response.getToken());
                    Log.Print(String.format("[AccessoryManager] token onResponse is successful. accessoryId[%s], expirationTime[%d]"
                            , accessoryid, response.getExpirationTime()));
                }
                else
                {
                    // A failed response stores nothing, so the next state event for an attached
                    // accessory requests a token again.
                    Log.PrintError("[AccessoryManager] token fail resposeCode:"+response.getResponseCode());
                }
            }
        });
    }

    public String GetJson()
    {
        if(Enable()==false) return "";
        Log.Print("[AccessoryManager] GetJson");

        // Stays null until the first accessory qualifies, so a result with no qualifying accessory
        // is "" rather than "[]".
        JSONArray list = null;
        if(mAccessoryList!=null)
        {
            for(FshAccessory accessory: mAccessoryList)
            {
                // Detached accessories are left out even when a token is still cached for them.
                if(accessory.isAttached()==false) continue;
                String accessoryId = accessory.getAccessoryId();
                if(mTokenTable.containsKey(accessoryId)==false)
                {
                    Log.PrintError("[AccessoryManager] TokenNotFound :"+accessoryId);
                    continue;
                }

                try
                {
                    if(list==null)
                        list = new JSONArray();

                    JSONObject obj = new JSONObject();
                    // Each entry looks like {"CpServiceId":"s1","AccessoryId":"a1","Token":"t1"}.
                    obj.put("CpServiceId", accessory.getCpServiceId());
                    obj.put("AccessoryId", accessoryId);
                    obj.put("Token", mTokenTable.get(accessoryId));
                    list.put(obj);
                }
                catch (JSONException e)
                {
                    // A failed put skips only this accessory; the entries already added stay in
                    // the result.
                    Log.PrintStackTrace(e);
                }
            }
        }

        if(list!=null)
        {
            return list.toString();
        }
        return "";
    }

    /**
     * Maps an FsError code to its constant name for logging; an unlisted code gives an empty
     * string.
     */
    private String GetErrorStr(@FsError int errorCode)
    {
        switch (errorCode)
        {
            case FsError.NOT_SUPPORTED_DEVICE:
                return "NOT_SUPPORTED_DEVICE";
            case FsError.NOT_SUPPORTED_SDK_VERSION:
                return "NOT_SUPPORTED_SDK_VERSION";
            case FsError.EXCEED_MAX_CONNECTIONS:
                return "EXCEED_MAX_CONNECTIONS";
            case FsError.LEGAL_AGREEMENT_REQUIRED:
                return "LEGAL_AGREEMENT_REQUIRED";
            case FsError.SERVICE_REINSTALL_REQUIRED:
                return "SERVICE_REINSTALL_REQUIRED";
            case FsError.NOT_GRANTED:
                return "NOT_GRANTED";
            case FsError.SERVICE_RECONNECT_TIMEOUT:
                return "SERVICE_RECONNECT_TIMEOUT";
            case FsError.SERVICE_DATA_CLEARED:
                return "SERVICE_DATA_CLEARED";
            case FsError.ILLEGAL_STATE:
                return "ILLEGAL_STATE";
            default:
                return "";
        }
    }

    /**
     * Maps an FsState event code to its constant name for the state-change log; an unlisted code
     * gives an empty string.
     */
    private String GetStateStr(@FsState int eventCode)
    {
        switch (eventCode)
        {
            case FsState.ATTACHED_ACCESSORY:
                return "ATTACHED_ACCESSORY";
            case FsState.DETACHED_ACCESSORY:
                return "DETACHED_ACCESSORY";
            case FsState.ACCESSORY_SETUP_COMPLETED:
                return "ACCESSORY_SETUP_COMPLETED";
            case FsState.EXPIRED_ACCESSORY:
                return "EXPIRED_ACCESSORY";
            case FsState.SERVICE_REMOVED:
                return "SERVICE_REMOVED";
            default:
                return "";
        }
    }
}
