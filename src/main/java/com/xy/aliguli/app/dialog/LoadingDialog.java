/*
 * Shows a busy indicator that cannot be cancelled: a spinning image above a message line, centred
 * in a window that fills the parent's width and is 120 dp tall. The caller shows and dismisses it,
 * and setMessage can change the text at any time.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

public class LoadingDialog extends Dialog {

	private TextView loadingTextView;
	private ImageView loadingImageView;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog3);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingLayout = inflater.inflate(R.layout.loading_dialog, null);
		loadingImageView = (ImageView) loadingLayout
				.findViewById(R.id.iv_loading_icon);
		loadingTextView = (TextView) loadingLayout
				.findViewById(R.id.tv_loading_text);
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		// The animation starts at construction, before the dialog is shown, so the image is
		// already moving when it appears.
		loadingImageView.startAnimation(anim);

		// The back key cannot close it, so it stays until code calls dismiss.
		this.setCancelable(false);
		this.setContentView(loadingLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				DimensionUtils.dpToPx(context, 120.0f));
	}

	public void setMessage(String message) {
		loadingTextView.setText(message);
	}

}
