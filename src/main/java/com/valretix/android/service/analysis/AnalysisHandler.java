package com.valretix.android.service.analysis;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches on the analysis thread; the values 0 and 1 must stay in step with MSG_REPORT and
 * MSG_FLUSH in AdAnalysis.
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
        if (msg.what == 0) {
            owner.handleEvent(msg);
        } else if (msg.what == 1) {
            owner.reportPending();
        }
    }
}
