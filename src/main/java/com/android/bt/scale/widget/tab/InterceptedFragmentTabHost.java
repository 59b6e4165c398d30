/*
 * Adds no behaviour to FragmentTabHost. Its two constructors let it be built in code or inflated
 * from a layout, and TabNavigator.setup fills it with tabs.
 */
package com.android.bt.scale.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The main screen's tab host (android.R.id.tabhost in its layout): each tab shows one fragment in
 * the content container that TabNavigator names.
 */
public class InterceptedFragmentTabHost extends FragmentTabHost {

    public InterceptedFragmentTabHost(Context context) {
        super(context);
    }

    public InterceptedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
