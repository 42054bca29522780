/*
 * Wraps one child's JSON object and, when serialised, rebuilds the server's shape: a one-element
 * baby_info array.
 */
package com.zenririo.userCenter.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One child of the user, the first of the server's baby_info list.
 */
public class userCenterBaby_info {

    private JSONObject json;

    public static userCenterBaby_info getByjson(JSONObject json) {
        userCenterBaby_info info = new userCenterBaby_info();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        try {
            // For example, {"name":"A"} becomes {"baby_info":[{"name":"A"}]}.
            // userCenterMainActivity reads it back through
            // getJSONArray("baby_info").getJSONObject(0).
            return new JSONObject().put("baby_info", new JSONArray().put(json)).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
