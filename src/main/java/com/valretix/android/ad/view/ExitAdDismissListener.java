/*
 * Clears the exit dialog's image when the dialog is dismissed, so the image view no longer holds
 * the bitmap.
 */
package com.valretix.android.ad.view;

import android.content.DialogInterface;

final class ExitAdDismissListener implements DialogInterface.OnDismissListener {

    private ExitAdDialog dialog;

    ExitAdDismissListener(ExitAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (null != this.dialog.imageView) {
            this.dialog.imageView.setImageBitmap(null);
        }
    }
}
