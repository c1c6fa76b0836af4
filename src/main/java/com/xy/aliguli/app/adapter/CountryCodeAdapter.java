/*
 * Lists country entries with their name and dialing code. A letter header appears above the first
 * row of each letter, and a divider appears only between rows of the same letter. CountryFilter
 * filters the list by replacing the items field and refreshing the adapter, so every method here
 * reads whichever list is current. Dividers follow letter changes between neighbouring rows, so
 * groups display correctly only when equal letters are contiguous.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.CounryEntity;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * Package-visible so that CountryFilter can replace it with filtered results; it starts as the
	 * full list passed to the constructor.
	 */
	List items;
	private CountryFilter filter;
	private LayoutInflater inflater;

	public CountryCodeAdapter(ArrayList items, Context context) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the first character of the entry's letter string as an int char code, taken as
	 * stored without changing its case.
	 */
	public int getFirstLetter(int position) {
		return ((CounryEntity) items.get(position)).getLetter().charAt(0);
	}

	/**
	 * Scans linearly for the first entry whose upper-cased initial equals the given char code, for
	 * example 'C' (67); returns -1 when nothing matches or the list is empty.
	 */
	public int getPositionForLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			if ((((CounryEntity) items.get(i)).getLetter().toUpperCase().charAt(
					0) == letter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Filter getFilter() {
		// Created once and bound to the list that is current at that moment, which is the full
		// list if no filtering has replaced it yet.
		if (filter == null) {
			filter = new CountryFilter(this, items);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever filtering changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder holder;
		// Only a new row is inflated and gets a holder for its child views; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_country_code_item,
					null);
			holder = new CountryViewHolder();
			holder.letterLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_letter_layout);
			holder.letterText = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.countryLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_counry_layout);
			holder.countryName = (TextView) convertView
					.findViewById(R.id.tv_counry_name);
			holder.countryCode = (TextView) convertView
					.findViewById(R.id.tv_counry_code);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (CountryViewHolder) convertView.getTag();
		}
		CounryEntity entity = (CounryEntity) items.get(position);
		int letter = getFirstLetter(position);
		// A header shows only on the first row of its letter: with letters A, A, B, rows 0 and 2
		// show headers and row 1 does not.
		if (position == getPositionForLetter(letter)) {
			holder.letterLayout.setVisibility(View.VISIBLE);
			holder.letterText.setText(entity.getLetter());
		} else {
			holder.letterLayout.setVisibility(View.GONE);
		}
		// no divider before a new letter group or after the last item
		if ((position + 1) < items.size()) {
			// With letters A, A, B, the divider is visible under row 0 and hidden under row 1,
			// because row 2 starts a new group.
			if (entity.getLetter().equals(
					((CounryEntity) items.get(position + 1)).getLetter())) {
				if (position == items.size() - 1) {
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
			} else {
				holder.line.setVisibility(View.GONE);
			}
		} else {
			// Only the last row reaches this branch, so its divider is hidden.
			if (position == items.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
		}
		holder.countryName.setText(entity.getCounryName());
		holder.countryCode.setText(entity.getCounryCode());
		return convertView;
	}
}
