/*
 * Runs an Android service that periodically asks SkuManager for the product list of one store type
 * and game code. onStartCommand takes these two values from the intent and saves them to the
 * "SKU_CMD" preferences, or reloads them from there when the intent is null. onCreate builds the
 * SkuManager and starts a background thread running run(). That thread waits until both values are
 * present, then calls checkUpdate once an hour without end. The fields mStoreType and mGameCode
 * are written by the main thread and read by that loop thread.
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b></b>
 * <p>
 * 상품 정보를 주기적으로 업데이트하는 service.
 * 실행 명령(storeType, gameCode)은 SharedPreference에 저장한다.
 * </p>
 */
public class SkuUpdateService extends Service implements Runnable 
{
    private static String TAG = "SkuUpdateService";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, so there is one hour between update checks.
     */
    private static int WAIT = 1000 * 60 * 60;
    /**
     * Threshold in hours used by checkDataExpired against the hour remainder within a day.
     */
    private static int EXPIRE = 1;
    
    private SkuManager mManager;
    private String mStoreType = "";
    private String mGameCode = "";
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        
        // NOTE: intent 가 null 이면 저장해 둔 명령을 불러온다.
        if(intent != null)
        {
            mStoreType = intent.getStringExtra("storeType");
            mGameCode = intent.getStringExtra("gameCode");
            // Persisting the command lets a later start with a null intent restore it through
            // cmdLoad.
            cmdSave();
        }
        else
        {
            System.out.println("onStartCommand intent is null");
            // Without an intent, the last saved storeType and gameCode are the only source of the
            // command.
            cmdLoad();
        }

        System.out.println("onStartCommand mStoreType : " + mStoreType + ", mGameCode : " + mGameCode);

        return super.onStartCommand(intent, flags, startId);
    }
    
    private OnSkuListener skuListener = new OnSkuListener() {
        
        @Override
        public void onSkuList(IAPResult result, List<IAPSku> slist)
        {
            System.out.println("onSkuList: " + result.getResponse());
            System.out.println("message: " + result.getMessage());
            if(result.isSuccess())
            {
                // Only a successful result sets the SkuManager service flag; failures are printed
                // and nothing else happens.
                SkuManager.setSkuService(true);
            }

        }
    };
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "Check Update Service on Create");
        
        mManager = new SkuManager(getApplicationContext());
        // The loop sleeps for long periods, so it runs on its own thread rather than in the
        // service callbacks.
        new Thread(this).start();
    }
    
    public void onDestory()
    {
        super.onDestroy();
        Log.d(TAG, "Check Update Service on Destroy");
    }
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        Log.d(TAG, "Check Update Service on ConfigurationChanged");
    }
    
    @Override
    public void run()
    {
        Log.d(TAG, "Check Update Service Run");
        
        try
        {
            // onCreate starts this thread before onStartCommand supplies the command, so the loop
            // polls every second until both values are non-empty.
            while(!isValidCommand())
            {
                Thread.sleep(1000);
            }
            
            while(true)
            {
                checkUpdate();
                
                // An InterruptedException or any other exception leaves both loops, and the thread
                // ends after printing the stack trace.
                Thread.sleep(WAIT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void checkUpdate()
    {
        Log.d(TAG, "checkSkuUpdate Process start");

        try
        {
            JSONObject json = new JSONObject();
            json.put("storeCd", mStoreType);
            json.put("gameCode", mGameCode);
            json.put("kindType", "D");
            json.put("source", "zalvovan");
            
            Log.d(TAG, "checkUpdate : " + json.toString() + " : " + Thread.currentThread());
            // The result arrives through skuListener rather than as a return value.
            mManager.querySkuList(true, json.toString(), skuListener);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        
        Log.d(TAG, "checkSkuUpdate Process finish");
    }
    
    private boolean isValidCommand()
    {
        return mStoreType.length() > 0 && mGameCode.length() > 0;
    }
    
    private void cmdSave()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SKU_CMD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        JSONObject json = new JSONObject();
        try
        {
            json.put("storeType", mStoreType);
            json.put("gameCode", mGameCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        String value = json.toString();
        
        editor.putString("CMD", value);
        editor.commit();
    }
    
    private boolean cmdLoad()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SKU_CMD", Context.MODE_PRIVATE);
        
        String value = pref.getString("CMD", "");
        try
        {
            // With nothing saved, the value is an empty string. That makes the JSONObject
            // constructor throw, and the fields keep their previous values.
            JSONObject json = new JSONObject(value);
            mStoreType = json.optString("storeType");
            mGameCode = json.optString("gameCode");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return isValidCommand();
    }
    
    private boolean checkDataExpired()
    {
        try
        {
            if( CacheManager.isSkuList(getApplicationContext(), mStoreType) )
            {
                Date current_date = new java.util.Date();
                // Integer division gives whole elapsed hours. For example, 30 minutes gives 0 and
                // 25 hours gives 1. Since 0 % 24 = 0 < 1, the data is still fresh. Since 25 % 24 =
                // 1, it is expired. Data therefore counts as fresh only within the first hour of
                // each 24-hour cycle.
                int hours = (int) ((current_date.getTime() - CacheManager.getTimestamp(getApplicationContext(), mStoreType))/(1000*60*60));
                if( (hours%24) < EXPIRE )
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        IAP.logIAP(TAG, "skuservice data expired");
        // This is reached when no list is cached, when an exception occurs, or when the remainder
        // is at least EXPIRE.
        return true;
    }

}
