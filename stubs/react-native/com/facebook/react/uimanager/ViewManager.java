// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (not served by any registry
// here): a native view type for JavaScript. This project registers none.
package com.facebook.react.uimanager;

/**
 * Unlike React Native's, this class is not generic and has no abstract members.
 */
public abstract class ViewManager {
}
