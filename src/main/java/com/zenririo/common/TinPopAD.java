/*
 * Decides whether to pop up a web ad page after startup. check resets the four static flags and
 * asks the server whether an ad exists, while show records that the caller is ready to display
 * one. Whichever of the two finishes second opens the ad activity. If show comes first, an answer
 * that arrives more than three seconds later no longer opens it. The forCocos2d entry points post
 * the same calls onto the UI handler from ZenriRio.
 */
package com.zenririo.common;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class TinPopAD {
	
	/**
	 * True only when the server's has_ad value equals 1.
	 */
	private static boolean isShowAd = false;
	/**
	 * Set as soon as either callback runs, even if parsing then fails, so show stops waiting.
	 */
	private static boolean isLoadAdOver = false;
	private static boolean isCanShow = false;
	/**
	 * Cleared by the timer that show starts while the answer is still pending, so a late answer
	 * opens nothing.
	 */
	private static boolean isInThreeSecond = true;
	
	public static void checkforCocos2d()
	{
		Log.d("test", "TinPopAD----checkforCocos2d");
		ZenriRio.getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				TinPopAD.check();
			}});
	}
	
	public static void check()
	{		
		Log.d("test", "TinPopAD----check");
		isShowAd = false;
		isLoadAdOver = false;
		isCanShow = false;
		isInThreeSecond = true;
		
		if(client == null)
		{
			client = new AsyncHttpClient();
		}
		else
		{
			// Drops any request still pending from an earlier check so its callback cannot
			// overwrite the freshly reset flags.
			client.cancelAllRequests(true);
		}

		String url = ZenriRio.getAPIURL(ZenriRio.APIType.IsHaveAd);

		client.get(url
				, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							isLoadAdOver = true;					
							Log.d("test", "check----" + responseString);
							JSONObject jsonObject = new JSONObject(
									responseString);
							// Only a body whose status reads "200" and that has a data object
							// counts; anything else leaves isShowAd false.
							if (jsonObject != null
									&& jsonObject.has("status")
									&& jsonObject.getString("status").equals("200") 
									&& jsonObject.has("data")) {
								JSONObject dataJsonObject = jsonObject
										.getJSONObject("data");
								if (dataJsonObject.has("has_ad"))
								{
									// Example: show is called at 0 ms and the answer arrives at
									// 2000 ms with has_ad 1, so the popup opens here; an answer at
									// 4000 ms finds isInThreeSecond already false.
									isShowAd = dataJsonObject
											.getInt("has_ad") == 1 ? true
											: false;
								
									//弹窗广告信息已经加载结束。
									if(isShowAd && isCanShow && isInThreeSecond)
									{
										//准备弹出广告页面
										AlertAd();
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failed request counts as finished with no ad, so a later show does
						// nothing.
						isShowAd = false;
						isLoadAdOver = true;
					}
				});

	}
	
	private static void AlertAd()
	{
		Log.d("test", "TinPopAD----AlertAd");
		
		// Needs ZenriRio.SetContext to have run; the page URL travels in the "url" extra.
		Intent intent = new Intent(ZenriRio.mContext, AlertAdActivity.class);
		String url = ZenriRio.getAPIURL(ZenriRio.APIType.getWebAd);
		intent.putExtra("url", url);
		ZenriRio.mContext.startActivity(intent);
	}
	
	private static AsyncHttpClient client = null;

	public static void showforCocos2d()
	{
		Log.d("test", "TinPopAD----showforCocos2d");
		ZenriRio.getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				TinPopAD.show();
			}});
	}


	public static void show()
	{
		isCanShow = true;
		
		// When the answer is already known the decision is made here; otherwise the success
		// callback makes it.
		if(isLoadAdOver)
		{
			if(isShowAd)
			{
				AlertAd();
			}
		}
		else
		{
			ZenriRio.getUIHandler().postDelayed(new Runnable(){
				@Override
				public void run() {
					isInThreeSecond = false;
				}}, 3000); 
		}
	}
	
}
