/*
 * Holds the animation settings that every style subtype inherits.
 */
package com.valretix.android.ad.style;

public class Style {

    public AnimationConfig animationConfig;
}
