package com.xy.aliguli.app.activity.callbacks;

import android.graphics.Bitmap;
import android.view.View;

import com.xy.aliguli.app.util.BitmapUtils;

class AvatarImageListener implements com.b.a.b.f.a_2 {
    final HomeFragment fragment;

    AvatarImageListener(HomeFragment homefragment) {
    fragment = homefragment;
    }

	@Override
	public void a(String imageUri, View view) {
		
	}
	
	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b reason) {
	}
	
	@Override
	public void a(String imageUri, View view, Bitmap bitmap) {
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
	public void b(String imageUri, View view) {
	}
}
