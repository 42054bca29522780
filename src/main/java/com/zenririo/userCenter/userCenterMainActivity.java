package com.zenririo.userCenter;

import android.app.Activity;

/**
 * The user-center screen.
 */
public class userCenterMainActivity extends Activity {

    static String s_token = "";

    static void noticeToken(String token) {
        s_token = token;
    }
}
