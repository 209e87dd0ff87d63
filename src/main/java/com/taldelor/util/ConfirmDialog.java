package com.taldelor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.AdapterView;

/**
 * Confirm and list dialogs shown from any thread.
 */
public class ConfirmDialog {
    private static final ConfirmDialog INSTANCE = new ConfirmDialog();

    /** What a confirmed dialog runs; override executeEvent. */
    public static class ConfirmCallback {
        public void executeEvent() {
        }
    }

    public static ConfirmDialog getInstance() {
        return INSTANCE;
    }

    /** Asks the message with OK and Cancel; OK runs the callback. */
    public void showConfirm(final Context context, final String message, final ConfirmCallback callback) {
        runOnMain(() -> DialogUtils.show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.executeEvent())
                .setNegativeButton(android.R.string.cancel, null)
                .create()));
    }

    /** Lists the items at the bottom of the screen; a tap closes the list and reaches the listener. */
    public void showList(final Context context, final String[] items, final AdapterView.OnItemClickListener listener) {
        runOnMain(() -> {
            final SimpleListDialog[] holder = new SimpleListDialog[1];
            holder[0] = new SimpleListDialog(context, items, null, (parent, view, position, id) -> {
                holder[0].dismiss();
                listener.onItemClick(parent, view, position, id);
            });
            DialogUtils.show(holder[0]);
        });
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            ThreadUtils.getMainHandler().post(action);
        }
    }
}
