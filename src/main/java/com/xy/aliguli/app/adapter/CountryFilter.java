/*
 * Filters the country list for CountryCodeAdapter. Matching runs on the filter's worker thread
 * over the list captured at construction, and publishResults swaps the adapter's items and
 * refreshes it. A null or empty query restores that full list.
 */
package com.xy.aliguli.app.adapter;

import android.widget.Filter;

import com.xy.aliguli.app.entity.CounryEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CountryFilter extends Filter {
	final CountryCodeAdapter adapter;
	private List items;

	public CountryFilter(CountryCodeAdapter adapter, List items) {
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
				CounryEntity item = (CounryEntity) iterator.next();
				// String.contains is case-sensitive, so the query "chi" matches no entry named
				// "China".
				if (item.getCounryName().contains(constraint)) {
					filtered.add(item);
				}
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
		// Filter delivers results on the UI thread, so this swap happens on the same thread as
		// getView.
		adapter.items = (List) results.values;
		adapter.notifyDataSetChanged();
	}
}
