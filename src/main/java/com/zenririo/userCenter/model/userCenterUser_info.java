/*
 * Keeps the signed-in user's auth and user JSON objects and serialises them side by side. The
 * token is read from and written into auth_info in place.
 */
package com.zenririo.userCenter.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: the server's auth_info (with the token) and user_info.
 */
public class userCenterUser_info {

    private JSONObject auth_info;
    private JSONObject user_info;

    public static userCenterUser_info getByjson(JSONObject auth_info, JSONObject user_info) {
        userCenterUser_info info = new userCenterUser_info();
        // A null auth_info becomes an empty object, so the token getter and setter always have an
        // object to work on. user_info is kept as given, null included.
        info.auth_info = auth_info != null ? auth_info : new JSONObject();
        info.user_info = user_info;
        return info;
    }

    public String ToJsonString() {
        try {
            // org.json's put drops a null value, so a null user_info leaves its key out of the
            // result.
            return new JSONObject().put("auth_info", auth_info).put("user_info", user_info).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String getAuth_token() {
        // Returns "" when no auth_token is present.
        return auth_info.optString("auth_token", "");
    }

    public void setAuth_token(String auth_token) {
        try {
            // Writes into the kept object, so a later ToJsonString call already carries the new
            // token.
            auth_info.put("auth_token", auth_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
