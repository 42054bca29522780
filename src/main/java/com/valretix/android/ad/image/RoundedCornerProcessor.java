/*
 * Returns a new ARGB_8888 copy of a bitmap with rounded corners and leaves the input untouched.
 */
package com.valretix.android.ad.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.valretix.bitmap.loader.transform.BitmapTransform;

/**
 * Rounds the corners of a bitmap with the given radius in pixels.
 */
public class RoundedCornerProcessor implements BitmapTransform {
    private final int radius;

    public RoundedCornerProcessor(int radiusPx) {
        this.radius = radiusPx;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is painted through a clamped shader into a round rect the size of the bitmap,
        // so the pixels outside the curved corners stay transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }
}
