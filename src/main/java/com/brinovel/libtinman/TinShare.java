/*
 * Shares a webpage link through IWXAPI to the timeline scene. setContext must run first to create
 * the API and register it with the given app id. share then checks the network, builds a
 * WXMediaMessage with the text as both title and description plus a fixed thumbnail, and sends it.
 */
package com.brinovel.libtinman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.brinovel.libtinman.Util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;

public class TinShare {

	private static Activity	mcontext	= null;
	public static IWXAPI api;


	public static void setContext(Activity context, String APP_ID) {
		mcontext = context;
		api = WXAPIFactory.createWXAPI(mcontext, APP_ID, true);
		api.registerApp(APP_ID);

	}


	public static void saveToAlbums(String imgpath) {

	}

	public static void share(final String server, final String text,
			final String imgpath, final boolean showCloseBtn)throws MalformedURLException, IOException {
		if (!TinApplication.isNetworkable()) {
			// A Toast must be shown on the UI thread, so it is posted with runOnUiThread in case
			// share is called from another thread.
			mcontext.runOnUiThread(new Runnable() {
				public void run() {

					Toast toast = Toast.makeText(mcontext, "该功能需要连接网络！",
					Toast.LENGTH_LONG);
					toast.show();
				}
			});

			return;
		} else {



		WXMediaMessage msg = new WXMediaMessage();

		msg.title = text;
		msg.description = text;

		Bitmap bmp = BitmapFactory.decodeResource(mcontext.getResources(),
				R.drawable.tinman_wx_share);
	    // Scales the tinman_wx_share drawable to 100x100. The full-size bitmap is recycled
	    // straight after, since only the thumbnail is sent.
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
	    bmp.recycle();
	   	msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

	    WXWebpageObject webpage = new WXWebpageObject();  
	    webpage.webpageUrl = "http://share.example/GameCenter/Page/wxfx";  
	    msg.mediaObject = webpage;  

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// WXSceneTimeline sends to the timeline scene rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		}
	}

	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static native void onSuccess();

	public static native void onFailed();
}
