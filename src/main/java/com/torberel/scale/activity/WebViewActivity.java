/*
 * Opens the layout's WebView on the intent's "url" extra, with JavaScript on, and puts the "title"
 * extra in the header text.
 */
package com.torberel.scale.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torberel.scale.R;

/** Shows the page that DaltaliaScaleNative.startWebActivity passes as "url", under its "title". */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load in this WebView instead of opening an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing url leaves the page blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
