package com.zenririo.userCenter.model;

import org.json.JSONObject;

/**
 * The point rule the app init answers (point_rule).
 */
public class integrationRole {

    private JSONObject json;

    public static integrationRole getByjson(JSONObject json) {
        integrationRole info = new integrationRole();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        return json.toString();
    }
}
