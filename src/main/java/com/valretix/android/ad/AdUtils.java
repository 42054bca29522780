/*
 * getInstance keeps one instance on the application context. start registers one receiver under
 * two filters, and stop unregisters it. Download broadcasts go to NativeAdFactory with their md5
 * and path extras. Package changes go to FilterProviderManager; an install also removes that
 * package's products and refreshes installed states. normalize reduces a url to its path part,
 * which AdDataStore.Maths uses for file names.
 */
package com.valretix.android.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.valretix.android.ad.customized.NativeAdFactory;
import com.valretix.android.ad.filter.FilterProviderManager;
import com.valretix.android.ad.provider.ProviderManager;

/**
 * In the app process, listens while started for package changes (filters, cached products) and
 * for the service's download broadcasts (native ad download states). The statics name the module
 * a process works for and normalise download urls.
 */
public final class AdUtils {
    private static AdUtils instance;
    /**
     * Set by init and, in the code here, only logged in debug mode.
     */
    private static String module;

    private final Context context;
    private BroadcastReceiver receiver;

    private AdUtils(Context context) {
        this.context = context;
    }

    public static synchronized AdUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AdUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static void init(String moduleName) {
        module = moduleName;
        if (AdConstants.debugEnabled) {
            Log.d("AdUtils", "module " + module);
        }
    }

    /**
     * The url without surrounding blanks, query and fragment.
     */
    public static String normalize(String url) {
        String result = url.trim();
        int end = result.indexOf('#');
        result = end >= 0 ? result.substring(0, end) : result;
        end = result.indexOf('?');
        return end >= 0 ? result.substring(0, end) : result;
    }

    public synchronized void start() {
        // A second start returns here, so the receiver is registered once until stop.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                // Download actions carry no data, so they are matched by prefix before any package
                // data is read.
                if (action.startsWith("ss_cb_")) {
                    NativeAdFactory.dispatchDownloadAction(action, intent.getStringExtra("md5"),
                            intent.getStringExtra("path"));
                } else if (intent.getData() != null) {
                    // For the package scheme the scheme-specific part is the name, so
                    // package:com.a.b gives com.a.b.
                    String pkg = intent.getData().getSchemeSpecificPart();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        ProviderManager.removeByPackage(pkg);
                        NativeAdFactory.refreshInstalled();
                    }
                    // Both added and removed packages reach the filters.
                    FilterProviderManager.getInstance(context).onPackageChanged(pkg);
                }
            }
        };
        IntentFilter downloads = new IntentFilter();
        for (String action : new String[] { "ss_cb_start", "ss_cb_pause", "ss_cb_cancel", "ss_cb_completed",
                "ss_cb_exception" }) {
            downloads.addAction(action);
        }
        context.registerReceiver(receiver, downloads);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data uri, and a filter without that scheme would not
        // match them; this is why they need a second filter.
        packages.addDataScheme("package");
        context.registerReceiver(receiver, packages);
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a later start registers the receiver again.
            receiver = null;
        }
    }
}
