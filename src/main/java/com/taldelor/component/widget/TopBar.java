/*
 * Children run from left to right: back arrow, title, then any right buttons added later.
 * contentColor tints the arrow through a colour filter and colours every TextView child.
 * applyContentColor reaches only the children present when it runs, so addRightTextButton sets the
 * current colour on each new button itself. setWhite switches the background and repaints the
 * existing content.
 */
package com.taldelor.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.musicroom.R;
import com.taldelor.util.DensityUtil;

/**
 * Title bar built in code for screens and fragments that ask for one: back arrow, title and text
 * buttons on the right. Coloured with white content by default; {@link #setWhite()} turns it white
 * with dark content.
 */
public class TopBar extends LinearLayout {
    private final AppCompatImageView backView;
    private final TextView titleView;
    private int contentColor = Color.WHITE;

    public TopBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Example: 12 dp on all sides of the arrow widens its touch area beyond the icon.
        int padding = DensityUtil.dpToPx(context, 12);
        backView = new AppCompatImageView(context);
        backView.setImageResource(R.drawable.abc_ic_ab_back_material);
        backView.setPadding(padding, padding, padding, padding);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the title take the leftover space and pushes right buttons
        // to the end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Runs last because it needs the arrow and title to exist.
        applyContentColor();
    }

    /** The height a screen gives this bar. */
    public static int barHeight(Context context) {
        return DensityUtil.dpToPx(context, 48);
    }

    public AppCompatImageView getBackView() {
        return backView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView addRightTextButton(int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(contentColor);
        int padding = DensityUtil.dpToPx(getContext(), 12);
        button.setPadding(padding, 0, padding, 0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    public void setWhite() {
        setBackgroundColor(Color.WHITE);
        // From here on, buttons added later also take this colour.
        contentColor = ContextCompat.getColor(getContext(), R.color.font32);
        applyContentColor();
    }

    private void applyContentColor() {
        backView.setColorFilter(contentColor);
        // Covers the title and any right buttons already added.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(contentColor);
            }
        }
    }
}
