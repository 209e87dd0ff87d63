/*
 * Lets presenters call back into a screen without knowing its class; MusicBaseActivity implements
 * it.
 */
package com.taldelor.component;

import android.content.Context;

/**
 * What a presenter or a dialog may ask of the screen it works for.
 */
public interface BaseView {
    Context getContext();

    void showTipMessage(String message);

    void dismissLoading();

    void showNetErrorMsg(Throwable throwable);

    /**
     * The key the screen's requests are kept under in RxNetLife; they are cleared with the screen.
     */
    String getNetKey();
}
