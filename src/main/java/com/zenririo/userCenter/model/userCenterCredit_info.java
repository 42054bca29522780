package com.zenririo.userCenter.model;

import org.json.JSONObject;

public class userCenterCredit_info {

    JSONObject json;

    public static userCenterCredit_info getByjson(JSONObject json) {
        userCenterCredit_info info = new userCenterCredit_info();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        return json.toString();
    }
}
