/*
 * Rule dialog shown at its own, non-full width. Its confirm button only dismisses until
 * setOnConfirmListener replaces that click handler.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldelor.musicroom.R;

public class PickRuleDialog extends BaseDialog {

  private TextView confirmButton;

  public PickRuleDialog(Context context) {
    super(context);
  }

  @Override protected void initView() {
    setCanceledOnTouchOutside(false);
    confirmButton = findViewById(R.id.btn_determine);
    confirmButton.setOnClickListener(v -> onDismissClick(v));
  }

  private void onDismissClick(View v) {
    dismiss();
  }

  public PickRuleDialog setOnConfirmListener(View.OnClickListener listener) {
    // Replaces the dismiss-only handler from initView. Returning this allows chaining after
    // construction.
    confirmButton.setOnClickListener(v -> handleConfirm(listener, v));
    return this;
  }

  private void handleConfirm(View.OnClickListener listener, View v) {
    // The listener receives confirmButton as its view, and the dialog dismisses even when the
    // listener is null.
    if (listener != null) listener.onClick(confirmButton);
    dismiss();
  }

  @Override protected
  int getLayoutId() {
    return R.layout.dialog_pick_rule;
  }

  @Override protected boolean isFullWidth() {
    return false;
  }
}
