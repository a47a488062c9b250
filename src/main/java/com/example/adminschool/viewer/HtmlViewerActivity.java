package com.example.adminschool.viewer;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.adminschool.Site;

/** Shows the HTML that the caller left in Site.HTML_CONTENT[0], such as a printed receipt. */
public class HtmlViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // With a null base URL, relative links and images in the HTML do not resolve.
        // Site.HTML_CONTENT[0] must be set before this screen starts.
        webView.loadDataWithBaseURL(null, Site.HTML_CONTENT[0], "text/html", "UTF-8", null);
    }
}
