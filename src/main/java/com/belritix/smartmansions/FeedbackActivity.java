/*
 * Opens the feedback_form_url string resource in a WebView with JavaScript enabled, keeping
 * navigation inside the view through a default WebViewClient. Nothing else happens on this screen;
 * it closes through normal back navigation.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Shows the app feedback form page (feedback_form_url).
 */
public class FeedbackActivity extends Activity {

    public static final String TAG = "FeedbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        String url = getString(R.string.feedback_form_url);
        FileLog.d(TAG, "loading feedback form " + url);
        WebView webView = findViewById(R.id.feedback_web_view);
        // forms need javascript; keep the pages in this view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
