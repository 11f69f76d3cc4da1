/*
 * Shows the page at the intent's EXTRA_URL in a WebView, with EXTRA_TITLE as the title bar text
 * and a left button that finishes.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * A web page under a title bar.
 */
public class WebActivity extends ActivityBase {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		title.setLeftButtonAsFinish(this);

		WebView web = (WebView) findViewById(R.id.web_view);
		// With a WebViewClient set, links followed in the page load inside this WebView instead of
		// being handed to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
