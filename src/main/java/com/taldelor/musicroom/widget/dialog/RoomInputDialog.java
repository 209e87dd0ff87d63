/*
 * Full-width input dialog on a transparent theme. When the keyboard's send action fires, it sends
 * the typed text as a room message through ZegoRoomManager, and it closes when rl_all is tapped.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taldelor.musicroom.R;
import com.taldelor.musicroom.tools.ZegoRoomManager;
import com.taldelor.util.KeyboardUtils;

public class RoomInputDialog extends BaseDialog {

  public RoomInputDialog(Context context) {
    super(context, R.style.transparentDialog);
  }

  @Override protected void initView() {
    EditText editText = findViewById(R.id.et_input);
    KeyboardUtils.setAutoShowKeyboard(editText, true);
    editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
    findViewById(R.id.rl_all).setOnClickListener(v -> onCloseClick(v));
  }

  private boolean onEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
    // Only the send action is handled. Text that is empty after trimming, such as "   ", is not
    // sent, and returning false lets the editor's default handling run.
    if (actionId == EditorInfo.IME_ACTION_SEND) {
      String text = editText.getText().toString().trim();
      if (!TextUtils.isEmpty(text)) {
        ZegoRoomManager.getInstance().sendMessage(getContext().getApplicationContext(), text);
        // The field is cleared before dismissing, and returning true marks the action as consumed.
        editText.setText(null);
        dismiss();
        return true;
      }
    }
    return false;
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  @Override protected
  int getLayoutId() {
    return R.layout.dialog_room_input;
  }
}
