/*
 * Filters contacts for SystemContactsAdapter on the filter's worker thread. An entry is kept when
 * its name or its phone number contains the query, and publishResults then swaps the adapter's
 * items and redraws. The source is the list captured at construction, and a null or empty query
 * returns that list whole.
 */
package com.xy.aliguli.app.adapter;

import android.widget.Filter;

import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SystemContactsFilter extends Filter {
	final SystemContactsAdapter adapter;
	private List items;

	public SystemContactsFilter(SystemContactsAdapter adapter, List items) {
		super();
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint) {
		Filter.FilterResults result = new Filter.FilterResults();
		if (constraint != null && constraint.length() != 0) {
			List filtered = new ArrayList();
			Iterator iterator = items.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				SystemContactsEntity entity = (SystemContactsEntity) iterator
						.next();
				// An entry is skipped only when neither field matches, and a null or empty field
				// counts as a miss. For example, the query "138" keeps a contact that has no name
				// but whose number contains "138".
				if ((StringUtils.isNullOrEmpty(entity.getContactsName()) || !entity
						.getContactsName().contains(constraint))
						&& (StringUtils.isNullOrEmpty(entity.getPhoneNumber()) || !entity
								.getPhoneNumber().contains(constraint))) {
					continue;
				}
				filtered.add(entity);
			} while (true);
			result.values = filtered;
			result.count = filtered.size();
		} else {
			result.values = items;
			result.count = items.size();
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence charsequence,
			Filter.FilterResults results) {
		adapter.items = (List) results.values;
		adapter.notifyDataSetChanged();
	}
}
