/*
 * Shows one page in the layout's WebView, loading the starting intent's "filelist" extra as a URL;
 * the test starts it with a sheet's filelist value.
 */
package com.example.achc.achcywapptest.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.example.achc.achcywapptest.R;

public class WebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("filelist"));
    }
}
