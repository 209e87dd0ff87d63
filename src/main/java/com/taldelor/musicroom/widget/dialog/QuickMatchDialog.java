/*
 * Full-width dialog that shows the dialog_quick_match layout and wires no views in initView.
 * onMatchClick can serve as a click handler that shows it.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taldelor.musicroom.R;

public class QuickMatchDialog extends BaseDialog {

  public QuickMatchDialog(@NonNull Context context) {
    super(context);
  }

  public void onMatchClick(View view) {
    super.show();
  }

  @Override protected void initView() {

  }

  @Override protected
  int getLayoutId() {
    return R.layout.dialog_quick_match;
  }
}
