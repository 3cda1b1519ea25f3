/*
 * ViewModel base that gathers RxJava subscriptions and disposes them together when the ViewModel
 * is cleared, so pending requests stop delivering to a finished screen.
 */
package com.zenvirix.base;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 收集请求的 Disposable，ViewModel 清除时一起取消
 */
public class BaseViewModel extends ViewModel {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected void addToList(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes every added subscription but leaves the container usable, so a
        // Disposable added afterwards is disposed only by a later clear.
        compositeDisposable.clear();
    }
}
