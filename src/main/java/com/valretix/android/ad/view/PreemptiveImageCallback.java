/*
 * Finishes showing the ad once its image has loaded: it picks an animated or a static drawable,
 * sizes the image and its container from the scale ratio, then asks the view to show. For GIFs it
 * records the start time and starts the AnimationTicker loop, which hide later stops. A null or
 * recycled bitmap ends the flow, so the ad is never shown.
 */
package com.valretix.android.ad.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.valretix.android.ad.ImageUtils;
import com.valretix.android.ad.graphics.GifDrawable;
import com.valretix.android.ad.image.ImageLoader;

final class PreemptiveImageCallback implements ImageLoader.BitmapCallback {

	private PreemptiveAdView adView;
	/**
	 * Scale factor the caller already passed through ImageUtils.scaleFactor; it is applied to the
	 * margins and the container size.
	 */
	private final float ratio;
	
	PreemptiveImageCallback(PreemptiveAdView adView, float ratio){
		this.adView = adView;
		this.ratio = ratio;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		String imageType = ImageUtils.detectFileType(path);
		if (imageType.equals("gif")) {
			long time = System.currentTimeMillis();

			adView.startTime = time;
			adView.adDrawable = GifDrawable.fromFile(adView.activity.getResources(), path);
			// 使用handler循环刷新动画
			adView.handler.post(adView.animationTicker);
			adView.adImageView.setBackgroundDrawable(adView.adDrawable);
		} else {
			adView.adDrawable = new BitmapDrawable(adView.activity.getResources(), bitmap);
			adView.adImageView.setImageDrawable(adView.adDrawable);
		}
		final int[] sreenSize = ImageUtils.screenSize();
		// 设置图片的边距，按比例缩放
		RelativeLayout.LayoutParams imgeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imgeParams.leftMargin = (int) (PreemptiveAdView.leftMargin * ratio);
		imgeParams.topMargin = (int) (PreemptiveAdView.topMargin * ratio);
		imgeParams.rightMargin = (int) (PreemptiveAdView.rightMargin * ratio);
		imgeParams.bottomMargin = (int) (PreemptiveAdView.bottomMargin * ratio);
		adView.imageContainer.updateViewLayout(adView.adImageView, imgeParams);
		// 更新imageContainer的大小
		int width = (int) (sreenSize[0] * ratio);
		int height = (int) (sreenSize[1] * ratio);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.content.updateViewLayout(adView.imageContainer, containerParams);
		adView.show();
	}

}
