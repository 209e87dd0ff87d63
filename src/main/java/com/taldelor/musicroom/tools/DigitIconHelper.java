/*
 * Shows a digit from 0 to 9 as its matching icon image, and hides the view for any other value.
 */
package com.taldelor.musicroom.tools;

import android.view.View;
import android.widget.ImageView;

import com.taldelor.musicroom.R;

public class DigitIconHelper {
    /**
     * Indexed by digit value, so entry i must be the icon for digit i and the order must stay 0
     * through 9.
     */
    static int[] digitIcons = new int[] { R.mipmap.icon_0, R.mipmap.icon_1, R.mipmap.icon_2, R.mipmap.icon_3,
                    R.mipmap.icon_4, R.mipmap.icon_5, R.mipmap.icon_6, R.mipmap.icon_7,
                    R.mipmap.icon_8, R.mipmap.icon_9 };

    public static void showDigit(int digit, ImageView iconView) {
        // 显示 icon
        int iconResId = iconResource(digit);
        if (iconResId > 0 && iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else if (iconView != null) {
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    private static int iconResource(int seatDigit) {
        // Out-of-range digits return -1, which showDigit treats as no icon; for example, 10 makes
        // the view INVISIBLE, so it still keeps its layout space.
        if (seatDigit < 0 || seatDigit > 9) {
            return -1;
        }
        return digitIcons[seatDigit];
    }

}
