/*
 * Shows a full-screen window with no title bar over the wallpaper and closes it almost at once. A
 * Handler posts finish() to run 1 ms after onCreate.
 */
package com.brinovel.JoJoPostman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class CoverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);    

	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN  );   //全屏

		super.onCreate(savedInstanceState);
		Handler handler = new Handler();
		Runnable r=new Runnable(){

			@Override
			public void run() {
				finish();
			}
			
		};
		// postDelayed queues finish on this thread's Looper, so it runs after onCreate returns
		// rather than inside it.
		handler.postDelayed(r,  1L);
	}

}
