/*
 * Keeps a static list of message receivers sorted by ReceiveOrderComparator, highest
 * IM_RECEIVE_ORDER first.
 */
package com.xy.aliguli.app.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class ReceiverRegistry {
	private static ArrayList receivers = new ArrayList();

	/**
	 * Removes every entry of the marker's class, not just this instance; i-- keeps the loop from
	 * skipping the item shifted into the freed slot.
	 */
	public static void unregister(MessageMarker marker) {
		for (int i = 0; i < receivers.size(); i++) {
			if (marker.getClass() == ((MessageMarker) receivers.get(i))
					.getClass()) {
				receivers.remove(i--);
			}
		}
	}

	public static void register(MessageMarker marker, Context context) {
		if (receivers.contains(marker)) {
			return;
		}
		receivers.add(marker);
		// The whole list is re-sorted on each add; the sort is stable, so equal scores keep
		// registration order.
		Collections.sort(receivers, new ReceiveOrderComparator(context));
	}
}
