package com.valretix.bitmap.loader.transform;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is handed on.
 */
public interface BitmapTransform {
    Bitmap transform(Bitmap bitmap);
}
