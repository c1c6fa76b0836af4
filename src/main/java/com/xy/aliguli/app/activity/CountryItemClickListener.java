/*
 * Sends the tapped country back to whatever started CountryCodeActivity, then closes the picker.
 */
package com.xy.aliguli.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xy.aliguli.app.entity.CounryEntity;

class CountryItemClickListener implements AdapterView.OnItemClickListener {
	final CountryCodeActivity activity;

	CountryItemClickListener(CountryCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CounryEntity obj = (CounryEntity) activity.adapter.getItem(position);
		// A null item is ignored and the screen stays open.
		if (obj != null) {
			Intent resultIntent = new Intent();
			// The name and code go back under the keys "name" and "code" together with RESULT_OK.
			resultIntent.putExtra("name", obj.getCounryName());
			resultIntent.putExtra("code", obj.getCounryCode());
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		}

	}

}
