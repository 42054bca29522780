/*
 * Keeps the signed-in user's state in static fields and persists it to the "usercenterdata"
 * SharedPreferences and to a JSON account file in the common directory. Init runs once: it fetches
 * point rules from the server, then either restores cached user info and logs in again, or, when
 * nothing is cached and the isLogined flag is 0, reads the account file and logs in. A 200 login
 * response goes through loginSuccess, which parses and saves the info objects, sets isLogin and
 * notifies the activity, the ICallBack and native code. exitLogin clears that state. The Show
 * methods open userCenterMainActivity on a chosen page, and the ForCocos2d variants post that call
 * to the UI handler.
 */
package com.zenririo.userCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenririo.common.ZenriRio;
import com.zenririo.common.TinmanUsercenterButton;
import com.zenririo.userCenter.model.integrationRole;
import com.zenririo.userCenter.model.userCenterBaby_info;
import com.zenririo.userCenter.model.userCenterCredit_info;
import com.zenririo.userCenter.model.userCenterUser_info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class userCenter {

    /**
     * Appended to ZenriRio.getCommonDicretory() to form the account file path used by both
     * ShareDataOP.save and read.
     */
    static final String shareFileDataName = "/share.data";
    static final String account_phone_type = "phone";
    static final String account_email_type = "email";

    /**
     * Current credentials. Init fills them from the account file or from preferences;
     * saveAccountAndPassword and ShareDataOP.save write them out. They stay null until a source
     * supplies them.
     */
    static String s_account = null;
    static String s_password = null;
    static String s_account_type = null;
    /**
     * Set true by loginSuccess, getUserInfoSuccess or a cached user-info restore, and false by
     * exitLogin. getLoginState returns it.
     */
    static boolean isLogin = false;

    /**
     * Parsed server data. saveUserInfo writes whichever objects are non-null, and
     * getLogininfoFromPreferences rebuilds them at start-up.
     */
    static userCenterUser_info s_userCenterUser_info;
    static userCenterBaby_info s_userCenterBaby_info;
    static userCenterCredit_info s_userCenterCredit_info;
    /**
     * Point rules from the app-init response, persisted separately by saveintegrationRole and not
     * cleared by exitLogin.
     */
    static integrationRole s_integrationRole;

    static String getPhotoSaveDicretory() {
        return ZenriRio.getCommonDicretory();
    }

    /**
     * Nulls the user, baby and credit info before calling saveUserInfo, so it takes its else
     * branch and blanks all three cached JSON strings. Credentials, the isLogined flag, the point
     * rules and the account file are left as they are.
     */
    static void exitLogin() {
        isLogin = false;
        s_userCenterUser_info = null;
        s_userCenterBaby_info = null;
        s_userCenterCredit_info = null;
        userCenter.saveUserInfo();
        // Passes an empty token in place of the cleared auth token.
        userCenterMainActivity.noticeToken("");
        if (s_ICallBack != null) {
            s_ICallBack.exitLogin();
        }

        // 退出登录的时候 恢复悬浮按钮的状态
        TinmanUsercenterButton.ChangeNewState(true);
    }

    /**
     * Parsing comes first, then saving, then isLogin and the notifications. Any exception while
     * parsing, such as a missing auth_info or user_info, is swallowed by the outer catch. In that
     * case isLogin, the callbacks and the stored flag stay unchanged.
     */
    static void loginSuccess(JSONObject jsObj) {
        try { // 登录成功后 改变悬浮按钮的状态
            TinmanUsercenterButton.ChangeNewState(false);
            JSONObject data = jsObj.getJSONObject("data");
            // baby_info is an array and only its first element is kept. An empty array leaves the
            // previous baby info in place.
            if (data.has("baby_info")) {
                JSONArray baby_infoArray = data.getJSONArray("baby_info");
                if (baby_infoArray.length() > 0) {
                    s_userCenterBaby_info = userCenterBaby_info.getByjson(baby_infoArray.getJSONObject(0));
                }
            }

            if (data.has("credit_info")) {
                JSONObject credit_infoObject = data.getJSONObject("credit_info");
                s_userCenterCredit_info = userCenterCredit_info.getByjson(credit_infoObject);
            }

            // auth_info and user_info are required: getJSONObject throws JSONException when either
            // is absent.
            s_userCenterUser_info = userCenterUser_info.getByjson(data.getJSONObject("auth_info"), data.getJSONObject("user_info"));

            Log.d("test", "loginSuccess");
            saveUserInfo();
            isLogin = true;
            userCenterMainActivity.noticeToken(s_userCenterUser_info.getAuth_token());
            // Fires after state is saved and isLogin is set, so the listener already sees
            // getLoginState true and a non-empty getToken.
            if (s_ICallBack != null) {
                s_ICallBack.loginSuccess();
            }

            // 保存 登录信息 自动登录使用。
            SharedPreferences sharedPreferences = ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("isLogined", 1);
            editor.commit();  //提交修改

            ShareDataOP shareDataOP = new ShareDataOP();
            // Writes the current static credentials to the account file, which ShareDataOP.read
            // returns to Init on a first start.
            shareDataOP.save(s_account, s_password, s_account_type);

            try {
                // The native hook is optional. When no native implementation is linked, the
                // UnsatisfiedLinkError is caught and the login still stands.
                nativeLoginSuccess();
            } catch (java.lang.UnsatisfiedLinkError lnk) {

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Bodies come from native code; of the three, only nativeLoginSuccess is called in this class.
     */
    public static native void nativeLoginSuccess();

    public static native void nativeRegisterSuccess();

    public static native void nativeUpdateUserInfoSuccess();

    /**
     * Refreshes baby, credit and user info from a user-info response. The new user object is built
     * with a null auth part, so it takes the token from the existing user info. Unlike
     * loginSuccess, it notifies no callback and does not touch the account file.
     */
    static void getUserInfoSuccess(JSONObject jsObj) {
        try {
            JSONObject data = jsObj.getJSONObject("data");
            if (data.has("baby_info")) {
                JSONArray baby_infoArray = data.getJSONArray("baby_info");
                if (baby_infoArray.length() > 0) {
                    s_userCenterBaby_info = userCenterBaby_info.getByjson(baby_infoArray.getJSONObject(0));
                }
            }

            if (data.has("credit_info")) {
                JSONObject credit_infoObject = data.getJSONObject("credit_info");
                s_userCenterCredit_info = userCenterCredit_info.getByjson(credit_infoObject);
            }

            userCenterUser_info userInfo = userCenterUser_info.getByjson(null, data.getJSONObject("user_info"));
            // Precondition: a user must already be loaded. If none is, the NullPointerException
            // goes to the catch and isLogin is not set, though the baby and credit fields above
            // have already been replaced.
            userInfo.setAuth_token(s_userCenterUser_info.getAuth_token());
            s_userCenterUser_info = userInfo;

            Log.d("test", "getUserInfoSuccess");
            saveUserInfo();
            isLogin = true;
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing when no point rules were received, so an earlier integrationRole_json stays
     * stored.
     */
    static void saveintegrationRole() {
        if (s_integrationRole != null) {
            SharedPreferences sharedPreferences = ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("integrationRole_json", s_integrationRole.ToJsonString());

            editor.commit();  //提交修改

        }
    }

    /**
     * Null credentials are stored as empty strings. getLogininfoFromPreferences then reads back ""
     * rather than null, and autologin's null check lets those values through to the request.
     */
    static void saveAccountAndPassword() {
        SharedPreferences sharedPreferences = ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", s_account != null ? s_account : "");
        editor.putString("password", s_password != null ? s_password : "");
        editor.putString("account_type", s_account_type != null ? s_account_type : "");
        editor.commit();  //提交修改

    }

    /**
     * With no user info, all three keys are blanked, which makes Init treat the device as
     * uncached. With user info present, a null baby or credit object leaves its previously stored
     * string as it was.
     */
    static void saveUserInfo() {
        SharedPreferences sharedPreferences = ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (s_userCenterUser_info != null) {
            editor.putString("user_info_json", s_userCenterUser_info.ToJsonString());

            if (s_userCenterBaby_info != null) {
                editor.putString("baby_info_json", s_userCenterBaby_info.ToJsonString());
            }
            if (s_userCenterCredit_info != null) {
                editor.putString("credit_info_json", s_userCenterCredit_info.ToJsonString());
            }
            editor.commit();  //提交修改

        } else {
            editor.putString("user_info_json", "");
            editor.putString("baby_info_json", "");
            editor.putString("credit_info_json", "");

            editor.commit();
        }
    }

    /**
     * If the user-info JSON fails to parse, the method returns early without setting isLogin, and
     * baby, credit and point-rule restoration are skipped. A failure in any later section skips
     * only that section.
     */
    private static void getLogininfoFromPreferences(SharedPreferences sharedPreferences) {
        s_account = sharedPreferences.getString("account", null);
        s_password = sharedPreferences.getString("password", null);
        s_account_type = sharedPreferences.getString("account_type", null);
        String user_info_json = sharedPreferences.getString("user_info_json", "");
        try {
            // Expects the stored string to contain both auth_info and user_info objects, since
            // getByjson below reads both.
            JSONObject jsObj = new JSONObject(user_info_json);
            s_userCenterUser_info = userCenterUser_info.getByjson(jsObj.getJSONObject("auth_info"), jsObj.getJSONObject("user_info"));

            isLogin = true;
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }
        String baby_info_json = sharedPreferences.getString("baby_info_json", "");
        if (baby_info_json != null && baby_info_json.length() > 0) {
            try {
                JSONObject jsObj = new JSONObject(baby_info_json);

                // Expects the baby string to wrap a baby_info array, of which only the first entry
                // is used.
                JSONArray baby_infoArray = jsObj.getJSONArray("baby_info");
                if (baby_infoArray.length() > 0) {
                    s_userCenterBaby_info = userCenterBaby_info.getByjson(baby_infoArray.getJSONObject(0));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String credit_info_json = sharedPreferences.getString("credit_info_json", "");
        if (credit_info_json != null && credit_info_json.length() > 0) {
            try {
                JSONObject jsObj = new JSONObject(credit_info_json);
                JSONObject credit_infoObject = jsObj.getJSONObject("credit_info");
                s_userCenterCredit_info = userCenterCredit_info.getByjson(credit_infoObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String integrationRole_json = sharedPreferences.getString("integrationRole_json", "");
        if (integrationRole_json != null && integrationRole_json.length() > 0) {
            try {
                JSONObject jsObj = new JSONObject(integrationRole_json);
                s_integrationRole = integrationRole.getByjson(jsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Guards Init so the app-init request and auto-login run at most once while the class is
     * loaded. It is set before the work starts and never reset.
     */
    private static boolean isInit = false;

    /**
     * Defers Init to ZenriRio's UI handler, so it runs later on that handler's thread rather than
     * inside the caller.
     */
    public static void InitForCocos2d() {
        Log.d("test", "InitForCocos2d");
        ZenriRio.getUIHandler().post(new Runnable() { // 程序启动后 做基本的初始化
            @Override
            public void run() {
                Init();
            }
        });
    }

    public static void Init() {
        if (isInit == false) { // 如果还没初始化
            isInit = true;
            Log.d("test", "exec   get_app_init()-------");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // The point-rule request is asynchronous, and the login branch below starts without
            // waiting for it. A failure or a non-200 status leaves s_integrationRole unchanged.
            asyncHttpClient.get(userCenterUrl.get_app_init(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        Log.d("test", "get_app_init-------" + responseString);
                        JSONObject jsObj = new JSONObject(responseString);
                        int status = jsObj.getInt("status");
                        if (status == 200) {
                            // Only data.point_rule is kept from the response. It is saved at once,
                            // so the next start can restore it from preferences.
                            s_integrationRole = integrationRole.getByjson(jsObj.getJSONObject("data").getJSONObject("point_rule"));
                            saveintegrationRole();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });

            SharedPreferences sharedPreferences = ZenriRio.mContext.getSharedPreferences("usercenterdata", Context.MODE_PRIVATE);
            String user_info_json = sharedPreferences.getString("user_info_json", "");
            // Example: on a first launch with nothing cached and isLogined at 0, the account file
            // is read and, if it parses, used to log in.
            if (user_info_json == null || user_info_json.length() == 0) { // 本地没有缓存登录信息 使用账号密码自动登陆
                int isLogined = sharedPreferences.getInt("isLogined", 0);
                if (isLogined == 0) {
                    ShareDataOP shareDataOP = new ShareDataOP();
                    AccountInfo accountInfo = shareDataOP.read();
                    if (accountInfo != null) {

                        s_account = accountInfo.account;
                        s_password = accountInfo.password;
                        s_account_type = accountInfo.accountType;
                        autologin(accountInfo.account, accountInfo.password, accountInfo.accountType);
                    }
                }


            } else { // 缓存 登陆信息， 使用缓存信息进行登陆
                // Credentials are restored into the static fields first, because autologin checks
                // those fields, not its arguments, before sending.
                getLogininfoFromPreferences(sharedPreferences);
                autologin(s_account, s_password, s_account_type);
            }
        }
    }

    /**
     * Returns without a request when any static credential is null, even if the arguments are set,
     * so callers fill s_account, s_password and s_account_type first.
     */
    private static void autologin(String account, String password, String accounttype) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        if (s_account == null || s_password == null || s_account_type == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("account_type", accounttype);
        asyncHttpClient.post(userCenterUrl.get_login(), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsObj = new JSONObject(responseString);
                            int status = jsObj.getInt("status");
                            // Only status 200 counts. Credentials are saved before loginSuccess
                            // runs, and isAutoLoginSucceed is set after it returns.
                            if (status == 200) {
                                saveAccountAndPassword();
                                loginSuccess(jsObj);
                                isAutoLoginSucceed = true;
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }


    /**
     * Records a click event, then starts userCenterMainActivity with no page extra. A null
     * ZenriRio.mContext throws IllegalArgumentException.
     */
    public static void ShowUserCenter() {
        if (ZenriRio.mContext == null) {
            throw new IllegalArgumentException("ZenriRio.mContext is null,please init");
        }
        UM_Envent_Key.UM_AllClickOP(ZenriRio.mContext, UM_Envent_Key.UM_Event_ClickOP.UserEntranceClick);
        Intent intent = new Intent(ZenriRio.mContext, userCenterMainActivity.class);
        ZenriRio.mContext.startActivity(intent);
    }


    public static void ShowUserCenterToLoginForCocos2d() {
        ZenriRio.getUIHandler().post(new Runnable() { // 在ui线程 显示用户中心的页面
            @Override
            public void run() {
                ShowUserCenterToLogin();
            }
        });
    }

    public static void ShowUserCenterToLogin() {
        if (ZenriRio.mContext == null) {
            throw new IllegalArgumentException("ZenriRio.mContext is null,please init");
        }
        UM_Envent_Key.UM_AllClickOP(ZenriRio.mContext, UM_Envent_Key.UM_Event_ClickOP.UserEntranceClick);
        Intent intent = new Intent(ZenriRio.mContext, userCenterMainActivity.class);
        // The page flag is the string "true", not a boolean extra; the other page variants follow
        // the same pattern with their own keys.
        intent.putExtra("ToLoginPage", "true");
        ZenriRio.mContext.startActivity(intent);
    }

    public static void ShowUserCenterToUserInfoForCocos2d() {
        ZenriRio.getUIHandler().post(new Runnable() { // 在ui线程 显示用户中心的页面
            @Override
            public void run() {
                ShowUserCenterToUserInfo();
            }
        });
    }

    public static void ShowUserCenterToUserInfo() {
        if (ZenriRio.mContext == null) {
            throw new IllegalArgumentException("ZenriRio.mContext is null,please init");
        }
        UM_Envent_Key.UM_AllClickOP(ZenriRio.mContext, UM_Envent_Key.UM_Event_ClickOP.UserEntranceClick);
        Intent intent = new Intent(ZenriRio.mContext, userCenterMainActivity.class);
        // Same steps as ShowUserCenterToLogin, but with the ToUserInfoPage key.
        intent.putExtra("ToUserInfoPage", "true");
        ZenriRio.mContext.startActivity(intent);
    }


    public static void ShowUserCenterToReiesterPageForCocos2d() {
        ZenriRio.getUIHandler().post(new Runnable() { // 在ui线程 显示用户中心的页面
            @Override
            public void run() {
                ShowUserCenterToReiesterPage();
            }
        });
    }

    public static void ShowUserCenterToReiesterPage() {
        Log.d("test", "ShowUserCenterToReiesterPage--");
        if (ZenriRio.mContext == null) {
            throw new IllegalArgumentException("ZenriRio.mContext is null,please init");
        }
        UM_Envent_Key.UM_AllClickOP(ZenriRio.mContext, UM_Envent_Key.UM_Event_ClickOP.UserEntranceClick);
        Intent intent = new Intent(ZenriRio.mContext, userCenterMainActivity.class);
        // Same steps again, with the ToReiesterPage key spelled exactly as here.
        intent.putExtra("ToReiesterPage", "true");
        ZenriRio.mContext.startActivity(intent);
    }


    /**
     * Returns the static flag only, so it can be true from cached info before any login response
     * has arrived.
     */
    public static boolean getLoginState() {
        return isLogin;
    }

    public interface ICallBack {
        void loginSuccess();

        void exitLogin();
    }

    /**
     * Holds a single listener: SetCallBack replaces any earlier one, and null turns notifications
     * off.
     */
    private static ICallBack s_ICallBack = null;

    public static void SetCallBack(ICallBack callBack) {
        s_ICallBack = callBack;

    }

    /**
     * Returns an empty string, not null, when no user is loaded.
     */
    public static String getToken() {
        return s_userCenterUser_info != null ? s_userCenterUser_info.getAuth_token() : "";
    }

    public static String getUserName() {
        return s_account != null ? s_account : "";
    }

    public static String getPassword() {
        return s_password != null ? s_password : "";
    }

    /**
     * Stores the credentials as a JSON object with account, password and accountType keys in a
     * file outside SharedPreferences.
     */
    static class ShareDataOP {
        public void save(String account, String Password, String accountType) {
            File shareFile = new File(ZenriRio.getCommonDicretory() + userCenter.shareFileDataName);
            FileOutputStream outputStream = null;
            try {
                if (!shareFile.exists()) {
                    shareFile.createNewFile();
                }

                JSONObject writedData = new JSONObject();
                writedData.put("account", account);
                writedData.put("password", Password);
                writedData.put("accountType", accountType);
                // Passing false truncates the file, so each save replaces the previous contents.
                outputStream = new FileOutputStream(shareFile, false);

                outputStream.write(writedData.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        public AccountInfo read() {
            File shareFile = new File(ZenriRio.getCommonDicretory() + userCenter.shareFileDataName);
            FileInputStream fileInputStream = null;
            AccountInfo accountInfo = null;
            if (shareFile.exists()) {
                try {
                    fileInputStream = new FileInputStream(shareFile);
                    // The buffer is sized to the file length and filled by one read call before
                    // parsing.
                    byte[] buffer = new byte[(int) shareFile.length()];
                    fileInputStream.read(buffer);

                    JSONObject readJson = new JSONObject(new String(buffer));
                    accountInfo = new AccountInfo();
                    // getString throws when a key is missing. The catch then returns null, so Init
                    // skips the login.
                    accountInfo.account = readJson.getString("account");
                    accountInfo.password = readJson.getString("password");
                    accountInfo.accountType = readJson.getString("accountType");

                } catch (Exception e) {
                    e.printStackTrace();
                    accountInfo = null;

                } finally {
                    try {
                        if (fileInputStream != null)
                            fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return accountInfo;
        }
    }

    /**
     * Plain holder for the three values ShareDataOP writes and reads.
     */
    static class AccountInfo {
        public String account;
        public String password;
        public String accountType;

    }

    /**
     * Set only after a 200 autologin response, and never reset, not even by exitLogin.
     */
    private static boolean isAutoLoginSucceed = false;

    public static boolean getisAutoLoginSucceed() {
        Log.d("test", "getisAutoLoginSucceed-----" + (isAutoLoginSucceed ? "true" : "false"));
        return isAutoLoginSucceed;
    }
}
