/*
 * Shows a fixed-size centred alert with a title, text, an optional icon and up to two buttons.
 * Callers set button labels with setButtonTexts, then fill in the content and the confirm action
 * with setupContent. setupContent decides whether the dialog can be cancelled from the cancel
 * button's visibility at that moment, so the order of these two calls matters.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.DimensionUtils;

public class ButtonDialog extends Dialog {

	private Button confirmButton, cancelButton;
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;

	public ButtonDialog(Context context) {
		super(context, R.style.loading_dialog3);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadingLayout = inflater.inflate(R.layout.alert_dialog_button,
				null);
		titleView = (TextView) loadingLayout.findViewById(R.id.tv_title);
		contentView = (TextView) loadingLayout.findViewById(R.id.tv_contant);
		iconView = (ImageView) loadingLayout.findViewById(R.id.iv_icon);
		confirmButton = (Button) loadingLayout.findViewById(R.id.confirm);
		cancelButton = (Button) loadingLayout.findViewById(R.id.cancel);

		// Starts non-cancelable; setupContent may change this.
		this.setCancelable(false);
		this.setContentView(loadingLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER_VERTICAL);
		// 280 x 330 dp, converted to pixels for the current screen density.
		window.setLayout(DimensionUtils.dpToPx(context, 280.0f),
				DimensionUtils.dpToPx(context, 330.0f));
	}

	/**
	 * Each argument is a string resource id; -1 hides that button instead of setting its text.
	 */
	public void setButtonTexts(int confirmText, int cancelText) {
		if (confirmText == -1) {
			confirmButton.setVisibility(View.GONE);
		} else {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(confirmText);
		}

		if (cancelText == -1) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
		}
	}

	/**
	 * A resId of 0 keeps the icon from the layout. A null listener gives a one-button alert whose
	 * confirm button only dismisses. Otherwise the caller's listener replaces the dismiss and must
	 * close the dialog itself. The cancel button always dismisses.
	 */
	public void setupContent(String title, String content, int resId,
			View.OnClickListener listener) {
		titleView.setText(title);
		contentView.setText(content);
		if (resId != 0) {
			iconView.setImageResource(resId);
		}

		if (listener == null) {
			confirmButton.setOnClickListener(new ConfirmDismissListener(this));
			cancelButton.setVisibility(View.GONE);
		} else {
			confirmButton.setOnClickListener(listener);
		}

		cancelButton.setOnClickListener(new CancelDismissListener(this));

		// The back key can close the dialog only while a cancel button shows. For example, a null
		// listener hides cancel, so the dialog is not cancelable.
		if (cancelButton.getVisibility() == View.VISIBLE) {
			this.setCancelable(true);
		} else {
			this.setCancelable(false);
		}
	}
	
}
