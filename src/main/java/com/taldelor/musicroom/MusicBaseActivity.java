/*
 * Activity base whose presenter, requests and loading dialog are tied to its lifecycle. netKey is
 * unique per instance, so onDestroy cancels only this screen's requests. The back key, the top
 * bar's arrow and setBackClick all go through popBackStack. initTopBar must run after
 * setContentView because it wraps the inflated layout. addTextButtonToRight and setTopBarTitle
 * need that bar. uploadToS3 reports the object's address through OnUploaded on success and ends
 * the loading on failure.
 */
package com.taldelor.musicroom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.taldelor.component.BaseFragment;
import com.taldelor.component.BasePresenter;
import com.taldelor.component.BaseView;
import com.taldelor.component.net.RxNetLife;
import com.taldelor.component.widget.TopBar;
import com.taldelor.util.AwsConfig;
import com.taldelor.util.DialogUtils;
import com.taldelor.util.S3TransferHelper;
import com.taldelor.util.ToastUtils;

import java.io.File;
import java.util.UUID;

/**
 * Activity base. onCreate creates the presenter, then runs beforeSetContent, setContentView of
 * {@link #getContentViewRes()}, initView and init. Requests kept under {@link #getNetKey()} are
 * cleared on destroy. Back goes through {@link #popBackStack()}.
 */
public abstract class MusicBaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    protected P mPresenter;

    /**
     * The random UUID keeps two open instances of the same class from sharing requests.
     */
    private final String netKey = getClass().getName() + "#" + UUID.randomUUID();
    /**
     * Null until initTopBar runs.
     */
    private TopBar topBar;
    private Dialog loadingDialog;

    public abstract int getContentViewRes();

    public abstract P createPresenter();

    /** Runs before the content view is set. */
    public void beforeSetContent() {
    }

    /** Runs right after the content view is set. */
    public void initView() {
    }

    /** Runs last in onCreate. */
    public void init() {
    }

    /** The container fragments given to {@link #startFragment(BaseFragment)} are shown in. */
    public int getContextViewId() {
        return android.R.id.content;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the content view, so initView and init can already use it.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.onAttach(this);
        }
        // For work that must come before setContentView.
        beforeSetContent();
        setContentView(getContentViewRes());
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before the presenter is destroyed, so no result arrives after its
        // onDestroy.
        RxNetLife.getNetLife().clear(getNetKey());
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getNetKey() {
        return netKey;
    }

    /** Draws the screen under a transparent status bar with light icons. */
    public void translucentLight() {
        translucent(0);
    }

    /** Draws the screen under a transparent status bar with dark icons (from Android 6). */
    public void translucentDark() {
        // The light status bar flag exists only from Android 6; below that the icons stay light.
        translucent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    private void translucent(int iconFlag) {
        // Before Android 5 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | iconFlag);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setBackClick(View view) {
        view.setOnClickListener(v -> popBackStack());
    }

    /** Shows the fragment in {@link #getContextViewId()}, on the back stack. */
    public void startFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(getContextViewId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The default back handling never runs; every back press goes through popBackStack.
        popBackStack();
    }

    /**
     * Goes back one fragment; when at most one fragment (the screen's own content) is on the back
     * stack, the screen closes.
     */
    public void popBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Example: with 2 entries one is popped and 1 remains; with 1 entry the activity finishes
        // rather than popping that entry and undoing its transaction.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void showTipMessage(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showNetErrorMsg(Throwable throwable) {
        ToastUtils.show(throwable.getMessage());
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        DialogUtils.show(loadingDialog);
    }

    @Override
    public void dismissLoading() {
        DialogUtils.dismiss(loadingDialog);
    }

    /** Gets the address of an object that uploadToS3 stored. */
    public interface OnUploaded {
        void onUploaded(String url);
    }

    /** Uploads file to the bucket under key and hands on its address; a failure ends the loading, an error shows too. */
    protected void uploadToS3(S3TransferHelper s3, String key, File file, OnUploaded done) {
        s3.getTransferUtility(this).upload(key, file).setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    // The address is built from AwsConfig.S3_BUCKET and the same key the file was
                    // stored under.
                    done.onUploaded(s3.getS3Client(MusicBaseActivity.this).getResourceUrl(AwsConfig.S3_BUCKET, key));
                } else if (state == TransferState.FAILED) {
                    // On failure only the loading ends; done is not called, and any error message
                    // comes through onError. Other states do nothing.
                    dismissLoading();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                dismissLoading();
                showNetErrorMsg(ex);
            }
        });
    }

    /** Puts a title bar with a back arrow above the content view. */
    public void initTopBar(String title) {
        // Child 0 of the content frame is the layout from setContentView, so this must run after
        // it.
        ViewGroup content = findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        // A view can have only one parent, so it must leave the content frame before the column
        // can take it.
        content.removeView(layout);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        topBar = new TopBar(this);
        topBar.setTitle(title);
        setBackClick(topBar.getBackView());
        column.addView(topBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, TopBar.barHeight(this)));
        // Height 0 with weight 1 gives the layout all the height left below the bar.
        column.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(column);
    }

    public TextView addTextButtonToRight(int textRes) {
        // Needs initTopBar to have run first.
        return topBar.addRightTextButton(textRes);
    }

    public void setTopBarTitle(String title) {
        topBar.setTitle(title);
    }
}
