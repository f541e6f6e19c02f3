/*
 * Opens the address from the "EXTRA_URL" extra in a WebView with JavaScript enabled.
 */
package com.brimeria.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;

public class WebviewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getInstance().getPlayerSession().setContext(this);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        Bundle extras = getIntent().getExtras();
        String url = "";
        if (extras != null) {
            if (extras.containsKey("EXTRA_URL")) {
                url = extras.getString("EXTRA_URL");
            }
        }

        // A plain WebViewClient keeps followed links inside this view instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

}
