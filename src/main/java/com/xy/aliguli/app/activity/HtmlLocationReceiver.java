/*
 * On a location broadcast, builds HtmlActivity's page url from a fixed base plus the last known
 * location, its address, the encoded phone number and the current time, then loads it in the web
 * view. Without person info or a location, only the loading indicator is dismissed and the url
 * stays at the base.
 */
package com.xy.aliguli.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.util.Base64Encoder;

class HtmlLocationReceiver extends BroadcastReceiver {
	final HtmlActivity activity;

	HtmlLocationReceiver(HtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.dismissLoading();
		// Resetting url first keeps repeated broadcasts from stacking parameters.
		activity.url = "http://webapp.diditaxi.com.cn/?channel=CHANNEL_ID&maptype=baidu&";
		if (activity.app.getPersonInfo() == null
				|| activity.app.getPersonInfo().getBdLocation() == null) {
			return;
		}
		BDLocation location = activity.app.getPersonInfo().getBdLocation();
		activity.url += "fromlat=" + location.getLatitude() + "&fromlng="
				+ location.getLongitude() + "&fromaddr="
				+ Uri.encode(location.getAddrStr()) + "&phone="
				+ encoder(activity.app.getPersonInfo().getPhoneNumber())
				+ "&scheduletime=" + System.currentTimeMillis() + "&d="
				+ System.currentTimeMillis();
		activity.webView.loadUrl(activity.url);
	}

	// encodes the phone number twice
	private String encoder(String str) {
		byte[] encoded = Base64Encoder.encode(str.getBytes(), 2);
		byte[] encodedTwice = Base64Encoder.encode(encoded, 2);
		return new String(encodedTwice);
	}
}
