package com.valretix.android.ad;

import android.app.Activity;

import com.valretix.lib.plugin.PluginResultListener;

/**
 * To start promo task
 *
 */
final class PromotionActivationTask implements Runnable{
    private final Activity activity;
    private final int adSlot;
    private final String promotionId;
    private final PluginResultListener resultHandler;
    private final AdPlugin plugin;

    PromotionActivationTask(AdPlugin plugin,
                            Activity _activity, int _adSlot, String _promotionId, PluginResultListener _resultHandler) {
    	this.plugin = plugin;
        this.activity = _activity;
        this.adSlot = _adSlot;
        this.promotionId = _promotionId;
        this.resultHandler = _resultHandler;
    }

    /**
     * Runs the activation on whichever thread executes this task, with a PluginResultAdapter
     * wrapping resultHandler. plugin must be non-null for plugin.new to work.
     */
    @Override
    public final void run() {
    	plugin.activatePromotionAd(activity, adSlot, promotionId, plugin.new PluginResultAdapter(resultHandler));
    }

}
