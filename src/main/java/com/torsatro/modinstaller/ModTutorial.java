/*
 * Shows the tutorial page in a WebView with JavaScript enabled and keeps every followed link
 * inside the same view.
 */
package com.torsatro.modinstaller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ModTutorial extends AppCompatActivity {
    public static final String TUTORIAL_URL = "https://docs.tutorial.example/";
    public WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view,String url) {
                super.onPageFinished(view, url);
                // Each finished page sets the view visible; until then it keeps whatever
                // visibility the layout gives it.
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(false);

        SetUrl(TUTORIAL_URL);
    }
    /**
     * Loads any other address into the same view after onCreate has set it up.
     */
    public void SetUrl(String url)
    {
        webView.loadUrl(url);
    }
}
