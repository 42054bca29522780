/*
 * Carries out a click on a source product. It chooses among launching the app, downloading through
 * the plugin and opening a browser, based on a JSON click object. It then reports the product url
 * to an optional callback. handleClick and report are the same entry point.
 */
package com.valretix.android.ad.report;

import android.content.Context;
import android.text.TextUtils;

import com.valretix.android.ad.AdConstants;
import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.lib.util.DisplayUtils;

import org.json.JSONObject;

/**
 * Carries out an ad click from the product's click object: starts the installed app when the
 * object has start_app, downloads through the service when it has inner_install_manage, else
 * opens the product url. The callback gets the url acted on.
 */
public final class AdClickReporter {
    private static AdClickReporter instance;

    public interface ClickCallback {
        void onResult(String url);
    }

    private AdClickReporter() {
    }

    public static synchronized AdClickReporter getInstance() {
        if (instance == null) {
            instance = new AdClickReporter();
        }
        return instance;
    }

    public void handleClick(SourceProduct sp, ClickCallback callback) {
        report(sp, callback);
    }

    public void report(SourceProduct sp, ClickCallback callback) {
        AdPlugin plugin = AdPlugin.getInstance();
        Context context = plugin.getApplicationContext();
        String url = sp.product_url;
        // The detail's click object wins when it is non-empty. Otherwise the product's own click
        // object is used.
        String clickType = sp.ad_info_detail != null && !TextUtils.isEmpty(sp.ad_info_detail.ad_click_type_object)
                ? sp.ad_info_detail.ad_click_type_object : sp.click_type_object;
        JSONObject click = null;
        try {
            // Any parse failure leaves click null. That skips both JSON branches and falls back to
            // the browser when there is a url.
            click = new JSONObject(clickType);
        } catch (Exception e) {
            if (AdConstants.debugEnabled) {
                e.printStackTrace();
            }
        }
        // start_app applies only when the package is installed. Otherwise the inner_install_manage
        // branch is tried next.
        if (click != null && click.has("start_app") && DisplayUtils.isAppInstalled(context, sp.product_package)) {
            DisplayUtils.launchApp(sp.product_package, context);
        } else if (click != null && click.has("inner_install_manage")) {
            JSONObject install = click.optJSONObject("inner_install_manage");
            // The md5 is null when the install object or its file_md5 entry is absent.
            String md5 = install != null ? install.optString("file_md5", null) : null;
            plugin.download(sp.product_package, url, sp.product_name, 1, md5,
                    plugin.generateAnalysisExtraExpand(sp, null));
        } else if (!TextUtils.isEmpty(url)) {
            plugin.openBrowser(url);
        }
        // The callback runs whichever branch ran, even when nothing was opened, and gets the raw
        // product url.
        if (callback != null) {
            callback.onResult(url);
        }
    }
}
