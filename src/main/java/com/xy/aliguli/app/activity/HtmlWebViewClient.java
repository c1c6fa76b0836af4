/*
 * Web view callbacks for HtmlActivity: the loading indicator closes when a page finishes, and a
 * load error shows a network toast and hides the web view. Every navigation is handled here rather
 * than by the WebView itself.
 */
package com.xy.aliguli.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.aliguli.app.R;

class HtmlWebViewClient extends WebViewClient {

	final HtmlActivity activity;

	HtmlWebViewClient(HtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissLoading();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.showToastResId(R.string.network_error);
		activity.webView.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// non-http schemes are handed to another app if one can handle them
		if (!url.substring(0, 4).equals("http")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				webView.loadUrl(url);
			}
		} else {
			webView.loadUrl(url);
		}
		// Returning true tells the WebView the navigation is already handled, since loadUrl or the
		// started activity did the work; https links also begin with http and stay in the view.
		return true;
	}
}
