/*
 * Runnable that calls refresh on whichever of an item's main and secondary templates exist;
 * NativeAdItem.refreshIfInstalled posts it.
 */
package com.valretix.android.ad.customized;

final class TemplateRefreshTask implements Runnable {
    private NativeAdItem item;

    TemplateRefreshTask(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        // Each template is checked separately, since either may never have been built.
        if (item.mainTemplate != null) {
            item.mainTemplate.refresh();
        }
        if (item.secondaryTemplate != null) {
            item.secondaryTemplate.refresh();
        }
    }
}
