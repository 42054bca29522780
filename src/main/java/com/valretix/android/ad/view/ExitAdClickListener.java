/*
 * Handles a tap on the exit ad image: closes the dialog, records click event 4 and sends a click
 * report.
 */
package com.valretix.android.ad.view;

import android.view.View;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.report.AdClickReporter;

/**
 * Description: 退出的图片广告，点击时间监听
 */
final class ExitAdClickListener implements View.OnClickListener {

    private ExitAdDialog dialog;

    ExitAdClickListener(ExitAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Disabling the view stops a second tap from reporting the click twice; dismissing also
        // runs the dialog's dismiss listener, which clears the image.
        v.setEnabled(false);
        dialog.dismiss();
        //广告点击事件
        AdPlugin.getInstance().adAnalysis(4, SourceProduct.create(dialog.product, dialog.sourceId, 1, dialog.adType));
        //广告点击上报
        AdClickReporter.getInstance().report(SourceProduct.create(
                this.dialog.product, this.dialog.sourceId, 1, this.dialog.adType), new ClickReportCallback(this));
    }

}
