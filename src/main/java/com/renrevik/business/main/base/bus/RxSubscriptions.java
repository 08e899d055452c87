/*
 * Keeps every RxBus subscription in one static CompositeDisposable shared across the whole app;
 * add stores a subscription and remove takes it out and disposes it.
 */
package com.renrevik.business.main.base.bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 统一管理 RxBus 的订阅，页面销毁时 remove 取消订阅
 */
public class RxSubscriptions {

    private static final CompositeDisposable mSubscriptions = new CompositeDisposable();

    public static void add(Disposable disposable) {
        if (disposable != null) {
            mSubscriptions.add(disposable);
        }
    }

    /**
     * 移除并取消订阅
     */
    public static void remove(Disposable disposable) {
        if (disposable != null) {
            // delete only removes the subscription without disposing it, so dispose is called
            // separately.
            mSubscriptions.delete(disposable);
            disposable.dispose();
        }
    }
}
