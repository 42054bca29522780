/*
 * Runs on the manager's filter_thread looper and turns each message code into one manager call, so
 * refreshes, prunes, value fills and package checks run one after another.
 */
package com.valretix.android.ad.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

final class FilterHandler extends Handler {
    private FilterProviderManager owner;

    FilterHandler(FilterProviderManager manager, Looper looper) {
        super(looper);
        this.owner = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FilterProviderManager.MSG_PRUNE_FILTERS) {
            // msg.obj is the list of items still configured; values for any other param are
            // removed.
            this.owner.removeStaleFilters((ArrayList)msg.obj);
            return;
        }
        if (msg.what == FilterProviderManager.MSG_REFRESH) {
            this.owner.loadConfig();
            return;
        }
        if (msg.what == FilterProviderManager.MSG_APPLY_LIST) {
            Context ctx = this.owner.context;
            // A null map makes the manager clear and refill its shared filterValues.
            this.owner.fillFilterValues(ctx, (ArrayList)msg.obj, null);
            return;
        }
        if (msg.what == FilterProviderManager.MSG_INSTALL_CHECK) {
            this.owner.startPackageCheck((String)msg.obj);
            return;
        }
    }
}
