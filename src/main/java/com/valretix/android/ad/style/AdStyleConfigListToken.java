package com.valretix.android.ad.style;

import com.valretix.common.json.token.JsonTypeToken;

import java.util.List;

final class AdStyleConfigListToken extends
		JsonTypeToken<List<AdStyleConfigProvider.AdStyleConfigInner>> {
	private AdStyleConfigProvider provider;

	AdStyleConfigListToken(AdStyleConfigProvider provider) {
	}
}
