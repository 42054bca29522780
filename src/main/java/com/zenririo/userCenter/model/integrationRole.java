package com.zenririo.userCenter.model;

import org.json.JSONObject;

public class integrationRole {

    JSONObject json;

    public static integrationRole getByjson(JSONObject json) {
        integrationRole info = new integrationRole();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        return json.toString();
    }
}
