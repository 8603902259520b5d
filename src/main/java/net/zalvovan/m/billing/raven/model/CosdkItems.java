/*
 * Holds the order, payment and player-character values for one store type, filled from JSON by
 * setItems or set directly through the public fields. getStoreType returns the StoreType that is
 * fixed at construction, which lets code that receives an IItems tell this holder apart. Each
 * string field starts empty and each number starts at zero, rather than null.
 */
package net.zalvovan.m.billing.raven.model;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

public class CosdkItems implements IItems, Serializable {

	private StoreType storeType = StoreType.Cosdk;
	
	public String server_secret = "";
	public long pay_fee = 0;
	public String product_code = "";
	public String product_name = "";
	public int product_count = 0;
	public int gift_product_count = 0;
	public long product_price = 0;
	public int pay_model = 0;
	public long pay_ratio = 0;
	public String pay_time = "";	
	public String c_extinfo = "";
	
	// character and server info
	public String user_roleid = "";
	public String user_rolename = "";
	
	public String server_id = "";
	
	public String server_name = "";
		
	public String user_lv = "";
	
		public String user_party = "";
		public String user_vip = "";
		public String user_blance = "";
		public String user_race = "";
	
	public CosdkItems() {}
	
	/**
	 * Copies each recognized key that is present into its field and leaves the fields for absent
	 * keys unchanged, so repeated calls merge values instead of resetting them. Because the opt
	 * getters are used, a numeric field whose value cannot be read as a number becomes 0 instead
	 * of raising an error, and unknown keys are ignored.
	 */
	public void setItems(JSONObject jsonItems) throws JSONException {
		
		if ( jsonItems.has("server_secret") )
			server_secret = jsonItems.optString("server_secret");

		if ( jsonItems.has("pay_fee") )
			pay_fee = jsonItems.optLong("pay_fee");
		
		if ( jsonItems.has("product_code") )
			product_code = jsonItems.optString("product_code");
		
		if ( jsonItems.has("product_name") )
			product_name = jsonItems.optString("product_name");
		
		if ( jsonItems.has("product_count") )
			product_count = jsonItems.optInt("product_count");
		
		if ( jsonItems.has("gift_product_count") )
			gift_product_count = jsonItems.optInt("gift_product_count");
		
		if ( jsonItems.has("product_price") )
			product_price = jsonItems.optLong("product_price");		
		
		if ( jsonItems.has("pay_model") )
			pay_model = jsonItems.optInt("pay_model");
		
		if ( jsonItems.has("pay_ratio") )
			pay_ratio = jsonItems.optLong("pay_ratio");
		
		if ( jsonItems.has("pay_time") )
			pay_time = jsonItems.optString("pay_time");
		
		if ( jsonItems.has("c_extinfo") )
			c_extinfo = jsonItems.optString("c_extinfo");
		
		if ( jsonItems.has("server_id") )
			server_id = jsonItems.optString("server_id");
		
		if ( jsonItems.has("server_name") )
			server_name = jsonItems.optString("server_name");			
								
		if ( jsonItems.has("user_blance") )
			user_blance = jsonItems.optString("user_blance");
		
		if ( jsonItems.has("user_lv") )
			user_lv = jsonItems.optString("user_lv");
		
		if ( jsonItems.has("user_party") )
			user_party = jsonItems.optString("user_party");
		
		if ( jsonItems.has("user_race") )
			user_race = jsonItems.optString("user_race");
				
		if ( jsonItems.has("user_roleid") )
			user_roleid = jsonItems.optString("user_roleid");
		
		if ( jsonItems.has("user_rolename") )
			user_rolename = jsonItems.optString("user_rolename");
							
		if ( jsonItems.has("user_vip") )
			user_vip = jsonItems.optString("user_vip");							
				
	}

	@Override
	public StoreType getStoreType() {
		return storeType;
	}

	/**
	 * Writes the same field that setItems fills from the "user_blance" key.
	 */
	public void setBalance(String balance) {
		user_blance = balance;
	}

}
