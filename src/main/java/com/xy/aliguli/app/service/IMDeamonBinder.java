/*
 * Binder returned by IMDeamonService.onBind; it keeps a package-visible reference to that service.
 */
package com.xy.aliguli.app.service;

import android.os.Binder;

public class IMDeamonBinder extends Binder {

	final IMDeamonService service;

	public IMDeamonBinder(IMDeamonService service) {
		this.service = service;
	}
}
