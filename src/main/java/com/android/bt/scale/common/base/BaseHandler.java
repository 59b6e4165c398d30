/*
 * Handler that holds its owner only through a weak reference, so getSolid returns null once that
 * owner is collected.
 */
package com.android.bt.scale.common.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class BaseHandler<T> extends Handler {
    private WeakReference<T> weakReference;

    public BaseHandler(T t) {
        weakReference = new WeakReference<>(t);
    }

    protected T getSolid() {
        return weakReference.get();
    }
}
