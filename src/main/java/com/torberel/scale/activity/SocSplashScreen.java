/*
 * Shows a non-cancelable dialog with the splash layout over an activity and dismisses it later.
 * The dialog and a weak reference to the activity live in static fields so that hide can find
 * them. Both showing and dismissing run on the activity's UI thread, and showWelcomeImage pairs a
 * show with a hide posted 2000 ms later.
 */
package com.torberel.scale.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torberel.scale.R;

import java.lang.ref.WeakReference;

/**
 * @function 显示公司欢迎画面
 */
public class SocSplashScreen {
	/**
	 * Shared by show and hide, and set to null after dismissal so a repeated hide does nothing.
	 */
	private static Dialog mSplashDialog;
	private static WeakReference<Activity> mActivity;
	private static final int NULL_ID = 0;

	/**
	 * 创建并显示启动画面
	 */
	public static void show(final Activity activity, final  boolean windowFullscreen, final int themeResId, final boolean isShow) {
		if (activity == null) {
			return;
		}
		// 保存
		mActivity = new WeakReference<Activity>(activity);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					// A nonzero themeResId wins; otherwise windowFullscreen picks the style. For
					// example, show(a, true, true) passes 0, so the dialog uses
					// SplashScreen_Fullscreen.
					mSplashDialog = new Dialog(activity, themeResId != NULL_ID ? themeResId : windowFullscreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
					mSplashDialog.setContentView(R.layout.splash);
					if(!isShow) {											//隐藏画面图标
						ImageView 	mImageView;
						mImageView = (ImageView)mSplashDialog.getWindow().findViewById(R.id.image2);
						mImageView.setVisibility(View.INVISIBLE);
					}
					mSplashDialog.setCancelable(false);
					if (!mSplashDialog.isShowing()) {
						mSplashDialog.show();
					}
				}
			}
		});
	}

	/**
	 * 使用默认的主题显示启动画面
	 */
	public static void show(final Activity activity,  final boolean full,  final boolean isShow) {
		show(activity, full, NULL_ID, isShow);
	 
	}

	public static void show(final Activity activity) {
		show(activity, true, true);
	}

	/**
	 * 显示欢迎画面
	 */
	public static void showWelcomeImage(final Activity activity, final  boolean isShow) {
		show(activity, true, isShow);
		
		final Handler handler;
		// new Handler() binds to the calling thread's Looper, so this overload must be called from
		// a thread that has one, such as the main thread.
		handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				hide(activity);
			}
		}, 2000);
	}

	/**
	 * 显示欢迎画面
	 */
	public static void showWelcomeImage(final Activity activity) {
		showWelcomeImage(activity, true);
	}
	
	/**
	 * 隐藏启动画面
	 */
	public static void hide(Activity activity) {
		// 参数处理
		if (activity == null) {
			// A null argument falls back to the activity remembered by the last show, and that
			// activity may already have been garbage-collected.
			if (mActivity == null) {
				return;
			}

			activity = mActivity.get();
		}

		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mSplashDialog != null && mSplashDialog.isShowing()) {
					mSplashDialog.dismiss();
					mSplashDialog = null;
				}
			}
		});
	}
	
}
