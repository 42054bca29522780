package com.zenririo.userCenter.model;

import org.json.JSONObject;

public class userCenterUser_info {

    String auth_token;

    public static userCenterUser_info getByjson(JSONObject auth_info, JSONObject user_info) {
        return new userCenterUser_info();
    }

    public String ToJsonString() {
        return "{}";
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }
}
