/*
 * Loads ad pictures in three stages on a pool of three worker threads. fetch makes sure the file
 * is in the disk cache, decode reads it sampled toward a wanted size, and an optional transform
 * runs on the result. The bitmap then goes into a memory cache and is posted back on the main
 * thread. Every public load goes through submit, which differs only in its key, its size and
 * whether it caches, and in how the Delivery hands the result to the caller or to an ImageView.
 */
package com.valretix.android.ad.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.valretix.android.ad.ImageUtils;
import com.valretix.bitmap.loader.transform.BitmapTransform;
import com.valretix.image.display.DisplayOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad pictures: fetched once into the disk cache (ImageUtils.cachePath), decoded at the
 * wanted size on a worker thread, kept in a memory cache, and handed over on the main thread.
 * A failed load hands over a null bitmap.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The memory cache holds at most one eighth of the heap, measured in bytes through sizeOf.
     * Math.min keeps the int cast in range on very large heaps.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static class ImageSize {
        public int width;
        public int height;
    }

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

    /** path is the file the bitmap was decoded from. */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap, String path);
    }

    /**
     * The context is not used. One loader with its one thread pool serves the whole process.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(String url, ImageLoadCallback cb) {
        loadImage(url, null, null, cb);
    }

    public void loadImage(String url, BitmapTransform transform, ImageLoadCallback cb) {
        loadImage(url, transform, null, cb);
    }

    public void loadImage(String url, ImageSize size, ImageLoadCallback cb) {
        loadImage(url, null, size, cb);
    }

    public void loadImage(final String url, final BitmapTransform transform, final ImageSize size,
            final ImageLoadCallback cb) {
        submit(url, transform, size, true, new Delivery() {
            @Override
            public void deliver(Bitmap bitmap, String path) {
                // The caller gets back the url it asked for, not the cached file path.
                cb.onImageLoaded(bitmap, url);
            }
        });
    }

    public void loadImage(String url, ImageSize size, final BitmapCallback cb) {
        submit(url, null, size, true, new Delivery() {
            @Override
            public void deliver(Bitmap bitmap, String path) {
                cb.onBitmapLoaded(bitmap, path);
            }
        });
    }

    public void display(String url, ImageView view) {
        displayImage(url, view, new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }

    public void displayImage(final String url, final ImageView view, final DisplayOptions options) {
        // The tag records the latest url requested for this view. deliver drops any result for an
        // older url, so a reused view never shows a stale picture.
        view.setTag(url);
        // A null or empty url shows the empty image and starts no load.
        if (url == null || url.length() == 0) {
            view.setImageDrawable(options.emptyImage);
            return;
        }
        if (options.resetBeforeLoading || options.loadingImage != null) {
            view.setImageDrawable(options.loadingImage);
        }
        // No size is passed, so the file is decoded at full size and cached under the key suffix
        // _0x0.
        submit(url, options.processor, null, options.cacheInMemory, new Delivery() {
            @Override
            public void deliver(Bitmap bitmap, String path) {
                if (!url.equals(view.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(options.failImage);
                }
            }
        });
    }

    /**
     * Entries are keyed by source key plus size. The same url decoded at 100x100 and at full size
     * (0x0) takes two separate entries.
     */
    public Bitmap getCachedBitmap(int width, int height, String key) {
        return memory.get(key + "_" + width + "x" + height);
    }

    public void cacheBitmap(int width, int height, Bitmap bitmap, String key) {
        if (bitmap != null) {
            memory.put(key + "_" + width + "x" + height, bitmap);
        }
    }

    private interface Delivery {
        void deliver(Bitmap bitmap, String path);
    }

    private void submit(final String url, final BitmapTransform transform, final ImageSize size,
            final boolean cacheInMemory, final Delivery delivery) {
        final int w = size != null ? size.width : 0;
        final int h = size != null ? size.height : 0;
        // The transform's class name is part of the key, so a transformed and an untransformed
        // bitmap of the same url are cached apart.
        final String key = (transform != null ? transform.getClass().getName() + ":" : "") + url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String path = null;
                try {
                    // The file is fetched before the memory cache is checked. This also supplies
                    // the path handed to BitmapCallback.
                    path = fetch(url);
                    bitmap = getCachedBitmap(w, h, key);
                    if (bitmap == null) {
                        bitmap = decode(path, w, h);
                        if (bitmap != null && transform != null) {
                            bitmap = transform.transform(bitmap);
                        }
                        // A null decode result is not stored, because cacheBitmap ignores null.
                        if (cacheInMemory) {
                            cacheBitmap(w, h, bitmap, key);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final String file = path;
                // Delivery is always posted to the main looper, so callbacks may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver(result, file);
                    }
                });
            }
        });
    }

    /** The cached file of the url, downloaded first when missing. */
    private static String fetch(String url) throws IOException {
        String path = ImageUtils.cachePath(url);
        File file = new File(path);
        // A file already at the cache path is returned without any request.
        if (file.isFile()) {
            return path;
        }
        file.getParentFile().mkdirs();
        // The download goes into a temporary file in the same directory and is then renamed. The
        // cache path therefore only ever holds a finished file, and an interrupted download leaves
        // nothing there.
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any response other than 200 fails the load with an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot store " + path);
            }
        } finally {
            conn.disconnect();
            // After a successful rename the temporary file no longer exists, so this delete only
            // clears up after a failure.
            tmp.delete();
        }
        return path;
    }

    /** Decodes the file, sampled down to no less than the wanted size when one is given. */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            // The sample doubles while the halved image still covers the wanted size on both axes.
            // A 1000x800 file wanted at 200x200 stops at 4 and decodes at 250x200.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds, so the second call decodes the pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
