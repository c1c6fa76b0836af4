/*
 * Lists phone contacts with a checkbox, a letter header on the first row of each letter and
 * dividers inside a letter group. Selection is stored on the entities: setSelectedAt and
 * setAllSelected mark them and redraw. collectSelected copies the marked entries of a given list
 * into a snapshot, and getSelectedItems returns that snapshot. Callers must therefore run
 * collectSelected before getSelectedItems, or they receive the previous snapshot.
 * SystemContactsFilter replaces the items field with filtered results.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.crash.CrashLogger;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemContactsAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * The current, possibly filtered, list; SystemContactsFilter writes it, so positions refer to
	 * the filtered view.
	 */
	List items;
	private SystemContactsFilter filter;
	private LayoutInflater inflater;
	/**
	 * Snapshot that collectSelected clears and refills on each call; selection changes made
	 * afterwards do not update it.
	 */
	private ArrayList selectedItems;

	public SystemContactsAdapter(ArrayList items, Context context) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItems = new ArrayList();
	}

	public int getFirstLetter(int position) {
		return ((SystemContactsEntity) items.get(position)).getLetter()
				.charAt(0);
	}

	/**
	 * Compares the key with the first character of the contact name, or with the first character
	 * of the phone number when the name is null or empty. For example, the key "J" finds the first
	 * contact named "John". The comparison is case-sensitive, and the method returns -1 when
	 * nothing matches.
	 */
	public int findPositionByInitial(String keyWord) {
		for (int i = 0; i < getCount(); i++) {
			SystemContactsEntity entity = (SystemContactsEntity) items.get(i);
			String initial = StringUtils.isNullOrEmpty(entity.getContactsName()) ? entity
					.getPhoneNumber().substring(0, 1) : entity
					.getContactsName().substring(0, 1);
			if (keyWord.equals(initial)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the list passed in rather than the field, so passing the full list also counts
	 * selections hidden by a filter; the returned count equals the snapshot size.
	 */
	public int collectSelected(List items) {
		int selectCount = 0;
		selectedItems.clear();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (((SystemContactsEntity) items.get(i)).isSelected()) {
					selectCount++;
					selectedItems.add(items.get(i));
				}
			}
		}
		return selectCount;
	}

	/**
	 * Logs each selected entry's number from 1, without its name or phone number, then returns the
	 * snapshot list itself.
	 */
	public ArrayList getSelectedItems() {
		for (int i = 0; i < selectedItems.size(); i++) {
			CrashLogger.writeLog(CrashLogger.getLogFile(),
					"SystemContactsAdapter", "selectList " + (i + 1), null);
		}
		return selectedItems;
	}

	/**
	 * The index refers to the current list. Filtered lists hold the same entity objects, so the
	 * mark also shows in the full list.
	 */
	public void setSelectedAt(int i, boolean isSelected) {
		((SystemContactsEntity) items.get(i)).setSelected(isSelected);
		notifyDataSetChanged();
	}

	/**
	 * Marks only the entries in the current list, so while a filter is active the hidden contacts
	 * keep their state.
	 */
	public void setAllSelected(boolean isAllSelected) {
		for (int i = 0; i < items.size(); i++) {
			((SystemContactsEntity) items.get(i)).setSelected(isAllSelected);
		}
		notifyDataSetChanged();
	}

	public int getPositionForLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			if ((((SystemContactsEntity) items.get(i)).getLetter()
					.toUpperCase().charAt(0) == letter)) {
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
		// Created once, capturing the list that is current at that time as the source for every
		// later query.
		if (filter == null) {
			filter = new SystemContactsFilter(this, items);
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemContactsViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_select_system_contacts_item, null);
			holder = new SystemContactsViewHolder();
			holder.letterLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_letter_layout);
			holder.letterText = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.selectBox = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_headimg);
			holder.contactsName = (TextView) convertView
					.findViewById(R.id.tv_contacts_name);
			holder.phoneNumber = (TextView) convertView
					.findViewById(R.id.tv_phone_number);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (SystemContactsViewHolder) convertView.getTag();
		}
		SystemContactsEntity entity = (SystemContactsEntity) items.get(position);
		int letter = getFirstLetter(position);
		// Set on every bind, so a recycled row never keeps the previous contact's check state.
		holder.selectBox.setChecked(entity.isSelected());
		// With letters A, B, B, rows 0 and 1 show headers and row 2 does not.
		if (position == getPositionForLetter(letter)) {
			holder.letterLayout.setVisibility(View.VISIBLE);
			holder.letterText.setText(entity.getLetter());
		} else {
			holder.letterLayout.setVisibility(View.GONE);
		}
		// no divider before a new letter group or after the last item
		if ((position + 1) < items.size()) {
			// The divider shows only when the next row has the same letter.
			if (entity.getLetter().equals(
					((SystemContactsEntity) items.get(position + 1))
							.getLetter())) {
				if (position == items.size() - 1) {
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
			} else {
				holder.line.setVisibility(View.GONE);
			}
		} else {
			// Only the last row reaches this branch, and its divider is hidden.
			if (position == items.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
		}
		holder.contactsName.setText(entity.getContactsName());
		holder.phoneNumber.setText(entity.getPhoneNumber());
		return convertView;
	}
}
