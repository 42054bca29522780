/*
 * Base class for native ad views. The constructor reads the display density, stores a
 * density-scaled height, adds a full-width, wrap-content LinearLayout as the only child, then
 * calls the subclass's bindViews to fill it. Subclasses supply refresh for later redraws.
 */
package com.valretix.android.ad.customized;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valretix.lib.util.DisplayUtils;

public abstract class BaseNativeTemplate extends RelativeLayout {
    protected float density;
    protected ViewGroup parent = null;
    protected Context context;
    protected LinearLayout contentLayout;
    protected int scaledSize;

    /**
     * scaledSize is height converted with the display density; height 50 at density 2.0 gives 100.
     */
    public BaseNativeTemplate(Context context, int width, int height) {
        super(context);
        this.density = DisplayUtils.getDensity(context);
        this.scaledSize = (int) (height * this.density);
        this.context = context;
        // Runs last so density, scaledSize and context are set before bindViews uses them;
        // bindViews still runs inside this constructor, before any subclass field initializers.
        setupLayout(context);
    }

    private void setupLayout(Context activity) {
        contentLayout = new LinearLayout(activity);
        LayoutParams parames =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(contentLayout, parames);
        bindViews(activity);
    }

    public abstract void refresh();

    protected abstract void bindViews(Context context);
}
