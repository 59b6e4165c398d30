/*
 * Keeps a process-wide stack of open activities so code can find the latest one, close particular
 * ones, or close all and exit. Activities are pushed by addActivity and leave the stack only
 * through the finish methods. The stack itself is static and is created on the first add.
 */
package com.android.bt.scale.common.utils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Stack;

/**
 * 用于管理应用程序的activity
 */
public final class ActivityManager {
    /**
     * Null until addActivity runs; currentActivity and the finishActivity overloads read it
     * without a null check, so they need at least one prior add, and lastElement also throws on an
     * empty stack.
     */
    private static Stack<AppCompatActivity> activityStack;
    private static ActivityManager instance = new ActivityManager();

    public static ActivityManager getAppManager() {
        return instance;
    }

    /**
     * 添加activity
     *
     * @param activity 活动
     */
    public void addActivity(AppCompatActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<AppCompatActivity>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前activity（堆栈中最后一个添加的activity）
     *
     * @return AppCompatActivity
     */
    public AppCompatActivity currentActivity() {
        AppCompatActivity activity = activityStack.lastElement();
        return activity;
    }

    /**
     * 结束当前activity（堆栈中最后一个添加的activity）
     */
    public void finishActivity() {
        AppCompatActivity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的activity
     */
    public void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的第一个activity
     */
    public void finishActivity(Class<?> cls) {
        AppCompatActivity targetAtivity = null;
        // Iterates from the bottom, so the earliest added instance of exactly this class is
        // finished; subclasses do not match.
        for (AppCompatActivity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                targetAtivity = activity;
                break;
            }
        }
        if (targetAtivity != null) {
            finishActivity(targetAtivity);
        }

    }

    public AppCompatActivity getActivity(Class<?> cls) {
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }

        // Searches from the top instead, returning the most recently added instance of exactly
        // this class.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = activityStack.get(i);
            if (activity.getClass().equals(cls))
                return activity;
        }
        return null;
    }

    /**
     * 结束所有activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Finishes every entry without removing any inside the loop, so indices stay valid, then
        // clears the stack in one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {

                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void appExit() {
        finishAllActivity();
        System.exit(0);
    }

    public int getActivitySize() {
        if (activityStack == null) {
            return 0;
        }

        return activityStack.size();
    }
}
