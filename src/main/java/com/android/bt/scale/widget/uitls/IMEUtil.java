/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Each static method
 * looks the service up from the given Context and acts at once, and the class keeps no state
 * between calls.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法控制工具类
 *
 */
public class IMEUtil {
    
    /**
     * 打开输入法键盘
     * @param et
     */
    public static void openIME(EditText et, Context context){
        InputMethodManager m = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The direct request is followed by a forced toggle. A toggle flips the keyboard's current
        // state, so it can also hide a keyboard that is already up.
        m.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        
        //打开输入法键盘
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    /**
     * 关闭输入法键盘
     * @param view
     */
    public static void closeIME(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 puts no HIDE_ limit on the request. The view is used only for its window
            // token, so any view in the same window can be passed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
