/*
 * Hooks a screen calls on its presenter, in this order: attach, then destroy.
 */
package com.taldelor.component;

import android.content.Context;

/**
 * Presenter of a screen: attached when the screen is created, told when it is destroyed.
 */
public interface BasePresenter {
    void onAttach(Context context);

    void onDestroy();
}
