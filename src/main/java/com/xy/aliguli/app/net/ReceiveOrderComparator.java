/*
 * Orders message receivers by an IM_RECEIVE_ORDER integer read from each Activity's manifest
 * meta-data, highest first. Markers that are not Activities, or whose lookup throws, score 1.
 */
package com.xy.aliguli.app.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Comparator;

public class ReceiveOrderComparator implements Comparator {

	Context context = null;

	public ReceiveOrderComparator(Context context) {
		this.context = context;
	}

	public int compareReceiveOrder(MessageMarker o1, MessageMarker o2) {
		Integer o1Score = 1;
		Integer o2Score = 1;
		if (o1 instanceof Activity) {

			try {
				PackageManager pm = context.getPackageManager();
				ComponentName mComponentName = ((Activity) o1)
						.getComponentName();
				ActivityInfo mActivityInfo = pm.getActivityInfo(
						mComponentName, PackageManager.GET_META_DATA);
				Bundle metaData = mActivityInfo.metaData;
				if (metaData != null) {
					// Bundle.getInt returns 0 when the key is absent, so an Activity with other
					// meta-data but no IM_RECEIVE_ORDER ranks below a non-Activity marker scored
					// 1.
					o1Score = metaData.getInt("IM_RECEIVE_ORDER");
				}
			} catch (Exception e) {

			}
		}

		if (o2 instanceof Activity) {

			try {
				PackageManager pm = context.getPackageManager();
				ComponentName mComponentName = ((Activity) o2)
						.getComponentName();
				ActivityInfo mActivityInfo = pm.getActivityInfo(
						mComponentName, PackageManager.GET_META_DATA);
				Bundle metaData = mActivityInfo.metaData;
				if (metaData != null) {
					o2Score = metaData.getInt("IM_RECEIVE_ORDER");
				}
			} catch (Exception e) {
			}
		}
		// The reversed comparison sorts descending: scores 5 for o1 and 1 for o2 give a negative
		// result, so o1 comes first.
		return (o2Score.compareTo(o1Score));
	}

	@Override
	public int compare(Object o1, Object o2) {

		return compareReceiveOrder((MessageMarker) o1, (MessageMarker) o2);
	}
}
