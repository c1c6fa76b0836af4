/*
 * Builds and shows a bottom sheet of tappable text rows that spans the screen width, with an
 * optional title and an optional ok button. Each row reports its index and text to an
 * OnItemChosenListener through RadioItemClickListener, which also closes the sheet. The ok button
 * either just dismisses or, when a click handler is given, runs that handler through
 * LocationStopListener, which also switches the location fence off.
 */
package com.xy.aliguli.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.StringUtils;

public class DialogUtils {

	/**
	 * The context must be an Activity or the cast throws; the result is the display width in
	 * pixels.
	 */
	public static int getScreenWidth(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Returns the dialog already showing, so the caller can dismiss it later.
	 */
	public static Dialog showRadioDialog(Context context, String title,
			String[] items, OnItemChosenListener listener, boolean showOk,
			View.OnClickListener okClick) {
		return buildRadioDialog(context, title, items, listener, showOk,
				okClick);
	}

	private static Dialog buildRadioDialog(Context context, String title,
			String[] items, OnItemChosenListener listener, boolean showOk,
			View.OnClickListener onClick) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_radio_layout, null);
		dialog.setContentView(view);
		// A null or empty title hides the whole title bar, not just its text.
		if (StringUtils.isNullOrEmpty(title)) { // 无标题
			View llTitle = view.findViewById(R.id.ll_title_layout);
			llTitle.setVisibility(View.GONE);
		} else {
			TextView titleV = (TextView) view.findViewById(R.id.title);
			titleV.setText(title);
		}

		LinearLayout dialogLayout = (LinearLayout) view
				.findViewById(R.id.dialogLayout);
		// Clears any rows placed in the layout file so that only the given items appear; items
		// must not be null.
		dialogLayout.removeAllViews();
		int itemSize = items.length;
		for (int i = 0; i < items.length; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			tv.setLayoutParams(layoutParams);
			tv.setTextSize(18.0f);
			tv.setText(items[i]);
			tv.setTextColor(context.getResources().getColorStateList(
					R.drawable.dialog_btn_text_selector));
			int padding = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_padding);
			tv.setPadding(padding, padding, padding, padding);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setMaxLines(3);
			// The background depends on position. With 3 items, row 0 gets the top shape, row 1
			// gets the middle shape with padding raised by 10 px, and row 2 gets the bottom shape.
			// A single item is also the last one, so it gets only the bottom shape.
			if (i != itemSize - 1) {
				if (i == 0) {

					tv.setBackgroundResource(R.drawable.dialog_top_selector);

				} else {

					tv.setBackgroundResource(R.drawable.dialog_middle_selector);
					padding = padding + 10;
					tv.setPadding(padding, padding, padding, padding);
				}
			} else {

				tv.setBackgroundResource(R.drawable.dialog_bottom_selector);
			}

			// A null listener leaves the rows as plain text that cannot be tapped.
			if (listener == null) {
				tv.setClickable(false);
			} else {
				tv.setOnClickListener(new RadioItemClickListener(dialog,
						listener, i, tv));
			}
			dialogLayout.addView(tv);
			// A 1 px grey divider goes between rows, so n items get n - 1 dividers.
			if (i != itemSize - 1) {
				TextView line = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(params);
				line.setBackgroundColor(Color.parseColor("#c6c6c6"));
				dialogLayout.addView(line);
			}
		}
		TextView ok = (TextView) view.findViewById(R.id.ok);
		if (onClick == null) {
			ok.setOnClickListener(new OkDismissListener(dialog));
		} else {
			// With a handler, the back key and outside taps cannot close the sheet; only a row or
			// the ok button closes it.
			dialog.setCancelable(false);
			// the ok button runs onClick, closes the dialog and sends the location stop request.
			ok.setOnClickListener(new LocationStopListener(dialog, context, onClick));
		}

		// The ok listener is attached before this check, so hiding ok only keeps the button out of
		// view.
		if (!showOk) {

			View okt = view.findViewById(R.id.ok);
			okt.setVisibility(View.GONE);
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		int width = DialogUtils.getScreenWidth(context);
		// Full screen width; the window sits at the bottom and uses the dialogAnim window
		// animation.
		params.width = width;

		window.setGravity(Gravity.BOTTOM);

		window.setWindowAnimations(R.style.dialogAnim);
		window.setAttributes(params);

		dialog.show();
		return dialog;
	}

}
