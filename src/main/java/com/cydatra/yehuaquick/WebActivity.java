/*
 * Shows one web page in a WebView and titles the screen from the launching intent; the static
 * startActivity builds that intent with the URL and title extras. The new-task flag lets a
 * non-activity context start it. Clear-top removes any activities above an existing WebActivity in
 * the task instead of stacking another.
 */
package com.cydatra.yehuaquick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class WebActivity extends AppCompatActivity {

    public static final String INTENT_URL = "url";
    public static final String INTENT_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(INTENT_TITLE));
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(intent.getStringExtra(INTENT_URL));
    }

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(INTENT_URL, url)
                .putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }
}
