// Stand-in for the Youmi ad SDK (net.youmi.android.banner): banner sizes.
package net.youmi.android.banner;

public class AdSize {
	public static final AdSize FIT_SCREEN = new AdSize();
}
