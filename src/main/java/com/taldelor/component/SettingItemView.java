/*
 * Adds no behaviour to AppCompatTextView; with only the two-argument constructor, it is built from
 * layout XML.
 */
package com.taldelor.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A row of a settings list: its text (and drawables) come from the layout; a tap opens the
 * setting.
 */
public class SettingItemView extends AppCompatTextView {

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
