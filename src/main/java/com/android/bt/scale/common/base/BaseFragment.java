/*
 * Fragment base that splits setup into two hooks. init runs in onCreate, before any view exists,
 * and initView receives the newly inflated layout from getLayoutId. doDestroy runs after the
 * fragment is destroyed.
 */
package com.android.bt.scale.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化，没有设置布局文件的
     */
    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }


    /**
     * 初始化View
     */
    protected abstract void initView(View v);

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    protected abstract void doDestroy();

    public void showLoading() {
        // Loading calls reach the host's dialog only when the host is a BaseActivity; otherwise
        // they do nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void setLoadingDialogMessage(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setLoadingDialogMessage(message);
        }
    }




    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * 设置布局
     */
    protected abstract int getLayoutId();
}
