/*
 * Builds the intent that opens this web screen; the page's address travels in its "url" extra, and
 * the caller still has to start the intent itself.
 */
package com.android.bt.scale.other;

import android.content.Context;
import android.content.Intent;

import com.torberel.scale.activity.WebViewActivity;

/**
 * The native version's web page screen (LoginActivity and PrivacyPolicyActivity open the privacy
 * policy in it): the React Native version's WebViewActivity, started with the page's address.
 */
public class WebActivity extends WebViewActivity {

    public static Intent getLaunchIntent(Context context, String url) {
        return new Intent(context, WebActivity.class).putExtra("url", url);
    }
}
