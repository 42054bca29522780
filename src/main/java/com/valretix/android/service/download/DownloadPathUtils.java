/*
 * Static helpers that map a download URL to file paths and names, and reshape a progress
 * percentage.
 */
package com.valretix.android.service.download;

import com.valretix.android.ad.AdDataStore;
import com.valretix.android.ad.AdUtils;
import com.valretix.android.service.ServiceConfig;

import java.io.File;

public final class DownloadPathUtils {
    /**
     * Scales a progress value.
     */
    public static float scaleProgress(float progress) {
        float scaleResult = 0f;
        // The curve is piecewise, with slopes 3, 2, 1 and 0.5 over the ranges up to 10, 10–20,
        // 20–40 and above 40. Each segment starts from Maths.scale of its lower bound; for
        // example, 5 gives 15.
        if (progress <= 10) {
            scaleResult = progress * 3;
        } else if (progress > 10 && progress <= 20) {
            scaleResult = AdDataStore.Maths.scale(10F) + (progress - 10) * 2;
        } else if (progress > 20 && progress <= 40) {
            scaleResult = AdDataStore.Maths.scale(20F) + (progress - 20);
        } else {
            scaleResult = (float) (AdDataStore.Maths.scale(40F) + (progress - 40) * 0.5);
        }
        return scaleResult;
    }

    public static String resolvePath(String url) {
        // The parts are joined by plain concatenation, so no separator is inserted between the
        // directory and the file name.
        return ServiceConfig.DOWNLOAD_DIR + AdDataStore.Maths.getFileName(url);
    }

    public static boolean hasCachedFile(String url) {
        String path = AdDataStore.Maths.getCachePath(url);
        return new File(path).exists();
    }
    
    /**
     * normalize url
     */
    public static String normalizeName(String url) {
      // A null URL passes through as null.
      return url == null ? null : AdUtils.normalize(url);
    }
}
