package com.valretix.android.service.analysis;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches AdAnalysis's MSG_REPORT and MSG_FLUSH on the analysis thread.
 */
final class AnalysisHandler extends Handler {
    private AdAnalysis owner;

    AnalysisHandler(AdAnalysis owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    // 0: report a queued event, 1: replay stored events
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == AdAnalysis.MSG_REPORT) {
            owner.handleEvent(msg);
        } else if (msg.what == AdAnalysis.MSG_FLUSH) {
            owner.reportPending();
        }
    }
}
