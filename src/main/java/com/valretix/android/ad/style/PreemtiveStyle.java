/*
 * A Style subtype that adds nothing beyond the inherited animation settings.
 */
package com.valretix.android.ad.style;

public class PreemtiveStyle extends Style {
}
