package com.zenririo.userCenter;

import com.zenririo.common.ZenriRio;

/**
 * The user-center URLs on the studio server.
 */
public class userCenterUrl {

    public static String get_app_init() {
        return ZenriRio.rootURL() + "Rest/UserCenterApiV1/app_init";
    }

    public static String get_login() {
        return ZenriRio.rootURL() + "Rest/UserCenterApiV1/login";
    }

    public static String get_check_in_info() {
        return ZenriRio.rootURL() + "Rest/UserCenterApiV1/get_check_in_info";
    }
}
