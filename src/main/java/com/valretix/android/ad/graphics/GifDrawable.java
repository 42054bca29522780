/*
 * Draws an animated GIF through the platform Movie decoder, taking the frame from the drawable's
 * level, so the caller drives playback by calling setLevel. fromFile decides which of two modes an
 * instance runs in: Movie playback, or a still Bitmap when Movie cannot decode the file. Drawing
 * and intrinsic sizing branch on which of the two is set. Alpha and colour filter both go through
 * the one shared Paint.
 */
package com.valretix.android.ad.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Plays a GIF file. The level is the play time in 10 ms steps; the frame for it is drawn scaled
 * to the bounds. Where the platform cannot play the file, its first frame is shown still.
 */
@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable {
    private final Movie movie;
    private final Bitmap still;
    private final float density;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private GifDrawable(Movie movie, Bitmap still, float density) {
        this.movie = movie;
        this.still = still;
        this.density = density;
    }

    /** Null when the file is missing or not a readable GIF. */
    public static GifDrawable fromFile(Resources res, String filePath) {
        Movie movie = Movie.decodeFile(filePath);
        // The still bitmap is decoded only as a fallback, so exactly one of movie and still is
        // non-null in any instance that fromFile returns.
        Bitmap still = movie == null ? BitmapFactory.decodeFile(filePath) : null;
        if (movie == null && still == null) {
            return null;
        }
        return new GifDrawable(movie, still, res.getDisplayMetrics().density);
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (movie == null) {
            return false;
        }
        int duration = movie.duration();
        // The level maps to milliseconds and wraps at the movie's length: level 250 gives 2500 ms,
        // which in a 1000 ms GIF plays time 500. A zero duration stays on the first frame.
        movie.setTime(duration > 0 ? (int) ((level * 10L) % duration) : 0);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (movie == null) {
            canvas.drawBitmap(still, null, bounds, paint);
            return;
        }
        if (movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Each axis is scaled on its own, so the frame stretches to fill the bounds without
        // keeping its aspect ratio.
        canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // Source pixels times display density: a GIF 100 pixels wide reports 200 at density 2.
        return (int) ((movie != null ? movie.width() : still.getWidth()) * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) ((movie != null ? movie.height() : still.getHeight()) * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
