/*
 * An immutable set of display settings built in steps. The Builder collects placeholders, cache
 * flags and an optional transform through chained setters, and build() copies its current field
 * values into final fields. Later changes to the builder therefore leave options that were already
 * built as they are.
 */
package com.valretix.image.display;

import android.graphics.drawable.Drawable;

import com.valretix.bitmap.loader.transform.BitmapTransform;

/**
 * How ImageLoader.displayImage shows a picture: placeholders, caching and a transform.
 */
public class DisplayOptions {
    public final Drawable loadingImage;
    public final Drawable emptyImage;
    public final Drawable failImage;
    public final boolean resetBeforeLoading;
    public final boolean cacheInMemory;
    public final boolean cacheOnDisk;
    public final BitmapTransform processor;

    /**
     * Package-private, so outside this package instances come only from Builder.build().
     */
    DisplayOptions(Builder b) {
        loadingImage = b.loadingImage;
        emptyImage = b.emptyImage;
        failImage = b.failImage;
        resetBeforeLoading = b.resetBeforeLoading;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        processor = b.processor;
    }

    /**
     * Fields left unset stay null or false, so the default options have no placeholders, no reset,
     * no caching and no transform.
     */
    public static class Builder {
        private Drawable loadingImage;
        private Drawable emptyImage;
        private Drawable failImage;
        private boolean resetBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private BitmapTransform processor;

        public Builder setLoadingImage(Drawable d) {
            loadingImage = d;
            return this;
        }

        public Builder setEmptyImage(Drawable d) {
            emptyImage = d;
            return this;
        }

        public Builder setFailImage(Drawable d) {
            failImage = d;
            return this;
        }

        public Builder resetBeforeLoading(boolean reset) {
            resetBeforeLoading = reset;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        public Builder setProcessor(BitmapTransform transform) {
            processor = transform;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's state at that moment, so one builder
         * can produce several differing options.
         */
        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
