/*
 * Answers web-page geolocation prompts for HtmlActivity, granting access only when the requesting
 * origin has the same scheme and host as the activity's url, ignoring case.
 */
package com.xy.aliguli.app.activity;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class HtmlChromeClient extends WebChromeClient {
	
	final HtmlActivity activity;
	
	HtmlChromeClient(HtmlActivity activity){
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The final false means the answer is not remembered, so each prompt is checked again.
		callback.invoke(origin, isPageOrigin(origin), false);
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

	// only the site the activity itself opened may read the location
	private boolean isPageOrigin(String origin) {
		String pageUrl = activity.url;
		if (origin == null || pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri requester = Uri.parse(origin);
		String pageHost = page.getHost();
		String pageScheme = page.getScheme();
		return pageHost != null && pageScheme != null
				&& pageHost.equalsIgnoreCase(requester.getHost())
				&& pageScheme.equalsIgnoreCase(requester.getScheme());
	}
}
