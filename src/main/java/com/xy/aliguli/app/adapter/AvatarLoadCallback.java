/*
 * Finishes an asynchronous avatar load for the device grid. The drawable, or the default header
 * when it is null, is shown as is for an online device and passed through the offline bitmap
 * conversion otherwise.
 */
package com.xy.aliguli.app.adapter;

import android.graphics.drawable.Drawable;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.BitmapUtils;
import com.xy.aliguli.app.util.ImageCallback;
import com.xy.aliguli.app.view.RoundImageView;

class AvatarLoadCallback implements ImageCallback {
	final DeviceListAdapter adapter;
	private final boolean online;

	AvatarLoadCallback(DeviceListAdapter deviceListAdapter, boolean online) {
		this.adapter = deviceListAdapter;
		this.online = online;
	}

	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
		// Cells are found by their URL tag, so a cell that has been recycled for another URL since
		// the request gets nothing.
		RoundImageView imageView = (RoundImageView) adapter.gridView
				.findViewWithTag(imageUrl);
		if (imageView == null) {
			return;
		}
		if (imageDrawable != null) {
			if(online) {
				imageView.setImageDrawable(imageDrawable);
			}else {
				imageView
				.setImageBitmap(BitmapUtils
						.toOfflineBitmap(imageDrawable));
			}
		} else {
			if(online) {
				imageView.setImageResource(R.drawable.default_header);
			}else {
				imageView
				.setImageBitmap(BitmapUtils
						.toOfflineBitmap(adapter.context.getResources().getDrawable(
								R.drawable.default_header)));
			}
		}
	}
}
