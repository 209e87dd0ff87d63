/*
 * setPressed animates the scale to 0.9 while pressed and back to 1 on release. The static helper
 * is package-visible, so PressedScaleButton reuses it.
 */
package com.taldelor.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text view that shrinks a little while pressed.
 */
public class PressedScaleTextView extends AppCompatTextView {
    private static final float PRESSED_SCALE = 0.9f;

    public PressedScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        scaleForPress(this, pressed);
    }

    static void scaleForPress(View view, boolean pressed) {
        float scale = pressed ? PRESSED_SCALE : 1f;
        // Each call starts a new 100 ms animation from the current scale, so a quick release
        // reverses a shrink partway through.
        view.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
