package net.zalvovan.m.billing.raven.sku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b></b>
 * <p>
 * 상품 정보 목록을 SharedPreferences에 저장하고 버전과 갱신 시각을 관리한다.
 * </p>
 */
public class CacheManager
{
    public static final String TAG = "CacheManager";
    
    public static final String SKULIST = "skulist";
    public static final String VERSION = "version";
    public static final String TIMESTAMP = "timestamp";
    public static final String LIST = "list";
    
    /**
     * Per-applicationId state shared by all callers. The synchronized static methods serialize
     * access through them. Because the maps are public, direct access elsewhere is outside that
     * lock.
     */
    public static final HashMap<String, SharedPreferences> preferences = new HashMap<String, SharedPreferences>();
    public static final HashMap<String, VerInfo> verinfos = new HashMap<String, VerInfo>();
    
    /**
     * Non-static inner class, so each instance needs an enclosing CacheManager. That is why it is
     * created as (new CacheManager()).new VerInfo().
     */
    class VerInfo
    {
        public String version = null;
        public long timestamp = 0;
    }
    
    
    /**
     * The preferences file is named after applicationId. The first Context passed for an id is the
     * one whose preferences are cached and reused.
     */
    public static synchronized SharedPreferences createPreference(Context context, String applicationId)
    {
        SharedPreferences pref;
        if( preferences.containsKey(applicationId) )
        {
            pref = preferences.get(applicationId);
        }
        else
        {
            pref = context.getSharedPreferences(applicationId, Context.MODE_PRIVATE);
            preferences.put(applicationId, pref);
        }
        
        return pref;
    }
    
    /**
     * <b></b>
     * <p>
     * preferences 에 일단 저장한다.
     * </p>
     * @param context 애플리케이션 context
     * @param applicationId 애플리케이션 아이디 
     * @param version 버전 정보
     * @param slist 상품 정보 목록
     */
    public static synchronized void saveSkuList(Context context, String applicationId, String version, String slist)
    {
        // A null context or list is a silent no-op that leaves storage and memory unchanged.
        if( null == context )
            return;
        
        if( null == slist )
            return;
        
        SharedPreferences pref = createPreference(context, applicationId);
        long timestamp = new Date().getTime();
        
        JSONObject json = new JSONObject();
        try
        {
            // The in-memory version and timestamp are updated before the list is parsed. If slist
            // is not a JSON array, memory holds the new values while storage keeps the old ones.
            setVerInfo(applicationId, version, timestamp);
            json.put(VERSION, version);
            json.put(TIMESTAMP, timestamp);
            // slist must be JSON array text. It is stored parsed, so it is re-serialized inside
            // the wrapper object.
            json.put(LIST, new JSONArray(slist));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        
        String value = json.toString();
        
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SKULIST, value);
        // commit() writes synchronously, so a following load sees the new value.
        editor.commit();
    }
    
    /**
     * <b></b>
     * <p>
     * 애플리케이션의 상점 상품 정보를 불러온다.
     * </p>
     * @param context 애플리케이션 context
     * @param applicationId 애플리케이션 아이디
     * @return 상품 정보 목록, 없거나 파싱에 실패하면 null
     */
    public static synchronized List<IAPSku> loadSkuList(Context context, String applicationId)
    {
        // Returns null when nothing is stored or the stored text does not parse. A single
        // non-object entry also makes the whole result null.
        SharedPreferences pref = createPreference(context, applicationId);
        String slist = pref.getString(SKULIST, "");
        
        if( 0 == slist.length() )
        {
            return null;
        }
        
        try
        {
            JSONObject json = new JSONObject(slist);
            
            List<IAPSku> list = new ArrayList<IAPSku>();

            JSONArray array = json.getJSONArray(LIST);
            for( int i=0; i<array.length(); i++)
            {
                JSONObject data = array.getJSONObject(i);
                IAPSku item = new IAPSku(data);
                list.add(item);
            }
            return list;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * <b></b>
     * <p>
     * 애플리케이션의 상점 상품 정보이다.
     * </p>
     * @param context 애플리케이션 context
     * @param applicationId 애플리케이션 ID
     * @return skulist JSON 문자열
     */
    private static synchronized String loadSkuString(Context context, String applicationId)
    {
        SharedPreferences pref = createPreference(context, applicationId);
        String slist = pref.getString(SKULIST, "");
        
        if( 0 == slist.length() )
        {
            return null;
        }
        
        JSONObject json;
        try
        {
            json = new JSONObject(slist);
            // Returns only the stored array, in the form saveSkuList expects back.
            return json.getJSONArray(LIST).toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * <b></b>
     * <p>
     * 현재 상품 정보의 최신 업데이트 timestamp를 업데이트한다.
     * </p>
     * @param context 애플리케이션 Context.
     * @param applicationId 어플리케이션 아이디
     */
    public static synchronized void updateTimestamp(Context context, String applicationId)
    {
        // Reloads version and timestamp from storage first, then rewrites the same list and
        // version with the current time. If nothing is stored, slist is null and saveSkuList
        // writes nothing.
        loadInformation(context, applicationId);
        String slist = loadSkuString(context, applicationId);
        VerInfo vinfo = getVerInfo(context, applicationId);
        saveSkuList(context, applicationId, vinfo.version, slist);
    }
    
    /**
     * Refreshes the in-memory entry from storage. On a missing or unparseable value it returns
     * false and leaves verinfos untouched.
     */
    public static synchronized boolean loadInformation(Context context, String applicationId)
    {
        SharedPreferences pref = createPreference(context, applicationId);
        String slist = pref.getString(SKULIST, "");
        
        if( 0 == slist.length() )
        {
            return false;
        }
        
        try {
            JSONObject json = new JSONObject(slist);
            String version = json.getString(VERSION);
            long timestamp = json.getLong(TIMESTAMP);
            setVerInfo(applicationId, version, timestamp);
            
            return true;
        }
        catch (JSONException e) {
            return false;
        }
    }
    
    /**
     * <b></b>
     * <p>
     * 상품 정보가 저장되어 있는지를 확인.
     * </p>
     * @param context 애플리케이션 Context.
     * @param applicationId 어플리케이션 아이디
     * @return 
     *  \li  true   존재
     *  \li  false  존재하지 않음
     */
    public static synchronized boolean isSkuList(Context context, String applicationId)
    {
        SharedPreferences pref = createPreference(context, applicationId);
        String slist = pref.getString(SKULIST, "");
        
        if( 0 == slist.length() )
        {
            return false;
        }
        
        // True only when the stored text parses and holds a "list" array; an empty array still
        // counts.
        try {
            JSONObject json = new JSONObject(slist);
            JSONArray array = json.getJSONArray(LIST);
            if( null != array )
            {
                return true;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * <b></b>
     * <p>
     * 현재 상품 정보의 버전를 반환한다.
     * </p>
     * @param context 애플리케이션 Context.
     * @param applicationId 어플리케이션 아이디
     * @return 버전 정보
     */
    public static synchronized String getVersion(Context context, String applicationId)
    {
        // Null when no version has been stored or loaded.
        VerInfo vinfo = getVerInfo(context, applicationId);
        return vinfo.version;
    }

    /**
     * <b></b>
     * <p>
     * 현재 상품 정보의 최신 업데이트 timestamp를 반환한다.
     * </p>
     * @param context 애플리케이션 Context.
     * @param applicationId 어플리케이션 아이디
     * @return 최신 업데이트 timestamp
     */
    public static synchronized long getTimestamp(Context context, String applicationId)
    {
        VerInfo vinfo = getVerInfo(context, applicationId);
        return vinfo.timestamp;
    }
    
    /**
     * A cached entry wins over storage. When nothing is stored, an empty entry (version null,
     * timestamp 0) is cached and returned, so this never returns null.
     */
    private static synchronized VerInfo getVerInfo(Context context, String applicationId)
    {
        VerInfo vinfo;
        
        if( verinfos.containsKey(applicationId) )
        {
            vinfo = verinfos.get(applicationId);
        }
        else
        {
            if( loadInformation(context, applicationId) )
            {
                vinfo = verinfos.get(applicationId);
            }
            else
            {
                vinfo = (new CacheManager()).new VerInfo();
                verinfos.put(applicationId, vinfo);
            }
        }
        
        return vinfo;
    }
    
    /**
     * Installs a fresh object. VerInfo references handed out earlier keep the old values.
     */
    private static synchronized void setVerInfo(String applicationId, String version, long timestamp)
    {
        if( verinfos.containsKey(applicationId) )
        {
            verinfos.remove(applicationId);
        }
        VerInfo vinfo = (new CacheManager()).new VerInfo();
        vinfo.version = version;
        vinfo.timestamp = timestamp;
        verinfos.put(applicationId, vinfo);
    }
}
