package com.valretix.android.ad.customized;

/**
 * Refreshes whichever of the item's two templates exist. refreshIfInstalled posts it.
 */
final class NativeAdClickTask implements Runnable {
    private NativeAdItem item;

    NativeAdClickTask(NativeAdItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        if (item.mainTemplate != null) {
            item.mainTemplate.refresh();
        }
        if (item.secondaryTemplate != null) {
            item.secondaryTemplate.refresh();
        }
    }
}
