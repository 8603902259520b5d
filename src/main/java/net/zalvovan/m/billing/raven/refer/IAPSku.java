package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Sku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Summary</b>
 * <p>
 * 재화 상품 정보를 가져와서 관리한다.
 * 각 상품별 상품명, 설명 등 아이템에 대한 정보를 가져온다.
 * </p>
 * @see Sku
 * @ingroup raven
 */
public class IAPSku implements Sku
{
	/**
	 * <b>Summary</b>
	 * <p>
	 * 상품 아이디.
	 * </p>
	 */
	private String itemId = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 마켓별 상품 아이디.
	 * </p>
	 */
	private String marketId = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 상품 가격.
	 * </p>
	 */
	private String amount = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 화폐 코드.
	 * </p>
	 */
	private String currencyCd = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 표시 통화.
	 * </p>
	 */
	private String currencySymbol = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 통화 기호와 가격을 합친 표시용 가격.
	 * </p>
	 */
	private String dispAmount = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 상품명.
	 * </p>
	 */
	private String dispName = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 상품설명.
	 * </p>
	 */
	private String dispNote = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 할인율.
	 * </p>
	 */
	private String dsntRate = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 상품 이미지 URL.
	 * </p>
	 */
	private String imgUrl = "";
	/**
	 * <b>Summary</b>
	 * <p>
	 * 제공되는 아이템.
	 * </p>
	 */
	private List<Reward> rewards = new ArrayList<Reward>();
	
	/**
	 * <b></b>
	 * <p>
	 * 구매아이템 생성하는 생성자.
	 * </p>
	 */
	public IAPSku()
	{
		
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 구매아이템 생성하는 생성자.
	 * </p>
	 * @param sku Sku interface를 구현한 클래스
	 */
	public IAPSku(Sku sku)
	{
		// Copies every field as returned by the source's getters, with no checks. dispAmount is
		// taken over as-is, not rebuilt from symbol and amount. The rewards list is whatever
		// sku.getRewards() returns; it is not copied here.
		this.itemId = sku.getItemId();
		this.marketId = sku.getMarketId();
		this.amount = sku.getAmount();
		this.currencyCd = sku.getCurrencyCd();
		this.currencySymbol = sku.getCurrencySymbol();
		this.dispAmount = sku.getDispAmount();
		this.dispName = sku.getDispName();
		this.dispNote = sku.getDispNote();
		this.dsntRate = sku.getDsntRate();
		this.imgUrl = sku.getImgUrl();
		this.rewards = sku.getRewards();
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 구매아이템 생성하는 생성자.
	 * </p>
	 * @param json 상품정보를 JSON 형태로 표현함.
	 * @throws JSONException JSON Parsing error 발생 시 exception.
	 */
	public IAPSku(JSONObject json) throws JSONException
	{
		// A field is only overwritten when its key is present, so a missing key leaves the ""
		// default. Only has/opt calls are used here, so this body does not itself throw the
		// declared JSONException.
		if( true == json.has("PRODUCT_NO") )
			this.itemId = json.optString("PRODUCT_NO");
		
		if( true == json.has("STORE_PRODUCT_NO") )
			this.marketId = json.optString("STORE_PRODUCT_NO");
		
		if( true == json.has("PRODUCT_NAME") )
			this.dispName = json.optString("PRODUCT_NAME");
		
		if( true == json.has("PRODUCT_NOTE") )
			this.dispNote = json.optString("PRODUCT_NOTE");
		
		if( true == json.has("AMOUNT") )
			this.amount = json.optString("AMOUNT");
		
		if( true == json.has("CURRENCY_CD") )
			this.currencyCd = json.optString("CURRENCY_CD");
		
		if( true == json.has("CURRENCY_SYMBOL") )
			this.currencySymbol = json.optString("CURRENCY_SYMBOL");
		
		if( true == json.has("DISCOUNT_RATE") )
			this.dsntRate = json.optString("DISCOUNT_RATE");
		
		if( true == json.has("IMG_URL") )
			this.imgUrl = json.optString("IMG_URL");
		
		// optJSONArray gives null when the value is not an array; getRewardData then adds nothing.
		// Entries are appended to the already empty rewards list.
		if( true == json.has("REWARD_ITEM") )
			getRewardData(json.optJSONArray("REWARD_ITEM"));
		
		// Must run after amount and currencySymbol are parsed. The symbol is prefixed with no
		// separator: "$" + "0.99" gives "$0.99". With both keys absent the result is "".
		this.dispAmount = this.currencySymbol + this.amount;
	}

	/**
	 * <b></b>
	 * <p>
	 * 아이템아이디.
	 * </p>
	 * @deprecated use getItemId() instead
	 * @return 재화 상품 ID
	 */
	@Override
	@Deprecated
	public String getProductId()
	{
		// Same value as getItemId().
		return itemId;
	}

	/**
	 * <b></b>
	 * <p>
	 * 아이템 아이디.
	 * </p>
	 * @return 재화 상품 ID
	 */
	@Override
	public String getItemId()
	{
		return itemId;
	}

	/**
	 * <b></b>
	 * <p>
	 * 마켓별 상품 아이디.
	 * </p>
	 * @return 재화 상품의 마켓별 ID
	 */
	@Override
	public String getMarketId()
	{
		return marketId;
	}

	/**
	 * <b></b>
	 * <p>
	 * 재화 상품의 구매 가격.
	 * </p>
	 * @return 재화 상품의 구매 가격
	 */
	@Override
	public String getAmount()
	{
		return amount;
	}

	/**
	 * <b></b>
	 * <p>
	 * 재화 상품의 구매 가격 ISO 통화 코드.
	 * </p>
	 * @return 재화 상품의 구매 가격 ISO 통화 코드
	 */
	@Override
	public String getCurrencyCd()
	{
		return currencyCd;
	}

	/**
	 * <b></b>
	 * <p>
	 * 재화 상품의 구매 가격을 사용자에 보여줄 통화 기호.
	 * </p>
	 * @return 재화 상품의 구매 가격 통화 기호.
	 */
	@Override
	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	/**
	 * <b></b>
	 * <p>
	 * 재화 상품명.
	 * </p>
	 * @return 재화 상품명
	 */
	@Override
	public String getDispName()
	{
		return dispName;
	}

	/**
	 * <b></b>
	 * <p>
	 * 재화 상품 설명.
	 * </p>
	 * @return 재화 상품 종류 설명
	 */
	@Override
	public String getDispNote()
	{
		return dispNote;
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 할인율.
	 * </p>
	 * @return 할인율
	 */
	@Override
	public String getDsntRate()
	{
		return dsntRate;
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 아이템 이미지 url.
	 * </p>
	 * @return 아이템 이미지
	 */
	@Override
	public String getImgUrl()
	{
		return imgUrl;
	}

	/**
	 * <b></b>
	 * <p>
	 * 제공되는 아이템 정보.
	 * </p>
	 * @return 제공되는 아이템 목록
	 */
	@Override
	public List<Reward> getRewards()
	{
		return rewards;
	}

	/**
	 * <b></b>
	 * <p>
	 * 구매 가격과 통화 기호를 합쳐놓은 값을 반환함.
	 * </p>
	 * @return 구매 가격과 통화 기호가 합쳐진 값.
	 */
	@Override
	public String getDispAmount()
	{
		return dispAmount;
	}
	
	/**
	 * Appends one Reward per array element to this.rewards. A missing ITEMID or ITEMNAME becomes
	 * "" through optString.
	 */
	private void getRewardData(JSONArray rewards)
	{
		if( null != rewards )
		{
			for( int i=0; i<rewards.length(); i++ )
			{
				try
				{
					// Throws when the element is not an object. The exception is caught per
					// element, so one bad entry is skipped and the rest are still read.
					JSONObject json = rewards.getJSONObject(i);
					Reward r = new Reward(
							json.optString("ITEMID"),
							json.optString("ITEMNAME"));
					this.rewards.add(r);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * <b></b>
	 * <p>
	 * 재화 상품별 아이템.
	 * </p>
	 */
	public class Reward
	{
		/**
		 * <b></b>
		 * <p>
		 * 아이템 아이디
		 * </p>
		 */
		private String itemId = "";
		/**
		 * <b></b>
		 * <p>
		 * 아이템 이름
		 * </p>
		 */
		private String itemName = "";
		
		/**
		 * <b></b>
		 * <p>
		 * Reward 생성하는 생성자.
		 * </p>
		 * @param itemId 아이템 아이디
		 * @param itemName 아이템 이름
		 */
		public Reward( String itemId, String itemName )
		{
			this.itemId = itemId;
			this.itemName = itemName;
		}
		
		/**
		 * <b></b>
		 * <p>
		 * 아이템 아이디.
		 * </p>
		 * @return 아이템 아이디
		 */
		public String getItemId()
		{
			return itemId;
		}
		
		/**
		 * <b></b>
		 * <p>
		 * 아이템 이름.
		 * </p>
		 * @return 아이템 이름
		 */
		public String getItemName()
		{
			return itemName;
		}
		
		/**
		 * <b></b>
		 * <p>
		 * JSON형태로 구현해서 반환.
		 * </p>
		 * @return JSON
		 */
		public JSONObject getJSONObject()
		{
			// Uses the same ITEMID/ITEMNAME keys that getRewardData reads, so the output can be
			// parsed back into a Reward.
			JSONObject json = new JSONObject();
			try
			{
				json.put("ITEMID", itemId);
				json.put("ITEMNAME", itemName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return json;
		}
	}

    public void setItemId(String _itemId)
    {
        this.itemId = _itemId;
    }

    public void setMarketId(String _marketId)
    {
        this.marketId = _marketId;
    }

    public void setDispName(String _dispName)
    {
        this.dispName = _dispName;
    }

    public void setDispNote(String _dispNote)
    {
        this.dispNote = _dispNote;
    }

    public void setCurrencyCd(String _currencyCd)
    {
        this.currencyCd = _currencyCd;
    }

    public void setCurrencySymbol(String _currencySymbol)
    {
        this.currencySymbol = _currencySymbol;
    }

    /**
     * The setters never recompute dispAmount. After changing amount or currencySymbol, call
     * setDispAmount as well, or it keeps the old combined text.
     */
    public void setAmount(String _amount)
    {
        this.amount = _amount;
    }

    public void setDispAmount(String _dispAmount)
    {
        this.dispAmount = _dispAmount;
    }

    public void setDsntRate(String _dsntRate)
    {
        this.dsntRate = _dsntRate;
    }

    public void setImgUrl(String _imgUrl)
    {
        this.imgUrl = _imgUrl;
    }
}
