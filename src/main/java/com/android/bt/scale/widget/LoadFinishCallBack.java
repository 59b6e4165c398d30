package com.android.bt.scale.widget;

/**
 * Told by a list's owner when the page it asked for has answered, so the list may ask again.
 */
public interface LoadFinishCallBack {

    /**
     * @param loading whether a load is still pending; owners pass false once their request has
     *                answered, whether it succeeded or failed
     */
    void loadFinish(boolean loading);
}
