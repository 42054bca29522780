package com.valretix.android.ad;

import java.util.TimerTask;

/**
 * Runs once after start-up: fetches the package list the server wants reported and collects the
 * installed ones (PackageCollector).
 */
final class ConfigUpdateTask extends TimerTask {
    ConfigUpdateTask(AdPlugin plugin) {
    }

    @Override
    public void run() {
        PackageCollector.getInstance().collectPackages();
    }
}
