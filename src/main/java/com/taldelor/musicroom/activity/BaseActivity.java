/*
 * Base screen for the app's activities: before content is set it stores the activity as a context
 * and lays the window out under a transparent status bar, and it reapplies that transparent color
 * on every resume. After the base creation step it wires the back arrow to this activity's click
 * handler, which closes the screen. The arrow must already have been found by initView for that
 * wiring to take effect.
 */
package com.taldelor.musicroom.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.taldelor.util.Logger;
import com.taldelor.component.BasePresenter;
import com.taldelor.musicroom.R;
import com.taldelor.musicroom.MusicBaseActivity;

public abstract class BaseActivity extends MusicBaseActivity implements View.OnClickListener {

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * 只是保存在这里，没有其它的功能存在，如果有需要，子类可以调用这个context进行其它的逻辑
     */
    protected Context context;

    private ImageView backIcon;

    @Override
    public void beforeSetContent() {
        super.beforeSetContent();
        context = this;

        // Layout-fullscreen with layout-stable lets the content draw beneath the status bar, with
        // insets that stay the same when bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("test", "onResume Full");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set again on each resume, so the bar stays transparent when the screen comes back to
            // the front.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindBackClick();
    }

    @Override
    public void initView() {
        super.initView();
        backIcon = this.findViewById(R.id.icon_arrow_left);
    }

    /**
     * 绑定返回按钮
     */
    protected void bindBackClick() {
        // Does nothing while initView has not yet found the arrow icon.
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon_arrow_left) {
            this.finish();
        }
    }
}
