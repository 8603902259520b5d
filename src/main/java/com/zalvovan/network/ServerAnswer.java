package com.zalvovan.network;

import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the maker's servers, {"resultCode":200,"resultMessage":..,"resultData":{..}}, read
 * after the transport's result: a failed transport stays as it is, another resultCode is 65538 and
 * a body that is not such JSON is 196613.
 */
public class ServerAnswer {
    public final Result result;
    public final JSONObject data;

    private ServerAnswer(Result result, JSONObject data) {
        this.result = result;
        this.data = data;
    }

    public static ServerAnswer read(Result transport, String body) {
        if (!transport.isSuccess()) {
            return new ServerAnswer(transport, null);
        }
        try {
            JSONObject json = new JSONObject(body);
            int resultCode = json.getInt("resultCode");
            if (resultCode != 200) {
                return new ServerAnswer(new Result(65538, "Zalvovan Auth Server resultCode : " + resultCode
                        + ", resultMessage : " + json.optString("resultMessage")), null);
            }
            JSONObject data = json.optJSONObject("resultData");
            return new ServerAnswer(new Result(0, "Success"), data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            return new ServerAnswer(new Result(196613, e.getMessage()), null);
        }
    }
}
