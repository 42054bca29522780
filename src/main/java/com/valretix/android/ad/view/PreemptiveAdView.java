/*
 * Shows a full-screen preemptive ad as an image inside a framed border, with a close button pinned
 * to the border's top-right corner. A product comes either from the provider cache in preload mode
 * (showWhenReady) or from a provider request (loadAd through ProductLoadListener); both paths end
 * in onProductReady, which validates it and calls loadProductAd. That step draws the scaled border
 * bitmap, starts the ad image load, resizes the close button and binds the click and key
 * listeners. PreemptiveImageCallback then lays out the image and calls show, which refuses to
 * appear once the plugin timeout has passed, schedules the auto-dismiss and records a display
 * event. init must build the views before a product arrives, because the later steps update the
 * layouts of views it creates.
 */
package com.valretix.android.ad.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretix.android.ad.AdPlugin;
import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.bean.Product;
import com.valretix.android.ad.bean.SourceProduct;
import com.valretix.android.ad.image.ImageLoader;
import com.valretix.android.ad.provider.AdProvider;
import com.valretix.android.ad.provider.ProviderManager;
import com.valretix.android.ad.style.AdStyleConfigProvider;
import com.valretix.android.ad.style.PreemtiveStyle;
import com.valretix.lib.util.DisplayUtils;

/**
 * 抢先广告视图
 */
public final class PreemptiveAdView extends NestedFrame {

	/**
	 * Close button side in pixels before scaling; updateCancelLayout multiplies it, so 40 at
	 * factor 0.8 becomes 32.
	 */
	private static final int CANCEL_BUTTON_SIZE = 40;

	private static final int BORDER_PADDING = 15;

	private static final int AD_IMAGE_WIDTH = 43;
	private static final int AD_IMAGE_HEIGHT = 43;

	private static final int CLOSE_ICON_WIDTH = 23;
	private static final int CLOSE_ICON_HEIGHT = 23;

	private static final int CORNER_RADIUS = 20;

	private static final int LABEL_HEIGHT = 20;
	private static final int FRAME_WIDTH = 35;
	private static final int FRAME_HEIGHT = 35;
	private static final int ITEM_SPACING = 10;
	private static final String LOG_TAG = "PreemptiveAdView";

	/**
	 * 边框与图片之间的边距
	 */
	public static int leftMargin;
	/**
	 * These margins are static, so all instances share them. Each init overwrites them by
	 * orientation, and PreemptiveImageCallback reads whatever the latest init wrote.
	 */
	public static int topMargin;
	public static int rightMargin;
	public static int bottomMargin;

	/**
	 * 拉出的框
	 */
	private ImageView borderView;
	/**
	 * 取消按钮
	 */
	private StateTextView cancelButton;
	
	/**
	 * 子布局
	 */
	RelativeLayout imageContainer;

	private Product product;

	/**
	 * Creation time on the elapsedRealtime clock; show measures the load delay from here against
	 * the plugin timeout.
	 */
	private long createdAt = 0;

	/**
	 * One ticker per view, so hide can remove exactly the runnable that PreemptiveImageCallback
	 * posts.
	 */
	Runnable animationTicker = new AnimationTicker(this);

	/**
	 * 展现的图片
	 */
	ImageView adImageView;
	Drawable adDrawable;
	/**
	 * Wall-clock time when the GIF drawable was set; AnimationTicker derives the animation level
	 * from it.
	 */
	long startTime;
	String adSpaceId;
	/**
	 * Set from the orientation argument and passed as the source type to the provider cache,
	 * analytics and click reports.
	 */
	int sourceType;
	/**
	 * View id of the border, used as the anchor for the close button's ALIGN_RIGHT and ALIGN_TOP
	 * rules.
	 */
	private static final int BORDER_ID = 0x65;
	/**
	 * When true, showWhenReady takes the product from the provider cache instead of the base-class
	 * flow, and loadAd passes the flag on to the provider.
	 */
	private boolean preloadMode;

	public PreemptiveAdView(Activity activity, int orientation, String adSpaceId, boolean preloadMode) {
		super(activity, orientation);
		this.adSpaceId = adSpaceId;
		this.sourceType = orientation;
		createdAt = SystemClock.elapsedRealtime();
		this.preloadMode = preloadMode;
	}

	@Override
	public final void showWhenReady() {
		if (preloadMode) {
			// Cached product for type 1 with this source type and ad space; a missing or
			// filtered-out product reports onAdFailed instead of showing anything.
			Product product = ProviderManager.getCachedProduct(1, sourceType, adSpaceId);
			AdPlugin.getInstance().getApplicationContext();
			if (product == null
					|| (ImageUtils.getScreenType(activity) != product.ad_info_detail.screen_type && product.ad_info_detail.screen_type != 2)) {
				// 产品的 screen_type 与当前类型不符，且不是通用类型(2)时，过滤掉这款产品
				product = null;
			}
			this.product = product;
			if (this.product != null) {
				// 执行广告的展现
				onProductReady(product);
			} else {
				if (listener != null) {
					listener.onAdFailed();
				}
			}
			// Returns so the base-class path is skipped in preload mode.
			return;
		}
		super.showWhenReady();
	}

	private Product filterProduct(Product product) {
		if (product == null)
			return null;
		if (ImageUtils.getScreenType(activity) != product.ad_info_detail.screen_type && product.ad_info_detail.screen_type != 2) {
			// 产品的 screen_type 与当前类型不符，且不是通用类型(2)时，过滤掉这款产品
			return null;
		}
		return product;
	}

	@Override
	protected final void loadAd(int subType) {
		// 广告的样式配置
		styleConfig = AdStyleConfigProvider.getInstance(activity).getConfig(subType, adSpaceId, 1,
				new PreemtiveStyle());
		// The value 1 here matches the one given to getConfig, getCachedProduct and
		// SourceProduct.create in this class. Change them together.
		AdProvider provider = ProviderManager.createProvider(1, subType, adSpaceId);
		provider.setPreloadMode(preloadMode);
		// ProductLoadListener forwards a loaded product to onProductReady and failures to
		// listener.onAdFailed.
		provider.requestProduct(new ProductLoadListener(this));
	}

	@Override
	public final void init() {
		// 展示广告的容器
		imageContainer = new RelativeLayout(activity);
		// The container starts wrap-content and centered; PreemptiveImageCallback later resizes it
		// to the scaled screen size.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(imageContainer, containerParams);
		// 获得这个边框的所有位置大小
		if (DisplayUtils.getOrientation(activity) == 1) {
			// 竖屏
			leftMargin = 38;
			topMargin = 58;
			rightMargin = 38;
			bottomMargin = 58;
		} else {
			// Unscaled landscape margins. PreemptiveImageCallback multiplies them by its ratio, so 50 at
			// 0.8 becomes 40.
			leftMargin = 50;
			topMargin = 35;
			rightMargin = 50;
			bottomMargin = 35;
		}
		// 展现的图片
		adImageView = new ImageView(activity);
		adImageView.requestFocus();
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageContainer.addView(adImageView, imageParams);
		// 边框
		borderView = new ImageView(activity);
		// The id must be set before the close button's layout rules reference BORDER_ID.
		borderView.setId(BORDER_ID);
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		borderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added to content after imageContainer, so the border draws over the ad image. The cancel
		// button, added last, draws over both.
		content.addView(borderView, borderParams);

		// 取消的按钮
		cancelButton = new StateTextView(activity);
		cancelButton.requestFocus();
		cancelButton.setBackgrounds(adPlugin.getDrawable("valretix_btn_cancel_normal.png"), adPlugin.getDrawable("valretix_btn_cancel_down.png"));
		// Initial unscaled size; updateCancelLayout replaces these params once the product's
		// screen ratio is known.
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(CANCEL_BUTTON_SIZE, CANCEL_BUTTON_SIZE);
		cancelParams.addRule(RelativeLayout.ALIGN_RIGHT, BORDER_ID);
		cancelParams.addRule(RelativeLayout.ALIGN_TOP, BORDER_ID);
		content.addView(cancelButton, cancelParams);
	}

	/**
	 * 请求数据成功的回调
	 */
	final void onProductReady(Product product) {
		// Rejects a null product, a missing ad_info_detail or one that fails isValid, reporting
		// onAdFailed and showing nothing.
		if (product == null || product.ad_info_detail == null || !product.ad_info_detail.isValid()) {
			// 加载失败
			if (listener != null) {
				listener.onAdFailed();
			}
			return;
		}
		// 广告请求成功
		if (listener != null) {
			listener.onAdReady();
		}
		// onAdReady fires before the image loads. The view appears only when PreemptiveImageCallback
		// calls show.
		loadProductAd(product);
	}

	private void loadProductAd(Product product) {
		if (product != null && product.ad_info_detail != null) {
			// 更新本地产品
			this.product = product;
			// 显示边框并加载广告图片
			Product pd = this.product;
			if (pd != null) {
				// Sets the border bitmap and starts the asynchronous ad image load, whose callback
				// eventually calls show.
				showAdFrame(pd);
			}
			// 更新关闭按钮的布局
			updateCancelLayout(product);

			// 绑定给图片上点击事件
			ImageClickListener imageClickListener = new ImageClickListener(this, product);
			// Listeners are bound per product so that the analytics and click reports carry this
			// product.
			adImageView.setOnClickListener(imageClickListener);
			// 绑定给关闭上的
			CancelClickListener close = new CancelClickListener(this, product);
			cancelButton.setOnClickListener(close);
			// 按键监听，不消费按键事件
			IgnoreKeyListener keyListener = new IgnoreKeyListener(this);
			container.setOnKeyListener(keyListener);
		}
	}

	private void updateCancelLayout(Product product) {
		// Uses the same scale factor as the ad image so the close button stays proportional; it
		// remains pinned to the border's top-right corner.
		float ratio = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int) (CANCEL_BUTTON_SIZE * ratio), (int) (CANCEL_BUTTON_SIZE * ratio));
		cancelParams.addRule(RelativeLayout.ALIGN_RIGHT, BORDER_ID);
		cancelParams.addRule(RelativeLayout.ALIGN_TOP, BORDER_ID);
		content.updateViewLayout(cancelButton, cancelParams);

	}

	/**
	 * 加载广告的图片
	 */
	private void loadAdPicture(Product product) {
		if (product != null) {
			// The request size is the screen scaled by the factor, e.g. 1920x1080 at 0.5 asks for
			// 960x540.
			float ratio = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
			ImageLoader.ImageSize size = new ImageLoader.ImageSize();
			final int[] screenSize = ImageUtils.screenSize();
			size.width = (int) (screenSize[0] * ratio);
			size.height = (int) (screenSize[1] * ratio);
			ImageLoader.getInstance(activity).loadImage(product.ad_info_detail.ad_pic_url, size, new PreemptiveImageCallback(this, ratio));
		}

	}

	/**
	 * 从资源文件中创建一个可以拉出的框
	 */
	private void showAdFrame(Product product) {
		if (product != null) {
			String imageName;
			// The border image follows the current orientation, as the margins chosen in init do.
			if (DisplayUtils.getOrientation(activity) == 1) {
				// 竖屏
				imageName = "valretix_border_portrait.png";
			} else {
				imageName = "valretix_border_landscape.png";
			}
			// The raw screen_ratio is passed here; loadScaledBitmap uses it directly for the cache
			// size and converts it with ImageUtils.scaleFactor for the scaling matrix.
			float ratio = product.ad_info_detail.screen_ratio;
			Bitmap bitmap = null;
			bitmap = loadScaledBitmap(ratio, imageName);
			// When no bitmap can be made, the border keeps whatever image it already had.
			if (bitmap != null) {
				borderView.setImageBitmap(bitmap);
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			content.updateViewLayout(borderView, layoutParams);
			if (product != null) {
				// The ad image is requested at the scaled screen size, and the same factor goes to
				// the callback for the margins and the container size.
				float aRatio = ImageUtils.scaleFactor(product.ad_info_detail.screen_ratio);
				ImageLoader.ImageSize size = new ImageLoader.ImageSize();
				final int[] sreenSize = ImageUtils.screenSize();
				size.width = (int) (sreenSize[0] * aRatio);
				size.height = (int) (sreenSize[1] * aRatio);
				ImageLoader.getInstance(activity).loadImage(product.ad_info_detail.ad_pic_url, size, new PreemptiveImageCallback(this, aRatio));
			}
		}
	}

	/**
	 * 生成一个圆角的矩形背景
	 */
	private static Drawable createRoundedBackground() {
		// Three identical white stops give a solid white fill; only the corner radius shapes it.
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF });
		background.setCornerRadius(CORNER_RADIUS);
		return background;
	}

	/** 从资源中获得图片的逻辑 */
	private Drawable loadDrawable(String name) {
		return adPlugin.getDrawable(name);
	}

	// ---------------------------- 显示和隐藏 ------------------------------//

	@Override
	protected final void show() {
		// Nothing is shown when the base-class loaded flag is set.
		if (loaded) {
			Log.w(LOG_TAG, "canceled");
			return;
		}
		if (product != null) {
			long now = SystemClock.elapsedRealtime();
			long speed = now - createdAt;

			// Shows only within the plugin timeout of creation: created at 1000 ms and ready at
			// 4500 ms gives 3500, which exceeds a 3000 ms timeout, so the ad stays hidden.
			if (speed > AdPlugin.getInstance().getTimeout()) {
				Log.w(LOG_TAG, "time out,speed " + speed + " millisecond,over the timeout setting of " + AdPlugin.getInstance().getTimeout());
				return;
			}

			Product product = this.product;
			// show_time is in seconds, so 5 schedules hide after 5000 ms; zero or less means no
			// auto-dismiss.
			if (product.ad_info_detail.show_time > 0) {
				handler.postDelayed(new DismissTask(this), product.ad_info_detail.show_time*1000);
			}
			super.show();
			// 展现分析请求
			SourceProduct sourceProduct = SourceProduct.create(product, adSpaceId, 1, sourceType);
			// Analysis event 2 is recorded only after the base show has run.
			AdPlugin.getInstance().adAnalysis(2, sourceProduct);
		}
	}

	@Override
	public final void hide() {
		super.hide();
		// Stops the GIF refresh loop; without this, AnimationTicker would keep reposting itself
		// every 10 ms.
		handler.removeCallbacks(animationTicker);
	}
	
	private Bitmap loadScaledBitmap(float ratio, String imageName) {
		Bitmap bitmap;
		// Cache entries are keyed by the ratio-scaled screen size plus the image name, so a
		// different ratio or screen misses the cache.
		final int[] screenSize = DisplayUtils.getScreenSize(activity);
		int screenWidth = (int) (screenSize[0] * ratio);
		int screenHeight = (int) (screenSize[1] * ratio);
		bitmap = ImageLoader.getInstance(activity).getCachedBitmap(screenWidth, screenHeight, imageName);
		if (bitmap == null) {
			// 当没有拉升后的缓存时，加载原始缓存
			Drawable drawable = loadDrawable(imageName);
			Bitmap src = null;
			if (drawable != null) {
				// Opaque drawables can use the smaller RGB_565 format; anything with transparency
				// needs ARGB_8888 to keep alpha.
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565;
				src = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
				Canvas canvas = new Canvas(src);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(canvas);
			}
			// The cache size computed above is handed on, so scaleBitmap stores the result under
			// the same key that was looked up.
			final int[] size = {screenWidth, screenHeight};
			bitmap = scaleBitmap(src, ratio, imageName, size);
		}
		return bitmap;
	}

	private Bitmap scaleBitmap(Bitmap src, float ratio, String imageName, final int[] screenSize) {
		Bitmap bitmap;
		// 按比例缩放原图
		if (src == null) {
			// A missing source yields null, and nothing is cached.
			bitmap = null;
		} else {
			float scaleFactor = ImageUtils.scaleFactor(ratio);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleFactor, scaleFactor);
			// Scales the whole source uniformly, e.g. 1000x600 at factor 0.8 becomes 800x480.
			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
			src.recycle();
			// 缓存缩放后的图片
			ImageLoader.getInstance(activity).cacheBitmap(screenSize[0], screenSize[1], bitmap, imageName);
		}
		return bitmap;
	}
}
