/*
 * Builds its whole layout in code: a FrameLayout holding a WebView that loads the "url" extra. A
 * close button is laid over the WebView that finishes the activity.
 */
package com.zenririo.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The pop-up ad: shows the page of the "url" extra, with a button that closes it.
 */
public class AlertAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		WebView web = new WebView(this);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(adUrl());
		frame.addView(web);
		Button close = new Button(this);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button is added after the WebView, so it draws on top in the top-right corner. Its
		// 48dp size comes from Common.getPx, which reads ZenriRio.mContext, so that context must
		// be set before this activity is created.
		frame.addView(close, new FrameLayout.LayoutParams(Common.getPx(48), Common.getPx(48), Gravity.TOP | Gravity.RIGHT));
		setContentView(frame);
	}

	protected String adUrl() {
		// Returns null when the intent carries no "url" extra.
		return getIntent().getStringExtra("url");
	}
}
