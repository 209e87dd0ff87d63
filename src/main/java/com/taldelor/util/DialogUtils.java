/*
 * Shows and dismisses dialogs on the main thread, posting the work through ThreadUtils' main
 * handler when called from any other thread. Both paths ignore a null dialog or one already in the
 * wanted state. They then follow the dialog's context to its Activity and act only while that
 * Activity exists and is not finishing.
 */
package com.taldelor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

public class DialogUtils {

    /**
     * Callable from any thread; off the main looper the call is posted through ThreadUtils.getMainHandler().
     */
    public static void show(final Dialog dialog) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(dialog);
        } else {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showNow(dialog);
                }
            });
        }

    }

    private static void showNow(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        Activity activity = findActivity(dialog);
        // A dialog whose context leads to no Activity, or to one that is finishing, is never
        // shown; the skip is only logged.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        } else {
            Log.d("Dialog shown failed:", "The Dialog bind's Activity was recycled or finished!");
        }
    }

    /**
     * Unwraps ContextThemeWrapper base contexts until an Activity turns up; any other Context
     * type, such as an application context, ends the walk with null.
     */
    private static Activity findActivity(Dialog dialog) {
        Context context = dialog.getContext();
        while (true) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            } else {
                return null;
            }
        }
    }

    public static void dismiss(final Dialog dialog) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissNow(dialog);
        } else {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissNow(dialog);
                }
            });
        }
    }


    private static void dismissNow(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        Activity activity = findActivity(dialog);
        // Unlike showNow, a skipped dismiss leaves no log entry.
        if (activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
