package com.zenririo.userCenter.model;

import org.json.JSONObject;

public class userCenterBaby_info {

    JSONObject json;

    public static userCenterBaby_info getByjson(JSONObject json) {
        userCenterBaby_info info = new userCenterBaby_info();
        info.json = json;
        return info;
    }

    public String ToJsonString() {
        return json.toString();
    }
}
