/*
 * Binder returned by IMPushService.onBind; it keeps a package-visible reference to that service.
 */
package com.xy.aliguli.app.service;

import android.os.Binder;

public class IMPushBinder extends Binder {

	final IMPushService service;

	public IMPushBinder(IMPushService service) {
		this.service = service;
	}
}
