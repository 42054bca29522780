package com.valretix.android.ad.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Plays a GIF file. The level is the play time in 10 ms steps; the frame for it is drawn scaled
 * to the bounds.
 */
@SuppressWarnings("deprecation")
public class GifDrawable extends Drawable {
    private final Movie movie;
    private final float density;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private GifDrawable(Movie movie, float density) {
        this.movie = movie;
        this.density = density;
    }

    /** Null when the file is missing or not a readable GIF. */
    public static GifDrawable fromFile(Resources res, String filePath) {
        Movie movie = Movie.decodeFile(filePath);
        return movie != null ? new GifDrawable(movie, res.getDisplayMetrics().density) : null;
    }

    @Override
    protected boolean onLevelChange(int level) {
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((level * 10L) % duration) : 0);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (movie.width() * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (movie.height() * density);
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
