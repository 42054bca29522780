/*
 * Manages one floating user-center button shared through the static s_button. add builds it on the
 * current activity, or re-shows it when it already exists, and then starts a slide-in animation.
 * refreshNewFlag asks the server about check-in and toggles the button's flag image. The
 * forCocos2d wrappers post add and hiden to ZenriRio's UI handler, so both the view work and the
 * animation steps run on that handler's thread. ZenriRio.SetContext must have run first, because
 * every method reads mContext or the handler.
 */
package com.zenririo.common;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.example.tinmanpublic.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenririo.userCenter.userCenter;
import com.zenririo.userCenter.userCenterUrl;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TinmanUsercenterButton {

	/**
	 * Null until the first add; the methods that touch it check for null first, so calls made
	 * before add do nothing.
	 */
	protected static AnimationImageView s_button;
	protected static void refreshNewFlag()
	{
		Log.d("test", "TinmanUsercenterButton--------refreshNewFlag");
		// When logged out no request is sent, and the flag keeps the value add gave it (shown).
		if(userCenter.getLoginState())
		{
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ZenriRio.mContext, userCenterUrl.get_check_in_info(), new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject=new JSONObject(responseString);
						// A missing status or data key throws JSONException, which is caught, and
						// the flag then stays as it was.
						if(jsonObject.getInt("status")==200&&jsonObject.has("data"))
						{
							JSONObject dataJsonObject=jsonObject.getJSONObject("data");
							dataJsonObject.getInt("continue_days");
							boolean canCheckIn = false;
							// The flag image is shown exactly when the server allows a check-in
							// today.
							if(dataJsonObject.getBoolean("allow_check_in"))
							{
								canCheckIn = true;
							}	
							if(canCheckIn)
							{
								ChangeNewState(true);
							}
							else
							{
								ChangeNewState(false);	
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A failed request leaves the flag unchanged.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					
				}
			});
		}
	}
	public static void addforCocos2d()
	{
		Handler hd = ZenriRio.getUIHandler();
		// The handler is null until ZenriRio.SetContext runs; in that case the call is silently
		// dropped.
		if(hd != null)
		{
			hd.post(new Runnable(){
				@Override
				public void run() {
					TinmanUsercenterButton.add();		
				}});				
		}			
	}
	/**
	 * Rebuilds the layout params with a negative top margin, so a larger argument pulls the button
	 * further above the top edge. Example: 100 hides most of the 136-high box, and 25 leaves it
	 * nearly in view.
	 */
	protected static void setLayoutParamsTop(int top)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Common.getPx(131), Common.getPx(136));
		// The same Common.getPx conversion is applied to both the size and the offset.
		params.topMargin = -Common.getPx(top);
		params.leftMargin = 0;	
		params.gravity = Gravity.TOP| Gravity.LEFT;
		s_button.setLayoutParams(params);
		Log.d("test", "startAnimation-setLayoutParamsTop---"+top);
	}
	
	/**
	 * Only the first step of the chain is kept here; the later steps are separate runnables posted
	 * from inside it.
	 */
	protected static Runnable s_animation = null;
	
	public static void hidenAnimation()
	{
		if(s_animation != null)
		{
			Log.d("test", "startAnimation---hidenAnimation");
			// This removes s_animation only while it is still waiting to run. Once it has run, the
			// remaining steps are already queued and continue.
			ZenriRio.getUIHandler().removeCallbacks(s_animation);
		}
	}
	
	/**
	 * Places the button at offset 100 at once, then after time ms begins a chain of offsets 80,
	 * 70, 80, 60, 60, 40, 45, 40, 35, 25. The steps are spaced 500 ms apart, except one 700 ms gap
	 * before the second 40, so the chain ends 5200 ms after it starts. Example: with time 200 the
	 * button settles at 25 about 5400 ms after the call.
	 */
	public static void startAnimation(int time)
	{
		Log.d("test", "startAnimation---");
		if(s_button != null)
		{			
			// Applied before the delay, so the button starts out mostly hidden while it waits.
			setLayoutParamsTop(100);
			s_animation = new Runnable(){

				@Override
				public void run() {	
					Log.d("test", "final top:"+Common.getPx(25));
					ZenriRio.getUIHandler().postDelayed(new Runnable(){
						@Override
						public void run() {
							setLayoutParamsTop(80);
							
							ZenriRio.getUIHandler().postDelayed(new Runnable(){
								@Override
								public void run() {
									setLayoutParamsTop(70);
									
									ZenriRio.getUIHandler().postDelayed(new Runnable(){
										@Override
										public void run() {
											setLayoutParamsTop(80);
											
											ZenriRio.getUIHandler().postDelayed(new Runnable(){
												@Override
												public void run() {
													setLayoutParamsTop(60);
													
													ZenriRio.getUIHandler().postDelayed(new Runnable(){
														@Override
														public void run() {
															setLayoutParamsTop(60);
															
															ZenriRio.getUIHandler().postDelayed(new Runnable(){
																@Override
																public void run() {
																	setLayoutParamsTop(40);
																	
																	ZenriRio.getUIHandler().postDelayed(new Runnable(){
																		@Override
																		public void run() {
																			setLayoutParamsTop(45);
																			
																			ZenriRio.getUIHandler().postDelayed(new Runnable(){
																				@Override
																				public void run() {
																					setLayoutParamsTop(40);
																					
																					ZenriRio.getUIHandler().postDelayed(new Runnable(){
																						@Override
																						public void run() {
																							setLayoutParamsTop(35);
																							
																							ZenriRio.getUIHandler().postDelayed(new Runnable(){
																								@Override
																								public void run() {
																									// The final offset 25 matches the margin add uses
																									// when it first creates the button.
																									setLayoutParamsTop(25);
																								}}, 500);
																						}}, 500);
																				}}, 700);
																		}}, 500);
																}}, 500);
														}}, 500);
												}}, 500);
										}}, 500);
								}}, 500);
						}}, 500);
		
				}};	
				
			// Each call replaces s_animation, so hidenAnimation can cancel only the most recently
			// scheduled start.
			ZenriRio.getUIHandler().postDelayed(s_animation, time);			
		}
		else
		{
			Log.d("test", "startAnimation---s_button==null");
		}
	}
	
	public static void add()
	{
		Log.d("test", "TinmanUsercenterButton->add-start---"+((ZenriRio.mContext != null) ? "ZenriRio.mContext is not null " : " ZenriRio.mContext is null"));
		
		// Casting null yields null, so a missing context is caught by the check below.
		Activity act = (Activity) ZenriRio.mContext;
		if(act != null)
		{
			if(s_button != null)
			{
				// Reuse path: a button hidden by hiden is made visible again and slides in again
				// without being added a second time.
				s_button.setVisibility(View.VISIBLE);
				startAnimation(200);		
			}
			else
			{
				//在各种华丽丽的添加按钮
				Log.d("test", "test11111");
				final AnimationImageView button = new AnimationImageView(act);
				// Overwritten a few lines below by ChangeNewState.
				button.isDrapFlagImage = true;
				s_button = button;
				
				Log.d("test", "test22222222222");
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Common.getPx(131), Common.getPx(136));
				params.topMargin = -Common.getPx(25); 
				//--   在处理 animimation 出现四周 padding 的时候 需要把这个参数测试下
				params.leftMargin = 0;	
				params.gravity = Gravity.TOP| Gravity.LEFT;
				
				// 88 frames, handed to the view in this order.
				int resourceIds[] = {R.drawable.tg0001,R.drawable.tg0002,R.drawable.tg0003,R.drawable.tg0004,R.drawable.tg0005,R.drawable.tg0006,R.drawable.tg0007,R.drawable.tg0008,R.drawable.tg0009,R.drawable.tg0010,
					R.drawable.tg0011,R.drawable.tg0012,R.drawable.tg0013,R.drawable.tg0014,R.drawable.tg0015,R.drawable.tg0016,R.drawable.tg0017,R.drawable.tg0018,R.drawable.tg0019,R.drawable.tg0020,
					R.drawable.tg0021,R.drawable.tg0022,R.drawable.tg0023,R.drawable.tg0024,R.drawable.tg0025,R.drawable.tg0026,R.drawable.tg0027,R.drawable.tg0028,R.drawable.tg0029,R.drawable.tg0030,
					R.drawable.tg0031,R.drawable.tg0032,R.drawable.tg0033,R.drawable.tg0034,R.drawable.tg0035,R.drawable.tg0036,R.drawable.tg0037,R.drawable.tg0038,R.drawable.tg0039,R.drawable.tg0040,
					R.drawable.tg0041,R.drawable.tg0042,R.drawable.tg0043,R.drawable.tg0044,R.drawable.tg0045,R.drawable.tg0046,R.drawable.tg0047,R.drawable.tg0048,R.drawable.tg0049,R.drawable.tg0050,
					R.drawable.tg0051,R.drawable.tg0052,R.drawable.tg0053,R.drawable.tg0054,R.drawable.tg0055,R.drawable.tg0056,R.drawable.tg0057,R.drawable.tg0058,R.drawable.tg0059,R.drawable.tg0060,
					R.drawable.tg0061,R.drawable.tg0062,R.drawable.tg0063,R.drawable.tg0064,R.drawable.tg0065,R.drawable.tg0066,R.drawable.tg0067,R.drawable.tg0068,R.drawable.tg0069,R.drawable.tg0070,
					R.drawable.tg0071,R.drawable.tg0072,R.drawable.tg0073,R.drawable.tg0074,R.drawable.tg0075,R.drawable.tg0076,R.drawable.tg0077,R.drawable.tg0078,R.drawable.tg0079,R.drawable.tg0080,
					R.drawable.tg0081,R.drawable.tg0082,R.drawable.tg0083,R.drawable.tg0084,R.drawable.tg0085,R.drawable.tg0086,R.drawable.tg0087,R.drawable.tg0088,
				};
				Log.d("test", "test111");
				button.setResourceIdList(resourceIds);
				button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						Log.d("test", "orientation----"+ZenriRio.mContext.getResources().getConfiguration().orientation);
						// Each tap opens the user center; the orientation read just above is used
						// only for logging.
						userCenter.ShowUserCenter();
					}});
					// Before a refresh, the flag shows exactly when the user is not logged in.
					ChangeNewState(!userCenter.getLoginState());
					// Attaches to the activity's content with top-left gravity, on top of the
					// existing views.
					act.addContentView(button, params);	
					
					startAnimation(200);
					Log.d("test", "TinmanUsercenterButton->add-end");
				}		
		}	
	}

	public static void hidenforCocos2d()
	{
		Log.d("test", "TinmanUsercenterButton-hidenforCocos2d");
		ZenriRio.getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				TinmanUsercenterButton.hiden();		
			}});
	}
	
	/**
	 * Does nothing before add has created the button.
	 */
	public static void ChangeNewState(boolean flag)
	{
		if(s_button != null)
		{
			s_button.isDrapFlagImage = flag;
		}
	}
	
	public static void hiden()
	{		
		Log.d("test", "TinmanUsercenterButton-hiden");	
		Activity act = (Activity) ZenriRio.mContext;	
		if(act != null && s_button != null)
		{				
			// GONE removes the button from layout; the animation steps already queued still change
			// its margins.
			s_button.setVisibility(View.GONE);
			Log.d("test", "TinmanUsercenterButton-hiden 22222");	
		}			
	}
}
