package net.zalvovan.m.billing.raven.refer;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.model.CosdkItems;
import net.zalvovan.m.billing.raven.model.IItems;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Summary</b>
 * <p>
 * 재화 상품 구매 결과를 가져와서 관리한다.
 * 구매 결과와 구매 아이템이 무엇인지 알려준다
 * </p>
 * @ingroup raven
 */
public class PurchaseData implements Serializable
{
    /**
     * Fixed serial version. Changing it makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 19800119L;

    /**
     * <b>Summary</b>
     * <p>
     * 재화 상품 구매 결과.
     * </p>
     * 서버에서 받은 결과.<br>
     * \li  0          구매 요청 성공<br>
     * \li -1          응답 없음<br>
     * \li -999        응답 파싱 실패<br>
     */
    private int result = -1;
    /**
     * <b>Summary</b>
     * <p>
     * 구매 아이템 정보
     * </p>
     * 마켓별 구매 아이템 정보를 제공하는 클래스.
     */
    private IItems items = null;

    // 마켓 정보
    private String applicationId = "";
    private String productId = "";
    private String platformId = "";
    private String platformCode = "";
    private String reserved = "";

    // 서버 응답관련 정보
    private long transactionId = 0;

    // 구매한 재화 정보
    private int point = 0;
    /**
     * <b>Summary</b>
     * <p>
     * 구매 가격
     * </p>
     * 게임 상품 가격.
     */
    private int amount = 0;

    /**
     * <b></b>
     * <p>
     * 재화 상품 구매 결과이다.<br>
     * </p>
     * @param _platformId 플랫폼 아이디
     * @param _platformCode 플랫폼 이름 또는 코드
     * @param _response 서버 응답
     */
    public PurchaseData(String _platformId, String _platformCode, String _response)
    {
        // 플랫폼 이름을 두 글자 코드로 바꾼다.
        if( _platformCode.equalsIgnoreCase("kakao") )
        {
            _platformCode = "KK";
        }
        else if( _platformCode.equalsIgnoreCase("zalvovan") )
        {
            _platformCode = "NM";
        }
        else if( _platformCode.equalsIgnoreCase("facebook") )
        {
            _platformCode = "FB";
        }
        else if( _platformCode.equalsIgnoreCase("band") )
        {
            _platformCode = "BA";
        }
        else if( _platformCode.equalsIgnoreCase("afreeca") )
        {
            _platformCode = "AF";
        }

        // Names other than the five above are stored unchanged. A null _platformCode has already
        // thrown at the first equalsIgnoreCase call.
        platformId = _platformId;
        platformCode = _platformCode;

        // Runs last, so the platform fields are set even when parsing fails.
        parseResponse(_response);
    }

    /**
     * <b></b>
     * <p>
     * 재화 상품 구매 결과.
     * </p>
     * @return 서버에서 받은 결과.<br>
     * \li  0          구매 요청 성공<br>
     * \li -1          응답 없음<br>
     * \li -999        응답 파싱 실패<br>
     */
    public int getResult()
    {
        return result;
    }

    /**
     * <b></b>
     * <p>
     * 구매한 게임의 아이디.
     * </p>
     * @return 구매한 게임 아이디
     */
    public String getApplicationId()
    {
        return applicationId;
    }

    /**
     * <b></b>
     * <p>
     * 재화 상품별 아이디.
     * </p>
     * @return 재화 상품 아이디
     */
    public String getProductId()
    {
        return productId;
    }

    /**
     * <b></b>
     * <p>
     * 이 구매 결과에 대해서 서버에서 관리하는 번호 .
     * </p>
     * @return 서버에서 관리하는 구매 결과 번호.
     */
    public long getTransactionId()
    {
        return transactionId;
    }

    /**
     * <b></b>
     * <p>
     * 플랫폼 아이디.
     * </p>
     * @return 플랫폼 아이디
     */
    public String getPlatformId()
    {
        return platformId;
    }

    /**
     * <b></b>
     * <p>
     * 플랫폼 코드.
     * </p>
     * @return 플랫폼 코드
     */
    public String getPlatformCode()
    {
        return platformCode;
    }

    /**
     * <b></b>
     * <p>
     * 구매 가격.
     * </p>
     * @return 게임 상품 가격
     */
    public int getAmount()
    {
        return amount;
    }

    /**
     * <b></b>
     * <p>
     * 서버에서 받은 재화 포인트 양.
     * </p>
     * @return 서버에서 받은 재화 포인트 양.
     */
    public int getPoint()
    {
        return point;
    }

    /**
     * <b></b>
     * <p>
     * 구매 아이템 정보.
     * </p>
     * @return 구매 아이템 정보.
     */
    public IItems getItems()
    {
        return items;
    }

    /**
     * <b></b>
     * <p>
     * 구매한 게임의 아이디 설정.
     * </p>
     * @param _appId 게임 아이디
     */
    public void setApplicationId(String _appId)
    {
        applicationId = _appId;
    }

    /**
     * <b></b>
     * <p>
     * 서버에서 관리하는 구매 결과 번호 설정.
     * </p>
     * @param _tId 구매 결과 번호
     */
    public void setTransactionId(long _tId) {
        transactionId = _tId;
    }

    /**
     * <b></b>
     * <p>
     * 마켓별 구매 아이템 정보 설정.
     * </p>
     * @param _items 구매한 아이템 정보.
     */
    public void setItems(IItems _items)
    {
        items = _items;
    }

    /**
     * <b></b>
     * <p>
     * 구매한 아이템 정보 리턴 JSON 형태의 형식.
     * </p>
     * @return 구매한 아이템 정보 JSON
     */
    public String toJSONString()
    {
        if(result != 0)
        {
            return null;
        }

        JSONObject json = new JSONObject();
        
        try
        {
            json.put("applicationId", applicationId);
            json.put("productId", productId);
            json.put("platformId", platformId);
            json.put("platformCode", platformCode);
            json.put("amount", amount);
            json.put("point", point);
            json.put("reserved", reserved);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return  null;
        }

        return json.toString();
    }

    private void parseResponse(String _response)
    {
        // Nothing is logged or parsed for an empty response. It is reported as -1.
        if(_response == null || _response.length() == 0)
        {
            result = -1;
            return;
        }
        IAP.logIAP("raventrace", "server response : " + _response);

        try {
            JSONObject json = new JSONObject(_response);

            // A missing or non-numeric resCode reads as 0, which counts as success.
            result = json.optInt("resCode");

            if(result == 0)
            {
                if(json.has("transactionId"))
                {
                    // A non-numeric transactionId throws NumberFormatException. That is not a
                    // JSONException, so it is not caught below and leaves the constructor.
                    transactionId = Long.parseLong(json.optString("transactionId", "0"));
                }

                if(json.has("applicationId"))
                {
                    applicationId = json.getString("applicationId");
                }

                if(json.has("productId"))
                {
                    productId = json.getString("productId");
                }

                if( json.has("amount"))
                {
                    amount = json.optInt("amount");
                }

                if( json.has("point") )
                {
                    point = json.optInt("point");
                }

                if(json.has("reserved"))
                {
                    // getJSONObject throws when "reserved" is not an object, which turns result
                    // into -999.
                    parseReserved(json.getJSONObject("reserved"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Overwrites the server's resCode. Fields assigned before the failure keep their
            // values.
            result = -999;
            return;
        }
    }

    private void parseReserved(JSONObject reserved) throws JSONException
    {
        // Only the Cosdk store type produces items, compared case-insensitively. Otherwise items
        // stays null.
        if(reserved.has("storetype") && reserved.getString("storetype").equalsIgnoreCase(StoreType.Cosdk.getType()))
        {
            CosdkItems temp = new CosdkItems();
            temp.setItems(reserved);

            items = temp;
        }
    }
}
