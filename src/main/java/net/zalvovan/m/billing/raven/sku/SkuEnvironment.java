package net.zalvovan.m.billing.raven.sku;

import android.content.Context;
import android.util.Log;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * <b></b>
 * <p>
 * 재화 상품 서버의 URL 환경을 설정한다.
 * </p>
 */
public class SkuEnvironment
{
	private static final String TAG = "SkuManager";
	private static final String SKU_HOST_DEV = "product-dev.example";
	private static final String SKU_HOST_REL = "product.example";
	private static final String SKU_VER_URL = "/product/product_update_check";
	private static final String SKU_URL = "/product/product_list_select";
	
	
	/**
	 * Static, so every constructor call rewrites these for all instances. isError is only ever set
	 * to true here and is never cleared, so once an unknown zone is seen, later instances also
	 * report an error.
	 */
	private static String mSkuVerURL;
	private static String mSkuURL;
	private static boolean isError;
	
	private static Context mContext;
	
	/**
	 * <b></b>
	 * <p>
	 * Sku Server 주소값을 가져온다.
	 * </p>
	 * @param context Application Context
	 */
	public SkuEnvironment(Context context)
	{
		mContext = context;
		
		String zone = getConfiguration(mContext);
		setHostInfo(mContext, zone);
	}
	
	/**
	 * <b></b>
	 * <p>
	 * Sku Server 주소가 제대로 셋팅되었는지 여부를 가져온다.
	 * </p>
	 * @return Sku Server Host 주소 설정에 실패했는지 여부를 반환한다.
	 */
	public boolean isError()
	{
		return isError;
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 설정된 재화 상품 버전 정보 URL 을 가져온다.
	 * </p>
	 * @return 재화 상품 버전 URL 반환
	 */
	public String getVersionUrl()
	{
		return mSkuVerURL;
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 설정된 재화 상품 리스트 정보 URL 을 가져온다.
	 * </p>
	 * @return 재화 상품 리스트 정보 URL 반환
	 */
	public String getSkuListUrl()
	{
		return mSkuURL;
	}
	
	private String getConfiguration(Context context)
	{
		// A zone set through IAP takes priority over the manifest meta-data. Either one is
		// lowercased.
		String zone = IAP.getSkuZone();
		
		if( zone == null )
		{
			zone = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.sku.env");
		}
		
		if( zone != null )
		{
			zone = zone.toLowerCase();
		}
		
		return zone;
	}
	private void setHostInfo(Context context, String zone)
	{
	    // manifest에 host 정보를 적었다면 우선한다.
	    String host = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.sku.host");
	    
	    // A host from the manifest is used as given and skips the zone check entirely.
	    if( null == host )
	    {
	        // manifest에 적혀있지 않으면 zone 값에 따라 host 결정.
    		if( null != zone )
    		{
                if( zone.toLowerCase().equalsIgnoreCase("dev") || zone.toLowerCase().equalsIgnoreCase("cpdev") )
                {
                    host = SKU_HOST_DEV;
                }
                else if( zone.equalsIgnoreCase("real") || zone.equalsIgnoreCase("aka") )
                {
                    host = SKU_HOST_REL;
                }
                else
                {
                    // The URLs are left unchanged, so the getters return whatever was set before,
                    // or null.
                    isError = true;
                }
    		}
    		else
    		{
    		    // 아무것도 설정되지 않았다면 real 환경을 default로 지원한다.
    		    host = SKU_HOST_REL;
    		}
	    }

		if( ! isError() )
		{
		    mSkuVerURL = "https://" + host + SKU_VER_URL;
		    mSkuURL = "https://" + host + SKU_URL;
		    
		    Log.d(TAG, "SKU Environment : " + host);
   		}
		else
		{
		    Log.d(TAG, "SKU Environment Unknown Error : " + zone);
		}
	}
}
