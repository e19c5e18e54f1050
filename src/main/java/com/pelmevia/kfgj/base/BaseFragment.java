package com.pelmevia.kfgj.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab and page fragments. The presenter comes from initPresenter, which by default
 * asks createPresenter (subclasses override one or the other); it gets the activity as its context
 * before initView and starts after it.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    private T mPresenter;

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    protected T initPresenter() {
        return createPresenter();
    }

    protected T createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.setContext(getActivity());
        }
        initView(root);
        if (mPresenter != null) {
            mPresenter.start();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void dismissLoadingDialog() {
    }
}
