/*
 * Callback for click reports that discards the server response and keeps nothing from its
 * constructor argument.
 */
package com.valretix.android.ad.view;

import com.valretix.android.ad.report.AdClickReporter;

final class ClickReportCallback implements AdClickReporter.ClickCallback {

    ClickReportCallback(ExitAdClickListener buttonClickListener) {

    }

    @Override
    public final void onResult(String responseString) {
    }
}
