/*
 * Presenter contract driven by BaseActivity: setContext first, start once the view is built,
 * detach on destroy, plus RxJava subscription tracking.
 */
package com.pelmevia.kfgj.base;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public interface BasePresenter {

    void setContext(Context context);

    void start();

    void detach();

    <T> void addDisposable(Observable<T> observable, DisposableObserver<T> observer);

    void unDisposable();
}
