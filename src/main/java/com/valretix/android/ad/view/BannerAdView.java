/*
 * Fills the image switcher's next view with one ad product, shown either as a single stretched
 * picture (ad info type 0) or as a detailed row of icon, title, subtitle, link icon, badge and
 * label (type 1). bindProduct reads the type, stores a style config fetched from
 * AdStyleConfigProvider for that type and placement in the inherited style field, then calls the
 * matching bind method. Each bind method clears the reused switcher view, rebuilds its children
 * with fixed ids, and starts an asynchronous image load whose callback is given the product. For
 * type 0 the loaded bitmap first passes through ScaleTransform, which calls scaleBitmap to stretch
 * it to the 480 by 75 dp banner box.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.bean.Ad;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.style.AdStyleConfigProvider;
import com.valretix.android.ad.style.BannerAdDetailedStyle;
import com.valretix.android.ad.style.BaseBannerStyle;
import com.valretix.bitmap.loader.transform.BitmapTransform;
import com.valretix.lib.util.DisplayUtils;

/**
 * Banner view that shows a product either as a full image (type 0) or as a
 * detailed layout with icon, title and subtitle (type 1).
 */
public final class BannerAdView extends BaseBannerView {

	/**
	 * Fixed view ids are the anchors for the RelativeLayout rules (RIGHT_OF, LEFT_OF, BELOW)
	 * below, so each must differ from the others within one banner layout.
	 */
	static final int ID_ICON = 100;
	static final int ID_TITLE = 101;
	static final int ID_SUBTITLE = 102;
	static final int ID_BADGE = 103;
	static final int ID_LABEL = 104;
	static final int ID_ACTION_CONTAINER = 105;
	private static final int ID_LINK_ICON = 106;
	private static final int ID_DIVIDER = 107;
	static final int ID_CONTAINER = 108;
	static final int ID_FULL_IMAGE = 109;

	/**
	 * Icon size in dp; every use multiplies it by the screen density, so at density 2.0 the icon
	 * is 120 by 120 px.
	 */
	private static final int ICON_SIZE = 60;
	private static final int ICON_HEIGHT = 60;

	/**
	 * The base constructor always receives the fixed ad type 10, whatever adType value the caller
	 * passes.
	 */
	public BannerAdView(Context context, int adType, String placementId,
			FrameCallback frameCallback) {
		super(context, 10, placementId, frameCallback);
	}

	/**
	 * Same as the other constructor, with the request interval passed through to the base class
	 * unchanged.
	 */
	public BannerAdView(Context context, int adType, String placementId, long reqInterval,
			FrameCallback frameCallback) {
		super(context, 10, placementId, reqInterval, frameCallback);
	}
	
	/**
	 * The bind methods cast imageSwitcher.getNextView() to RelativeLayout, so the views built by
	 * the factory installed here must be RelativeLayouts or binding throws ClassCastException.
	 */
	@Override
	protected final void setupView(Context context) {
		DisplayUtils.getDensity(context);
		super.setNeedCarousel(true);
		imageSwitcher.setFactory(new BannerViewFactory(this));
	}

	@Override
	protected final void showFallback() {

	}

	/**
	 * Nothing is bound when the ad info is null or fails isValid(). A type other than 0 or 1
	 * leaves both style and the switcher views as they were.
	 */
	@Override
	protected final void bindProduct(Product product) {
		Ad adInfo = product.ad_info_detail;
		if (null != adInfo && adInfo.isValid()) {
			final int adType = product.ad_info_detail.type;
			switch (adType) {
			case 0:
				style = AdStyleConfigProvider.getInstance(context)
						.getConfig(adType, placementId, 2, new BaseBannerStyle());
				bindFullImage(product);
				break;
			case 1:
				style = AdStyleConfigProvider.getInstance(context)
						.getConfig(adType, placementId, 2, new BannerAdDetailedStyle());
				bindDetailedProduct(product);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Same dispatch as bindProduct but without the null and validity check, so a product whose
	 * ad_info_detail is null throws NullPointerException here.
	 */
	private void bindProductUnchecked(Product product) {
		final int adType = product.ad_info_detail.type;
		switch (adType) {
		case 0:
			style = AdStyleConfigProvider.getInstance(context)
					.getConfig(adType, placementId, 2, new BaseBannerStyle());
			bindFullImage(product);
			break;
		case 1:
			style = AdStyleConfigProvider.getInstance(context)
					.getConfig(adType, placementId, 2, new BannerAdDetailedStyle());
			bindDetailedProduct(product);
			break;
		default:
			break;
		}
	}

	/**
	 * Bind full image style product
	 * 
	 * @param product the {@link Product} with full image style ad info.
	 */
	private void bindFullImage(Product product) {
		// Reuse the switcher's next view as the layout to fill.
		final RelativeLayout layout = (RelativeLayout) imageSwitcher.getNextView();
		// Clearing first keeps views from the product previously shown in this reused switcher
		// view from stacking under the new ones.
		layout.removeAllViews();
		super.setNeedCarousel(true);

		final Context context = this.context;
		final ImageView fullImageView = new ImageView(context);
		final float scale = DisplayUtils.getDensity(context);
		fullImageView.setId(ID_FULL_IMAGE);
		final RelativeLayout container = new RelativeLayout(context);
		// The box is 480 dp wide and 50 × 1.5 = 75 dp tall, e.g. 960 by 150 px at density 2.0;
		// scaleBitmap stretches type 0 images to this same box so the picture fills the view.
		layout.addView(fullImageView, new RelativeLayout.LayoutParams(
				(int) (480 * scale), (int) (50 * 1.5f * scale)));
		// The image loads asynchronously. ScaleTransform resizes the bitmap to the banner before
		// the update callback receives it.
		ImageLoader.getInstance(context).loadImage(product.ad_info_detail.ad_pic_url,
				new ScaleTransform(product.ad_info_detail.type),
				new PicUpdateCallback(this, product));
	}

	/**
	 * Builds the same single full-size image view as bindFullImage inside the given layout, but
	 * starts no image load.
	 */
	private void addFullImageView(RelativeLayout layout) {
		layout.removeAllViews();
		super.setNeedCarousel(true);

		final Context context = this.context;
		final ImageView fullImageView = new ImageView(context);
		final float scale = DisplayUtils.getDensity(context);
		fullImageView.setId(ID_FULL_IMAGE);
		final RelativeLayout container = new RelativeLayout(context);
		layout.addView(fullImageView, new RelativeLayout.LayoutParams(
				(int) (480 * scale), (int) (50 * 1.5f * scale)));
	}

	/**
	 * Replaces the given layout's children with the detailed tree from buildLayout, the same tree
	 * bindDetailedProduct builds, without loading an image.
	 */
	private void addDetailedView(RelativeLayout layout) {
		layout.removeAllViews();
		super.setNeedCarousel(true);

		layout.addView(buildLayout(context));
	}

	/**
	 * Bind detailed style product
	 * 
	 * @param product the {@link Product} with detail style ad info.
	 */
	private void bindDetailedProduct(Product product) {

		// Reuse the switcher's next view as the layout to fill.
		final RelativeLayout layout = (RelativeLayout) imageSwitcher.getNextView();
		// Clearing first drops the views of the product previously shown in this reused switcher
		// view.
		layout.removeAllViews();
		super.setNeedCarousel(true);

		final Context context = this.context;
		final AdPlugin adPlugin = AdPlugin.getInstance();
		// Opaque grey shared by the label and the subtitle text.
		final int darkgrey = Color.argb(255, 164, 164, 164);
		final RelativeLayout container = new RelativeLayout(context);
		final float scale = DisplayUtils.getDensity(context);

		// Add icon.
		ImageView icon = new ImageView(context);
		icon.setId(ID_ICON);
		RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(
				(int) (ICON_SIZE * scale), (int) (ICON_HEIGHT * scale));
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayout.leftMargin = (int) (15 * scale);
		container.addView(icon, iconLayout);

		// Add divider.
		ImageView divider = new ImageView(context);
		divider.setId(ID_DIVIDER);
		// The divider spans the full width and is pinned to the container bottom; it gets no image
		// here.
		final RelativeLayout.LayoutParams dividerLayout =//
				new RelativeLayout.LayoutParams(//
						LayoutParams.MATCH_PARENT,//
						LayoutParams.WRAP_CONTENT//
						);
		dividerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(divider, dividerLayout);

		// Add action container holding the badge and the label.
		LinearLayout actionContainer = new LinearLayout(context);
		actionContainer.setId(ID_ACTION_CONTAINER);
		actionContainer.setGravity(Gravity.CENTER);
		actionContainer.setOrientation(LinearLayout.VERTICAL);
		// The action container has a fixed width of 100 dp, pinned to the right edge and centred
		// vertically, with the badge stacked above the label.
		RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
				(int) (100 * scale), LayoutParams.WRAP_CONTENT);
		linearLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linearLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		linearLayout.rightMargin = (int) (5 * scale);
		container.addView(actionContainer, linearLayout);

		// Add the badge view.
		StateTextView badge = new StateTextView(this.context);
		badge.setId(ID_BADGE);
		// The badge is a fixed 35 by 35 dp square inside the vertical action container.
		actionContainer.addView(badge, new LinearLayout.LayoutParams( //
				(int) (35 * scale),//
				(int) (35 * scale)//
				));

		// Add label view.
		TextView label = new TextView(this.context);
		label.setId(ID_LABEL);
		label.setTextSize(12f);
		label.setTextColor(darkgrey);
		label.setTypeface(Typeface.create("", Typeface.BOLD));
		LinearLayout.LayoutParams forLabel = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forLabel.topMargin = (int) (5 * scale);
		actionContainer.addView(label, forLabel);

		// Add link icon view.
		final ImageView questionImgView = new ImageView(this.context);
		// The link icon image is looked up by file name through AdPlugin and set as the view
		// background, so the view takes the drawable's size.
		final Drawable questionImg = adPlugin.getDrawable("valretix_link_light.png");
		questionImgView.setBackgroundDrawable(questionImg);
		questionImgView.setId(ID_LINK_ICON);
		final RelativeLayout.LayoutParams questionLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		// Placing the link icon left of the action container fixes the right-to-left order: action
		// container, link icon, then the text column.
		questionLayout.addRule(RelativeLayout.LEFT_OF, ID_ACTION_CONTAINER);
		questionLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		questionLayout.rightMargin = (int) (5 * scale);
		container.addView(questionImgView, questionLayout);

		// Add title view.
		TextView title = new TextView(context);
		title.setTextSize(16.0f);
		title.setTextColor(Color.argb(255, 103, 109, 113));
		// Title is limited to one line and cut with an ellipsis at its end when it is too long.
		title.setSingleLine();
		title.setEllipsize(TruncateAt.END);
		title.setId(ID_TITLE);
		final RelativeLayout.LayoutParams titleLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		titleLayout.leftMargin = (int) (10 * scale);
		titleLayout.topMargin = (int) (10 * scale);
		// Constraining the title between the icon and the link icon bounds its width, so long
		// titles are ellipsized instead of running under the link icon.
		titleLayout.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		titleLayout.addRule(RelativeLayout.LEFT_OF, ID_LINK_ICON);
		container.addView(title, titleLayout);

		// Add subtitle view
		TextView subtitle = new TextView(context);
		subtitle.setId(ID_SUBTITLE);
		subtitle.setTextSize(12f);
		subtitle.setTextColor(darkgrey);
		subtitle.setLines(1);
		subtitle.setEllipsize(TruncateAt.END);
		final RelativeLayout.LayoutParams subtitleLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		subtitleLayout.leftMargin = (int) (10 * scale);
		subtitleLayout.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		// The subtitle sits below the title and takes the same left and right anchors, so both
		// text lines share one column.
		subtitleLayout.addRule(RelativeLayout.BELOW, ID_TITLE);
		subtitleLayout.addRule(RelativeLayout.LEFT_OF, ID_LINK_ICON);
		container.addView(subtitle, subtitleLayout);

		// Except for ad type 4, the container is wrapped in a 480 by 75 dp RelativeLayout and
		// given ID_CONTAINER; with type 4 it is added directly and keeps no id.
		if (super.getAdType() != 4)// Ad type 4 uses the container unwrapped.
		{
			final RelativeLayout adWrapper = new RelativeLayout(this.context);
			final RelativeLayout.LayoutParams adWrapperLayout = //
					new RelativeLayout.LayoutParams(//
							(int) (480 * scale), (int) (50 * 1.5f * scale)//
							);
			container.setId(ID_CONTAINER);
			adWrapper.addView(container, adWrapperLayout);

			// Commit layout.
			layout.addView(adWrapper);
		} else {
			layout.addView(container);
		}
		
		// The style is fetched again with the same arguments bindProduct uses for type 1, so it
		// holds the detailed style when this method runs on its own.
		style = AdStyleConfigProvider.getInstance(context)
				.getConfig(product.ad_info_detail.type, placementId, 2,
				new BannerAdDetailedStyle());
		// Unlike bindFullImage, no transform is passed, so the loaded bitmap reaches
		// BannerImageCallback at its loaded size.
		ImageLoader.getInstance(context).loadImage(product.ad_info_detail.ad_pic_url,
				new BannerImageCallback(this, product));
	}

	/**
	 * Builds the same detailed view tree as bindDetailedProduct and returns its root: the 480 by
	 * 75 dp wrapper, or the bare container when getAdType() is 4.
	 */
	private RelativeLayout buildLayout(Context context) {
		final AdPlugin adPlugin = AdPlugin.getInstance();
		final int darkgrey = Color.argb(255, 164, 164, 164);
		final RelativeLayout container = new RelativeLayout(context);
		final float scale = DisplayUtils.getDensity(context);

		// Add icon.
		ImageView icon = new ImageView(context);
		icon.setId(ID_ICON);
		RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(
				(int) (ICON_SIZE * scale), (int) (ICON_HEIGHT * scale));
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayout.leftMargin = (int) (15 * scale);
		container.addView(icon, iconLayout);

		// Add divider.
		ImageView divider = new ImageView(context);
		divider.setId(ID_DIVIDER);
		final RelativeLayout.LayoutParams dividerLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT//
						);
		dividerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(divider, dividerLayout);

		// Add action container holding the badge and the label.
		LinearLayout actionContainer = new LinearLayout(context);
		actionContainer.setId(ID_ACTION_CONTAINER);
		actionContainer.setGravity(Gravity.CENTER);
		actionContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linearLayout = new RelativeLayout.LayoutParams(
				(int) (100 * scale), LayoutParams.WRAP_CONTENT);
		linearLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linearLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		linearLayout.rightMargin = (int) (5 * scale);
		container.addView(actionContainer, linearLayout);

		// Add the badge view.
		StateTextView badge = new StateTextView(this.context);
		badge.setId(ID_BADGE);
		actionContainer.addView(badge, new LinearLayout.LayoutParams( //
				(int) (35 * scale), (int) (35 * scale)));

		// Add label view.
		TextView label = new TextView(this.context);
		label.setId(ID_LABEL);
		label.setTextSize(12f);
		label.setTextColor(darkgrey);
		label.setTypeface(Typeface.create("", Typeface.BOLD));
		LinearLayout.LayoutParams forLabel = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forLabel.topMargin = (int) (5 * scale);
		actionContainer.addView(label, forLabel);

		// Add link icon view.
		final ImageView questionImgView = new ImageView(this.context);
		final Drawable questionImg = adPlugin.getDrawable("valretix_link_light.png");
		questionImgView.setBackgroundDrawable(questionImg);
		questionImgView.setId(ID_LINK_ICON);
		final RelativeLayout.LayoutParams questionLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		questionLayout.addRule(RelativeLayout.LEFT_OF, ID_ACTION_CONTAINER);
		questionLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		questionLayout.rightMargin = (int) (5 * scale);
		container.addView(questionImgView, questionLayout);

		// Add title view.
		TextView title = new TextView(context);
		title.setTextSize(16.0f);
		title.setTextColor(Color.argb(255, 103, 109, 113));
		title.setSingleLine();
		title.setEllipsize(TruncateAt.END);
		title.setId(ID_TITLE);
		final RelativeLayout.LayoutParams titleLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		titleLayout.leftMargin = (int) (10 * scale);
		titleLayout.topMargin = (int) (10 * scale);
		titleLayout.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		titleLayout.addRule(RelativeLayout.LEFT_OF, ID_LINK_ICON);
		container.addView(title, titleLayout);

		// Add subtitle view
		TextView subtitle = new TextView(context);
		subtitle.setId(ID_SUBTITLE);
		subtitle.setTextSize(12f);
		subtitle.setTextColor(darkgrey);
		subtitle.setLines(1);
		subtitle.setEllipsize(TruncateAt.END);
		final RelativeLayout.LayoutParams subtitleLayout = //
				new RelativeLayout.LayoutParams(//
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT//
						);
		subtitleLayout.leftMargin = (int) (10 * scale);
		subtitleLayout.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		subtitleLayout.addRule(RelativeLayout.BELOW, ID_TITLE);
		subtitleLayout.addRule(RelativeLayout.LEFT_OF, ID_LINK_ICON);
		container.addView(subtitle, subtitleLayout);

		if (super.getAdType() != 4)
		// Ad type 4 uses the container unwrapped.
		{
			final RelativeLayout adWrapper = new RelativeLayout(context);
			final RelativeLayout.LayoutParams adWrapperLayout = //
					new RelativeLayout.LayoutParams(//
							(int) (480 * scale), (int) (50 * 1.5f * scale)//
							);
			container.setId(ID_CONTAINER);
			adWrapper.addView(container, adWrapperLayout);

			return adWrapper;
		} else {
			return container;
		}
	}

	/**
	 * Returns null for a null input. Type 0 stretches the bitmap to the banner box, and every
	 * other type is passed to ImageUtils.fitBitmapToScreen.
	 */
	private Bitmap scaleBitmap(Bitmap bitmapToScale, int adType) {
		if (bitmapToScale == null) return null;
		Bitmap newBitmap = null;
		switch (adType) {
		case 0:
			float scale = DisplayUtils.getDensity(context);
			int targetWidth = (int) (480 * scale);
			int targetHeight = (int) (50 * 1.5f * scale);
			newBitmap = bitmapToScale;
			// The targets become zero only at a density low enough that the int cast truncates to
			// 0; the bitmap is then returned as it came.
			if (targetWidth != 0 && targetHeight != 0) {
				int width = bitmapToScale.getWidth();
				int height = bitmapToScale.getHeight();
				Matrix matrix = new Matrix();
				// Width and height are scaled independently, so the aspect ratio is not kept: a
				// 600 by 100 bitmap at density 2.0 targets 960 by 150 px, giving factors 1.6 and
				// 1.5.
				matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
				newBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, true);
				// Bitmap.createBitmap can return the source itself when no change is needed. The
				// source is recycled only when a different bitmap came back, because recycling the
				// returned bitmap would leave nothing to draw.
				if (newBitmap != bitmapToScale && !bitmapToScale.isRecycled()) {
					bitmapToScale.recycle();
				}
			}
			break;
		default:
			newBitmap = ImageUtils.fitBitmapToScreen(context, bitmapToScale);
			break;
		}
		return newBitmap;
	}

	/** Scales a loaded bitmap to fit the banner of the given ad type. */
	final class ScaleTransform implements BitmapTransform {

		/**
		 * The type is captured when the load starts, so the bitmap is scaled for the product that
		 * requested it even if another product is bound before the image arrives.
		 */
		private int adType;

		public ScaleTransform(int adType) {
			this.adType = adType;
		}

		/**
		 * Runs on the loaded bitmap before the update callback sees it; as an inner class it
		 * reaches the enclosing view's context through scaleBitmap.
		 */
		@Override
		public final Bitmap transform(Bitmap bitmap) {
			return scaleBitmap(bitmap, adType);
		}
	}

}
