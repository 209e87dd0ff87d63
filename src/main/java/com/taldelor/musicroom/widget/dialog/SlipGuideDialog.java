/*
 * Full-width guide dialog that closes when the rl_all view is tapped.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taldelor.musicroom.R;

public class SlipGuideDialog extends BaseDialog {

  public SlipGuideDialog(@NonNull Context context) {
    super(context);
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  @Override protected void initView() {
    findViewById(R.id.rl_all).setOnClickListener(v -> onCloseClick(v));
  }

  @Override protected
  int getLayoutId() {
    return R.layout.dialog_slip_guide;
  }

  @Override protected boolean isFullWidth() {
    // Matches the BaseDialog default, so the window is stretched to the display width.
    return true;
  }
}
