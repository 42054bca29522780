/*
 * Wraps the credit JSON object and serialises it back under a credit_info key.
 */
package com.zenririo.userCenter.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's credit (points), the server's credit_info.
 */
public class userCenterCredit_info {

    private JSONObject json;

    public static userCenterCredit_info getByjson(JSONObject json) {
        userCenterCredit_info info = new userCenterCredit_info();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        try {
            // For example, {"points":5} gives {"credit_info":{"points":5}}. org.json's put drops a
            // key whose value is null, so a null wrapped object gives "{}".
            return new JSONObject().put("credit_info", json).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
