/*
 * Ok-button handler for the list sheet. It runs the caller's click action, closes the sheet, and
 * then turns the location fence off. It stores false under the getOldInfo record's IMEI plus
 * "_electronic_fence", and sends LocationService a LOCATION_ACTION intent with isOpen set to
 * false.
 */
package com.xy.aliguli.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.service.LocationService;
import com.xy.aliguli.app.util.SharedPrefs;

class LocationStopListener implements View.OnClickListener {
	private final Dialog dialog;
	private final Context context;
	private final View.OnClickListener okClick;

	/**
	 * 如果点击定位 停止电子围栏的打开
	 */
	LocationStopListener(Dialog dialog, Context context, View.OnClickListener okClick) {
		this.dialog = dialog;
		this.context = context;
		this.okClick = okClick;
	}

	@Override
	public void onClick(View v) {
		// The caller's action runs first and outside the try, so an exception from it stops both
		// the dismiss and the fence shutdown.
		okClick.onClick(v);
		dialog.dismiss();// 关闭位置列表

		// Failures in the preference write or the service start are only printed, so this part
		// never throws out of the click.
		try {
			// With no getOldInfo record the preference step is skipped, but the service still gets
			// the stop intent.
			if (BaseApplication.getInstance().getOldInfo() == null) {

			} else {
				SharedPrefs
						.getInstance(context.getApplicationContext())
						.putBoolean(
								BaseApplication.getInstance().getOldInfo()
										.getImei() + "_electronic_fence",
								false);
			}
			Intent electricService = new Intent(context, LocationService.class);
			electricService.setAction("com.aliguli.LOCATION_ACTION");
			electricService.putExtra("isOpen", false);
			context.startService(electricService);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
