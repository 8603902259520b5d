/*
 * Parses one product row from a server JSON object into fields that are read through getters only.
 * Each field is set only when its uppercase key is present, so absent keys leave the empty-string
 * or zero defaults. JSON keys map to differently named fields, for example PRODUCT_NO to
 * productId, STORE_PRODUCT_NO to marketProductId and PRODUCT_NAME to dispName.
 */
package net.zalvovan.m.billing.raven.network.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {

    /**
     * Total row count sent with this row, read from TOTALROWS and returned by getTotRow.
     */
    private int rowCount = 0;

    private String appno = "";
    private String productId = "";
    private String marketProductId = "";

    private String bindingProductId = "";
    private String storeCd = "";
    private String langCd = "";

    private double amount = 0.0;
    private String currencyCd = "";
    private String currencySymbol = "";
    private String pointCd = "";
    private double point = 0.0;
    private String dispName = "";
    private String dispNote = "";

    /**
     * Uses the strict getters, so a key that is present but whose value cannot be converted, such
     * as a non-numeric POINT, makes the constructor throw JSONException and no object is built.
     * Numeric strings such as "1200" are converted for AMOUNT, POINT and TOTALROWS, and a number
     * stored under a string key is accepted as its text.
     */
    public SkuData(JSONObject json) throws JSONException {

        if ( true == json.has("TOTALROWS") )
            this.rowCount = json.getInt("TOTALROWS");

        if ( true == json.has("PRODUCT_NO") )
            this.productId = json.getString("PRODUCT_NO");

        if ( true == json.has("STORE_PRODUCT_NO") )
            this.marketProductId = json.getString("STORE_PRODUCT_NO");

        if ( true == json.has("PRODUCT_NAME") )
            this.dispName = json.getString("PRODUCT_NAME");

        if ( true == json.has("PRODUCT_NOTE") )
            this.dispNote = json.getString("PRODUCT_NOTE");

        if ( true == json.has("POINT_UNIT_CD") )
            this.pointCd = json.getString("POINT_UNIT_CD");

        if ( true == json.has("POINT") )
            this.point = json.getDouble("POINT");

        if ( true == json.has("AMOUNT") )
            this.amount = json.getDouble("AMOUNT");

        if ( true == json.has("CURRENCY_CD") )
            this.currencyCd = json.getString("CURRENCY_CD");

        if ( true == json.has("CURRENCY_SYMBOL") )
            this.currencySymbol = json.getString("CURRENCY_SYMBOL");

        if ( true == json.has("APP_NO") )
            this.appno = json.getString("APP_NO");

        if ( true == json.has("BINDING_PRODUCT_NO") )
            this.bindingProductId = json.getString("BINDING_PRODUCT_NO");

        if ( true == json.has("STORE_CD") )
            this.storeCd = json.getString("STORE_CD");

        if ( true == json.has("LANGUAGE_CD") )
            this.langCd = json.getString("LANGUAGE_CD");
    }

    public int getTotRow() {
        return rowCount;
    }

    public String getProductId() {
        return productId;
    }

    public String getMarketProductId() {
        return marketProductId;
    }

    public double getAmount() {
        return amount;
    }

    public double getPoint() {
        return point;
    }

    public String getPointCd() {
        return pointCd;
    }

    public String getCurrencyCd() {
        return currencyCd;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDispName() {
        return dispName;
    }

    public String getDispNote() {
        return dispNote;
    }

    public String getAppno() {
        return appno;
    }

    public String getBindingProductId() {
        return bindingProductId;
    }

    public String getStoreCd() {
        return storeCd;
    }

    public String getLangCd() {
        return langCd;
    }
}
