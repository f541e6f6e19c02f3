/*
 * Screen that shows an HTML string and a title from the intent extras in a WebView, with a back
 * image that closes it. Both extras are read only when EXTRA_HTML is present; otherwise the page
 * and the title stay empty.
 */
package com.brimeria.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brimeria.R;
import com.brimeria.core.ServiceLocator;

public class HtmlActivity extends AppCompatActivity {

    WebView webView;
    TextView titleView;
    ImageView backImage;
    String html = "";
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the player session's context, as CoreActivity does for its
        // subclasses.
        ServiceLocator.getInstance().getPlayerSession().setContext(this);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        titleView = findViewById(R.id.txt_title);
        backImage = findViewById(R.id.img_back);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("EXTRA_HTML")) {
            html = extras.getString("EXTRA_HTML");
            title = extras.getString("EXTRA_TITLE");
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText(title);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Renders the string directly as inline HTML in UTF-8 rather than fetching a page.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }
}
