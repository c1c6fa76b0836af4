/*
 * Toggles the checkbox in a clicked contact row and records the new state in the adapter at that
 * position. It then has the adapter collect the selected entries from contactList. A row without a
 * cb_select checkbox is ignored.
 */
package com.xy.aliguli.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.xy.aliguli.app.R;

class SelectContactsItemClick implements AdapterView.OnItemClickListener {
	
	final SelectSystemContactsActivity activity;

	SelectContactsItemClick(SelectSystemContactsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox chk = (CheckBox) view.findViewById(R.id.cb_select);
		if (chk != null) {
			chk.setChecked(chk.isChecked() ? false : true);
			activity.contactsAdapter.setSelectedAt(position,
					chk.isChecked());
			activity.contactsAdapter
					.collectSelected(activity.contactList);
		}
	}
}
