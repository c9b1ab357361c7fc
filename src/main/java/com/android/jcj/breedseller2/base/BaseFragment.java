package com.android.jcj.breedseller2.base;

import com.trello.rxlifecycle2.components.RxFragment;

/**
 * Fragment 的父类 (随所在页面一起关闭)
 */
public class BaseFragment extends RxFragment {
}
