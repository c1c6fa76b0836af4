/*
 * Loads an avatar bitmap into the fragment's header image. It shows the image in grayscale while
 * the fragment's online flag is false and in colour otherwise. Start, failure and cancel do
 * nothing, so the header keeps whatever it already showed.
 */
package com.xy.aliguli.app.activity.callbacks;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xy.aliguli.app.util.BitmapUtils;

class AvatarImageListener implements ImageLoadingListener {
    final HomeFragment fragment;

    AvatarImageListener(HomeFragment homefragment) {
    fragment = homefragment;
    }

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// A null bitmap leaves the header unchanged, and the online flag is read only at
		// completion time.
		if (bitmap != null) {
			if(!fragment.online)
			{
				fragment.headerImage.setImageBitmap(BitmapUtils.toGrayscale(bitmap));
			}
			else
			{
				fragment.headerImage.setImageBitmap(bitmap);
			}
		}
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
