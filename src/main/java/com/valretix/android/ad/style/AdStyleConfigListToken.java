/*
 * Gson type token that captures a List of AdStyleConfigInner, used to read the bundled asset's
 * array of style records.
 */
package com.valretix.android.ad.style;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class AdStyleConfigListToken extends
		TypeToken<List<AdStyleConfigProvider.AdStyleConfigInner>> {
	private AdStyleConfigProvider provider;

	AdStyleConfigListToken(AdStyleConfigProvider provider) {
	}
}
