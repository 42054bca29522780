package com.brinovel.JoJoPostman.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinovel.libtinman.TinShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * What WeChat starts with its answer to a share: hands the answer on to the engine
 * (TinShare.onSuccess or onFailed), then finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TinShare.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		TinShare.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			TinShare.onSuccess();
		} else {
			TinShare.onFailed();
		}
		finish();
	}
}
