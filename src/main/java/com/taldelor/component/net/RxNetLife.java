/*
 * A single instance maps each screen key to a CompositeDisposable. add creates the group on first
 * use, and clear removes and disposes it, so a later add with the same key starts a new group.
 * Both methods are synchronized, so calls from different threads do not race on the HashMap.
 */
package com.taldelor.component.net;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求生命周期：按页面的 key 保存订阅，页面销毁时 clear(key) 取消并移除
 */
public class RxNetLife {

    private static final RxNetLife INSTANCE = new RxNetLife();

    private final Map<String, CompositeDisposable> disposables = new HashMap<>();

    public static RxNetLife getNetLife() {
        return INSTANCE;
    }

    /**
     * A null disposable (a subscription that was never made) is ignored.
     */
    public synchronized void add(String key, Disposable disposable) {
        if (disposable == null) {
            return;
        }
        CompositeDisposable composite = disposables.get(key);
        if (composite == null) {
            composite = new CompositeDisposable();
            disposables.put(key, composite);
        }
        composite.add(disposable);
    }

    public synchronized void clear(String key) {
        // Removing before disposing leaves nothing under the key; an unknown key does nothing.
        CompositeDisposable composite = disposables.remove(key);
        if (composite != null) {
            composite.dispose();
        }
    }
}
