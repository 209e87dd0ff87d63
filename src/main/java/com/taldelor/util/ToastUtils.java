/*
 * Shows short or long toasts at the bottom, center or top of the screen with the application
 * Context from AppContext. Every plain variant reuses one Toast, changing only its text, duration
 * and gravity, while the red variant keeps a second Toast built from a custom layout. Only
 * showDelayed re-posts itself to the main thread when called elsewhere; the other methods build or
 * change their Toast on the calling thread. The delayed and red variants then post the actual show
 * to ThreadUtils' main handler.
 */
package com.taldelor.util;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldelor.musicroom.R;

/**
 * 主要功能
 * Toast显示
 */

public class ToastUtils {

    /**
     * One toast is shared by every non-red method, so a new call replaces the text of any pending
     * one. Each method sets its own duration on it.
     */
    private static Toast toast;
    /**
     * Kept apart from toast because its view is a custom layout that is inflated once.
     */
    private static Toast redToast;

    public static void showResource(int resource) {
        String resourceStr = AppContext.getAppContext().getResources().getString(resource);
        // The resource lookup runs on the calling thread before any thread hop; an unknown id
        // makes Resources throw NotFoundException.
        showDelayed(resourceStr, 0);
    }

    public static void show(String msg) {
        showDelayed(msg, 0);
    }

    public static void showDelayed(String msg, int delay) {
        // Callers on other threads (the game socket, recognition) would fail to make the Toast there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.getMainHandler().post(() -> showDelayed(msg, delay));
            return;
        }
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // Raises the toast 64 dp above the bottom edge, e.g. 176 px on a screen with density
            // 2.75.
            toast.setGravity(Gravity.BOTTOM, 0, dpToPx(AppContext.getAppContext(), 64));
            // delay is in milliseconds; because the posted show reads the shared toast, two calls
            // within the delay both show the later text.
            ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            }, delay);
        }
    }

    /**
     * Unlike showDelayed, this shows at once on the calling thread without re-posting.
     */
    public static void showCenter(String msg) {
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showTop(String msg) {
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    public static void showLongBottom(String msg) {
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.setGravity(Gravity.BOTTOM, 0, dpToPx(AppContext.getAppContext(), 64));
            toast.show();
        }
    }

    public static void showLongCenter(String msg) {
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showLongTop(String msg) {
        showLongTopDelayed(msg, 0);
    }

    public static void showLongTopDelayed(String msg, int delay) {
        if (AppContext.getAppContext() != null) {
            if (toast == null) {
                toast = Toast.makeText(AppContext.getAppContext(), msg, Toast.LENGTH_LONG);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.setGravity(Gravity.TOP, 0, 0);
            ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cancel hides the shared toast if it is already on screen before it is shown
                    // again.
                    toast.cancel();
                    toast.show();
                }
            }, delay);
        }
    }

    public static void showCustomRed(String msg) {
        if (AppContext.getAppContext() != null) {
            if (redToast == null) {
                // Built once from the toast_red layout with no duration set; later calls only swap
                // the text in its toast_title view.
                redToast = new Toast(AppContext.getAppContext());
                View view = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.toast_red, null, false);
                ((TextView) view.findViewById(R.id.toast_title)).setText(msg);
                redToast.setView(view);
            } else {
                ((TextView) redToast.getView().findViewById(R.id.toast_title)).setText(msg);
            }
            redToast.setGravity(Gravity.BOTTOM, 0, dpToPx(AppContext.getAppContext(), 64));
            // Even with zero delay, show is queued on the main handler rather than called
            // directly.
            ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    redToast.show();
                }
            }, 0);
        }
    }

    /**
     * Rounds half up from the screen density, e.g. 64 dp at density 1.5 gives 96 + 0.5, which
     * truncates to 96.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
