package com.zenririo.userCenter;

import com.zenririo.common.ZenriRio;

/**
 * The user-center URLs on the studio server.
 */
public class userCenterUrl {

    /**
     * There is no leading slash, so the root URL must end with one or the two parts run together.
     */
    static final String s_api = "Rest/UserCenterApiV1/";

    public static String get_app_init() {
        return ZenriRio.rootURL() + s_api + "app_init";
    }

    public static String get_login() {
        return ZenriRio.rootURL() + s_api + "login";
    }

    public static String get_check_in_info() {
        return ZenriRio.rootURL() + s_api + "get_check_in_info";
    }

    /**
     * This and the next two getters are package-private; userCenterMainActivity in this package
     * uses them.
     */
    static String get_register() {
        return ZenriRio.rootURL() + s_api + "register";
    }

    static String get_user_info() {
        return ZenriRio.rootURL() + s_api + "get_user_info";
    }

    static String get_update_user_info() {
        return ZenriRio.rootURL() + s_api + "update_user_info";
    }
}
