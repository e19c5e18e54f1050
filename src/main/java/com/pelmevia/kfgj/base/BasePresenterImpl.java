package com.pelmevia.kfgj.base;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of every presenter: holds the view and the context, runs each request on the io scheduler
 * with its observer on the main thread, and disposes the requests still running on detach.
 */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter {

    protected Context mContext;
    protected V mView;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public BasePresenterImpl(V view) {
        this.mView = view;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void start() {
    }

    @Override
    public void detach() {
        unDisposable();
    }

    @Override
    public <T> void addDisposable(Observable<T> observable, DisposableObserver<T> observer) {
        mDisposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    @Override
    public void unDisposable() {
        mDisposables.clear();
    }
}
