/*
 * Binder returned by LocationService.onBind; it keeps a package-visible reference to that service.
 */
package com.xy.aliguli.app.service;

import android.os.Binder;

public class LocationBinder extends Binder {

	final LocationService service;

	public LocationBinder(LocationService service) {
		this.service = service;
	}
}
