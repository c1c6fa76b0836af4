/*
 * After each page load, calls the page's JavaScript codeLatLng with the activity's position x and
 * y, skipping the call when the web view or the position is null.
 */
package com.xy.aliguli.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GoogleMapWebViewClient extends WebViewClient {
	
	final GoogleMapForJSActivity activity;
	
	GoogleMapWebViewClient(GoogleMapForJSActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if (activity.webView != null && activity.positionInfo != null) {
			activity.webView.loadUrl("javascript:codeLatLng("
					+ activity.positionInfo.getX() + ","
					+ activity.positionInfo.getY() + ")");
		}
	}
}
