/*
 * Plays a GIF ad frame by frame: each run sets the drawable level to hundredths of a second since
 * startTime, wrapping at 10000 (every 100 s), redraws when the level changes, and reposts itself
 * every 10 ms.
 */
package com.valretix.android.ad.view;

/**
 * 图片动画
 * 
 */
final class AnimationTicker implements Runnable {
	
	private PreemptiveAdView adView;
	
	AnimationTicker(PreemptiveAdView view){
		this.adView = view;
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();  
    	int level = (int) ((time - adView.startTime)/10%10000);  
    	if(adView.adDrawable.setLevel(level)){  
    		adView.adImageView.postInvalidate();  
        }
		adView.handler.postDelayed(this, 10);
	}
}
