package com.taldelor.musicroom;

import com.taldelor.component.BaseFragment;
import com.taldelor.component.BasePresenter;
import com.taldelor.component.BaseView;

/**
 * Fragment base of this app's pages: a {@link BaseFragment} that presenters and dialogs can use as
 * their {@link BaseView}.
 */
public abstract class MusicBaseFragment<P extends BasePresenter> extends BaseFragment<P> implements BaseView {
}
