/*
 * Runs PressedScaleTextView's package-level animation after the normal pressed state is set, so
 * both widgets shrink the same way.
 */
package com.taldelor.component.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button that shrinks a little while pressed.
 */
public class PressedScaleButton extends AppCompatButton {

    public PressedScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        PressedScaleTextView.scaleForPress(this, pressed);
    }
}
