/*
 * Main Cocos2d-x game activity. It keeps the screen on and passes itself as the context to the
 * static helper classes. It forwards resume and pause to UMGameAgent and to the user-center button
 * animation, and destroying it ends the process.
 */
package com.brinovel.JoJoPostman;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.brinovel.libtinman.TinApplication;
import com.brinovel.libtinman.TinIAP;
import com.brinovel.libtinman.Util.DeviceUuidFactory;
import com.zenririo.common.ZenriRio;
import com.zenririo.common.TinmanUsercenterButton;
import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JoJoPostman extends Cocos2dxActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        
		// TinApplication and TinIAP create their Handlers inside setContext, bound to this thread.
		// These calls must run here, before any ad request or purchase.
		TinApplication.setContext(this);
		TinIAP.setContext(this);
		DeviceUuidFactory.setContext(this);
		ZenriRio.SetContext(this);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   Log.d("test", "JoJoPostman--------onConfigurationChanged");
	}


	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		TinmanUsercenterButton.startAnimation(400);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		TinmanUsercenterButton.hidenAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.exit(0) kills the whole process, so static state such as the stored contexts and
		// handlers never outlives this activity.
		System.exit(0);   
	}
	
}
