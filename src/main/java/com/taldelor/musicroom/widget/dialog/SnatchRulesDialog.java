/*
 * Rules dialog shown at non-full width. Its text comes from a static field read during
 * construction, and its confirm button only dismisses.
 */
package com.taldelor.musicroom.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldelor.musicroom.R;

public class SnatchRulesDialog extends BaseDialog {

  private TextView confirmButton;
  private TextView contentText;
  // static: initView() already runs in the BaseDialog constructor, before setRuleText() can be called
  private static String ruleText;

  public SnatchRulesDialog(Context context) {
    super(context);
  }

  /**
   * Affects only dialogs constructed after this call, because the text is applied in initView. The
   * value also persists for every later instance.
   */
  public SnatchRulesDialog setRuleText(String ruleText) {
    SnatchRulesDialog.ruleText = ruleText;
    return this;
  }

  @Override protected void initView() {
    confirmButton = findViewById(R.id.btn_determine);
    contentText = findViewById(R.id.tv_text);
    // A null or empty rule text keeps the text given by the layout.
    if (!TextUtils.isEmpty(ruleText)) {
      contentText.setText(ruleText);
    }
    confirmButton.setOnClickListener(v -> onConfirmClick(v));
  }

  private void onConfirmClick(View view) {
    dismiss();
  }

  @Override protected
  int getLayoutId() {
    return R.layout.dialog_snatch_rules;
  }

  @Override protected boolean isFullWidth() {
    return false;
  }
}
