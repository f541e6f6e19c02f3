/*
 * Checks the two web page screens: HtmlActivity shows the HTML and title passed in its extras and
 * closes from its back button, while WebviewActivity loads the url passed in its extra.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimeria.AppTestSupport;
import com.brimeria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 33: web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestSupport {

    @Test
    public void htmlShowsUnderItsTitleAndAUrlPageLoadsItsUrl() {
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, new Intent()
                .putExtra("EXTRA_HTML", "<p>Use this service for personal listening only.</p>")
                .putExtra("EXTRA_TITLE", "Terms of use")).setup().get();
        assertEquals("Terms of use", ((TextView) html.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("<p>Use this service for personal listening only.</p>",
                shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // The back image finishes the activity.
        html.findViewById(R.id.img_back).performClick();
        assertTrue(html.isFinishing());

        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("EXTRA_URL", server.getUrl() + "page/about")).setup().get();
        // The url page loads the extra's address unchanged.
        assertEquals(server.getUrl() + "page/about",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
