package com.talberel.service.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talberel.service.R;

/**
 * An in-app web page: the toolbar shows the extra "web_title" and the page loads "web_url".
 */
public class WebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("web_title"));
		initToolbar();
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links and redirects stay in this page rather than opening a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(bundle.getString("web_url"));
	}

}
