package com.taldelor.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focus and soft keyboard of text fields.
 */
public class KeyboardUtils {

    /** Focuses the field with the cursor after its text, or takes the focus away. */
    public static void setEditFocus(EditText editText, boolean focus) {
        if (focus) {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        } else {
            editText.clearFocus();
        }
    }

    /**
     * Shows the keyboard for the field once it is in a window, focusing the field first when
     * requestFocus is true.
     */
    public static void showSoftInput(EditText editText, boolean requestFocus) {
        if (requestFocus) {
            editText.requestFocus();
        }
        editText.post(() -> inputMethodManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }

    /** Shows the keyboard for the field as soon as its window (a dialog, say) is shown. */
    public static void setAutoShowKeyboard(EditText editText, boolean autoShow) {
        if (autoShow) {
            showSoftInput(editText, true);
        }
    }

    public static void hideKeyboard(View view) {
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
