/*
 * Builds the tabs of an InterceptedFragmentTabHost from a TabNavigatorContent, one per tag, in the
 * order of the tags.
 */
package com.android.bt.scale.widget.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Fills a tab host with the tabs that a screen describes: tab i has the tag getTabTags()[i], the
 * indicator getTabView(i) and shows getFragmentClasses()[i] with getArgs(i).
 */
public class TabNavigator {

    public void setup(Context context, InterceptedFragmentTabHost tabHost, TabNavigatorContent content,
                      FragmentManager fragmentManager, int containerId) {
        // The host must be given its fragment manager and container before any tab is added.
        tabHost.setup(context, fragmentManager, containerId);
        String[] tags = content.getTabTags();
        // The fragment classes are read in parallel with the tags, so fewer classes than tags
        // throws an ArrayIndexOutOfBoundsException.
        Class[] fragments = content.getFragmentClasses();
        for (int i = 0; i < tags.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(tags[i]).setIndicator(content.getTabView(i)), fragments[i], content.getArgs(i));
        }
    }

    public interface TabNavigatorContent {
        View getTabView(int position);

        Class[] getFragmentClasses();

        String[] getTabTags();

        Bundle getArgs(int position);
    }
}
