/*
 * Builds every screen in code into one vertical LinearLayout inside a ScrollView, rebuilding it
 * whole on each switch between the account form and the info view. Each request goes through
 * AsyncHttpClient with an AnswerHandler, which passes only status-200 JSON to onAnswer and
 * otherwise writes a message into messageText. Results are stored through userCenter's static
 * fields and methods. The static s_shown lets noticeToken redraw whichever instance is currently
 * registered.
 */
package com.zenririo.userCenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-center screen that userCenter.ShowUserCenter* opens: sign-in,
 * registration ("ToReiesterPage"), or, once signed in, the account and what the server holds
 * for it (user, baby and credit info), which the user may change, and log out.
 */
public class userCenterMainActivity extends Activity {

    // the screen on show, which a new token (sign-in) or none (log out) is handed on to
    static userCenterMainActivity s_shown = null;

    LinearLayout page;
    EditText accountEdit;
    EditText passwordEdit;
    Button submitButton;
    Button saveButton;
    Button logoutButton;
    TextView messageText;
    /**
     * Filled by addEdits with one entry per JSON field name, in the order JSONObject yields the
     * keys, and read back by saveUserInfo. babyEdits is an empty map when there is no baby info.
     */
    Map<String, EditText> userEdits;
    Map<String, EditText> babyEdits;

    /**
     * token must not be null. An empty token shows the sign-in form and any other token redraws
     * the info view; nothing happens when no screen is registered.
     */
    static void noticeToken(String token) {
        if (s_shown != null) {
            if (token.length() > 0) {
                s_shown.showUserInfo();
            } else {
                s_shown.showLoginPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(page);
        setContentView(scrollView);
        // Registering here replaces any earlier instance, so only the newest screen receives
        // noticeToken.
        s_shown = this;

        // The extra is read as a string and compared with "true", so a boolean extra of that name
        // does not open registration.
        if ("true".equals(getIntent().getStringExtra("ToReiesterPage"))) {
            showAccountPage("Register", userCenterUrl.get_register(), true);
        } else if (userCenter.getLoginState()) {
            // The cached info is drawn at once, then refreshUserInfo fetches fresh data and draws
            // again.
            showUserInfo();
            refreshUserInfo();
        } else {
            showLoginPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer screen that registered since
        // stays registered.
        if (s_shown == this) {
            s_shown = null;
        }
    }

    void showLoginPage() {
        showAccountPage("Sign in", userCenterUrl.get_login(), false);
    }

    /**
     * The fields and the submit button are recreated on each call, and the listener captures this
     * page's url and register flag.
     */
    private void showAccountPage(String title, final String url, final boolean register) {
        page.removeAllViews();
        addText(title);
        accountEdit = addEdit("Phone or e-mail", "");
        passwordEdit = addEdit("Password", "");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        submitButton = addButton(title);
        messageText = addText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAccount(url, register);
            }
        });
    }

    private void sendAccount(String url, final boolean register) {
        // The account is trimmed but the password is taken as typed, so spaces around it count as
        // part of the password.
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            messageText.setText("Enter the account and the password");
            return;
        }
        final String accountType = account.contains("@") ? userCenter.account_email_type : userCenter.account_phone_type;
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("account_type", accountType);
        new AsyncHttpClient().post(url, params, new AnswerHandler() {
            @Override
            void onAnswer(JSONObject jsObj) {
                // The credentials are kept and saved only after a status-200 answer, so a rejected
                // attempt leaves the stored account unchanged.
                userCenter.s_account = account;
                userCenter.s_password = password;
                userCenter.s_account_type = accountType;
                userCenter.saveAccountAndPassword();
                if (register && userCenter.getLoginState()) { // the signed-in account's data is not the new one's
                    userCenter.exitLogin();
                }
                // loginSuccess is given the whole answer object.
                userCenter.loginSuccess(jsObj);
                if (register) {
                    // If no native method is bound, the UnsatisfiedLinkError is caught and the
                    // sign-up still completes on the Java side.
                    try {
                        userCenter.nativeRegisterSuccess();
                    } catch (UnsatisfiedLinkError lnk) {
                    }
                }
            }
        });
    }

    /** Shows the account and the user, baby and credit info that userCenter holds. */
    void showUserInfo() {
        page.removeAllViews();
        addText("Account: " + userCenter.getUserName());
        try {
            // The info objects go through their JSON strings to get plain JSONObjects back. A
            // JSONException in any section skips the sections after it, but the buttons below are
            // still added.
            userEdits = addEdits(new JSONObject(userCenter.s_userCenterUser_info.ToJsonString()).getJSONObject("user_info"));
            // Reset before the check, so a user without baby info sends no baby_info on save
            // instead of fields left from an earlier screen.
            babyEdits = new LinkedHashMap<String, EditText>();
            if (userCenter.s_userCenterBaby_info != null) {
                addText("Baby");
                // Only the first child in the array gets edit fields.
                babyEdits = addEdits(new JSONObject(userCenter.s_userCenterBaby_info.ToJsonString()).getJSONArray("baby_info").getJSONObject(0));
            }
            if (userCenter.s_userCenterCredit_info != null) {
                JSONObject credit = new JSONObject(userCenter.s_userCenterCredit_info.ToJsonString()).getJSONObject("credit_info");
                // Credit is shown read-only as "key: value" lines and is not sent back on save.
                for (Iterator<String> it = credit.keys(); it.hasNext();) {
                    String key = it.next();
                    addText(key + ": " + credit.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveButton = addButton("Save");
        logoutButton = addButton("Log out");
        messageText = addText("");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only calls userCenter.exitLogin; the page itself is not redrawn here.
                userCenter.exitLogin();
            }
        });
    }

    private void refreshUserInfo() {
        RequestParams params = new RequestParams();
        // The request carries userCenter's current token as auth_token.
        params.put("auth_token", userCenter.getToken());
        new AsyncHttpClient().get(userCenterUrl.get_user_info(), params, new AnswerHandler() {
            @Override
            void onAnswer(JSONObject jsObj) {
                // The answer is stored first, so showUserInfo rebuilds from the new objects.
                userCenter.getUserInfoSuccess(jsObj);
                showUserInfo();
            }
        });
    }

    private void saveUserInfo() {
        RequestParams params = new RequestParams();
        params.put("auth_token", userCenter.getToken());
        // Each section is sent as a JSON string in a form field, for example
        // user_info={"nick":"A"}.
        params.put("user_info", fieldsJson(userEdits));
        // Depends on showUserInfo leaving an empty map when there is no baby info.
        if (babyEdits.size() > 0) {
            params.put("baby_info", fieldsJson(babyEdits));
        }
        new AsyncHttpClient().post(userCenterUrl.get_update_user_info(), params, new AnswerHandler() {
            @Override
            void onAnswer(JSONObject jsObj) {
                userCenter.getUserInfoSuccess(jsObj);
                showUserInfo();
                // This is set after showUserInfo because that rebuild creates a new messageText;
                // setting it earlier would write into a view that was just removed.
                messageText.setText("Saved");
                try {
                    userCenter.nativeUpdateUserInfoSuccess();
                } catch (UnsatisfiedLinkError lnk) {
                }
            }
        });
    }

    /** Takes an answer with status 200 to onAnswer, and shows what went wrong with any other. */
    abstract class AnswerHandler extends TextHttpResponseHandler {

        abstract void onAnswer(JSONObject jsObj);

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            take(responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failure answers are parsed too, so an error body still shows its message. A missing
            // or non-JSON body lands in the catch and shows "Failed".
            take(responseString);
        }

        private void take(String responseString) {
            try {
                JSONObject jsObj = new JSONObject(responseString);
                // org.json's getInt also accepts a numeric string, so both "status":200 and
                // "status":"200" reach onAnswer.
                if (jsObj.getInt("status") == 200) {
                    onAnswer(jsObj);
                } else {
                    // Any other status shows the server's message, or "Failed" when the answer has
                    // no message.
                    messageText.setText(jsObj.optString("message", "Failed"));
                }
            } catch (Exception e) {
                messageText.setText("Failed");
            }
        }
    }

    /**
     * Values are read back as text, so a number shown as 3 is sent as "3".
     */
    private static String fieldsJson(Map<String, EditText> edits) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, EditText> entry : edits.entrySet()) {
                json.put(entry.getKey(), entry.getValue().getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private Map<String, EditText> addEdits(JSONObject fields) throws JSONException {
        Map<String, EditText> edits = new LinkedHashMap<String, EditText>();
        // Each key gets a label and an edit field pre-filled with getString's text of the value.
        for (Iterator<String> it = fields.keys(); it.hasNext();) {
            String key = it.next();
            addText(key);
            edits.put(key, addEdit(key, fields.getString(key)));
        }
        return edits;
    }

    /**
     * This helper and the two below append to page in call order, so the order of calls is the
     * order on screen.
     */
    private TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        page.addView(view);
        return view;
    }

    private EditText addEdit(String hint, String text) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(text);
        edit.setSingleLine(true);
        page.addView(edit);
        return edit;
    }

    private Button addButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        page.addView(button);
        return button;
    }
}
