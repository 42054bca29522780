/*
 * Holds an animation's type code and its duration as plain fields.
 */
package com.valretix.android.ad.style;

public class AnimationConfig {

    public int animationType;

    public long duration;
}
