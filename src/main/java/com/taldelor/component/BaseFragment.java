/*
 * Ties a fragment's lifecycle to its presenter, its view setup and its requests. onCreate builds
 * the presenter and attaches it with the fragment's context. onViewCreated runs initView and marks
 * the view ready. Both onViewCreated and setUserVisibleHint then try the one-time visibility
 * dispatch, which fires only when the view is ready and the hint is true. onDestroyView clears the
 * view state, cancels requests and closes the loading dialog, and onDestroy then tells the
 * presenter. The title bar is created lazily inside the current view, so it must be rebuilt for
 * each new view.
 */
package com.taldelor.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldelor.component.net.RxNetLife;
import com.taldelor.component.widget.TopBar;
import com.taldelor.util.DialogUtils;
import com.taldelor.util.ToastUtils;

import java.util.UUID;

/**
 * Fragment base: inflates {@link #setFragmentView()}, then calls {@link #initView()} once the view
 * exists, and {@link #onFirstUserVisible()} once, the first time the fragment has a view and is
 * visible to the user (a ViewPager page when it becomes the current page; a plainly added fragment
 * at once). Requests kept under {@link #getNetKey()} are cleared when the view is destroyed.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {

    /**
     * May stay null; this class checks for null before each call on it.
     */
    protected T mPresenter;

    /**
     * The random UUID gives two instances of the same fragment class different keys, so clearing
     * one never cancels the other's requests.
     */
    private final String netKey = getClass().getName() + "#" + UUID.randomUUID();
    private View convertView;
    private TopBar titleBar;
    /**
     * Null until showLoading first runs; after that the same dialog is reused.
     */
    private Dialog loadingDialog;
    /**
     * True only between onViewCreated and onDestroyView.
     */
    private boolean viewReady;
    /**
     * Never reset, even when the view is destroyed and created again, so onFirstUserVisible runs
     * at most once per instance.
     */
    private boolean firstVisibleDone;

    /** The layout of this fragment. */
    public abstract int setFragmentView();

    /** The presenter of this fragment, or null. */
    public abstract T createPresenter();

    /** Called each time the view has been created. */
    public void initView() {
    }

    /** Called once, when the fragment is first visible to the user with its view. */
    public void onFirstUserVisible() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // getContext() is set here because onCreate comes after the fragment is attached.
            mPresenter.onAttach(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout params.
        convertView = inflater.inflate(setFragmentView(), container, false);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before viewReady is set, so onFirstUserVisible always sees the views
        // initView prepared.
        initView();
        viewReady = true;
        dispatchFirstUserVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager can set the hint before the view exists. Example: an off-screen page gets
        // false and then true before onViewCreated, which then fires the call. A fragment added
        // outside a pager keeps the default hint of true and fires from onViewCreated.
        dispatchFirstUserVisible();
    }

    private void dispatchFirstUserVisible() {
        if (viewReady && !firstVisibleDone && getUserVisibleHint()) {
            firstVisibleDone = true;
            onFirstUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so a hint change during teardown cannot dispatch against a dying view.
        viewReady = false;
        // Requests stop with the view rather than with the fragment, so a fragment kept on the
        // back stack does not receive results for a view it no longer has.
        RxNetLife.getNetLife().clear(getNetKey());
        dismissLoading();
        // The old bar belonged to the destroyed view; the next getTitleBar builds a new one inside
        // the new view.
        titleBar = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /** The view inflated from {@link #setFragmentView()}. */
    public View getConvertView() {
        return convertView;
    }

    /** The fragment's view; throws when it has none (support Fragment 28 lacks this call). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }

    public String getNetKey() {
        return netKey;
    }

    public void showTipMessage(String message) {
        ToastUtils.show(message);
    }

    public void showNetErrorMsg(Throwable throwable) {
        ToastUtils.show(throwable.getMessage());
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // Needs an attached activity; the dialog is created once and bound to that activity.
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        DialogUtils.show(loadingDialog);
    }

    public void dismissLoading() {
        DialogUtils.dismiss(loadingDialog);
    }

    /** Shows the fragment in this fragment's container, on the back stack. */
    public void startFragment(Fragment fragment) {
        // getId() is the container this fragment was placed in, so the new fragment takes its
        // place and back brings this one back.
        getFragmentManager().beginTransaction()
                .replace(getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Leaves this fragment the way the back key does in its activity. */
    public void popBackStack() {
        if (getActivity() != null) {
            // In MusicBaseActivity this goes through its popBackStack, which pops a fragment or
            // closes the screen.
            getActivity().onBackPressed();
        }
    }

    public void setTitleBarVisiable(int visibility) {
        getTitleBar().setVisibility(visibility);
    }

    public void setTitleText(String title) {
        getTitleBar().setTitle(title);
    }

    public void setLeftButtonVisiable(int visibility) {
        getTitleBar().getBackView().setVisibility(visibility);
    }

    /** Turns the title bar white with dark content. */
    public void setTopBarWithe() {
        getTitleBar().setWhite();
    }

    /** The title bar is made on first use and put at the top of the fragment's view. */
    private TopBar getTitleBar() {
        // getView() must be non-null and a ViewGroup, so call this only after onCreateView. The
        // bar is inserted as child 0 with the full width and the standard bar height.
        if (titleBar == null) {
            titleBar = new TopBar(getContext());
            titleBar.getBackView().setOnClickListener(v -> popBackStack());
            ((ViewGroup) getView()).addView(titleBar, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, TopBar.barHeight(getContext())));
        }
        return titleBar;
    }
}
