/*
 * Text view that swaps its background, and its text color when enabled, between normal and pressed
 * as a finger goes down, moves and lifts. It still passes every event to TextView, so normal click
 * handling keeps working.
 */
package com.valretix.android.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Description: 自定义的按钮控件--按下状态更改
 */
public final class StateTextView extends TextView {

    private static String TAG = "TabView";
    /**
     * Both stay null until setBackgrounds is called; before that, a touch clears the background.
     */
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    /**
     * True only after setTextColors; until then, touches leave the text color alone.
     */
    private boolean textColorEnabled;
    private int normalColor;
    private int pressedColor;

    public StateTextView(Context context) {
        super(context);
    }

    private StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBackgrounds(Drawable normalDrawable, Drawable pressedDrawable) {
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
        // The normal drawable is applied at once, so the view looks unpressed before any touch.
        setBackgroundDrawable(this.normalDrawable);
    }

    private void setTextColors(int normal, int pressed) {
        normalColor = normal;
        pressedColor = pressed;
        setTextColor(normalColor);
        textColorEnabled = true;
    }

    private void resetTextColors() {
        textColorEnabled = false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(normalDrawable);
                if (textColorEnabled) {
                    setTextColor(normalColor);
                }
                break;
            case MotionEvent.ACTION_DOWN:

                setBackgroundDrawable(pressedDrawable);
                if (textColorEnabled) {
                    setTextColor(pressedColor);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int width = getWidth();
                int height = getHeight();
                // Inside the bounds the state is left as it is; leaving them resets it to normal.
                // For a 100 by 40 view, a move to x = 120 resets it, and moving back to x = 50
                // does not restore the pressed look.
                if (!(x < 0 || y < 0 || x > width || y > height)) {
                    return super.onTouchEvent(event);
                }
                setBackgroundDrawable(normalDrawable);
                if (textColorEnabled) {
                    setTextColor(normalColor);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
