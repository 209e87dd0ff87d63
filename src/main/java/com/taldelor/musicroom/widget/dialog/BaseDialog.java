/*
 * Base for the app's dialogs. The constructor sets the subclass's layout, stretches the window to
 * the display width when isFullWidth allows it, disables closing on an outside touch, and then
 * calls initView.
 */
package com.taldelor.musicroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.WindowManager;

import com.taldelor.musicroom.R;
import com.taldelor.util.DensityUtil;

public abstract class BaseDialog extends Dialog {


  public BaseDialog(@NonNull Context context) {
    this(context, R.style.MyBaseDialogStyle);
  }


  public BaseDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    // initView runs inside this constructor, so subclass fields and constructor arguments set
    // after super() are not yet available to it.
    setContentView(getLayoutId());
    if (isFullWidth()) {
      DensityUtil.adjustWindowInsets(getWindow().getDecorView());
      Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      // Uses the default display's width in pixels, so the dialog spans the screen.
      attributes.width = defaultDisplay.getWidth();
      getWindow().setAttributes(attributes);
    }
    setCanceledOnTouchOutside(false);
    initView();
  }


  protected abstract void initView();


  protected abstract
  int getLayoutId();

  protected boolean isFullWidth() {
    return true;
  }
}
