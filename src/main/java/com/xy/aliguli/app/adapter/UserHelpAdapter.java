/*
 * Shows help entries as question and answer pairs, one inflated row per entry, with its text views
 * cached in a UserHelpViewHolder. A failure while reading or setting either text is caught
 * separately. That field then falls back to the row's position number, and the row still renders.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.UserHelpEntity;

import java.util.ArrayList;

public class UserHelpAdapter extends BaseAdapter {
	private ArrayList items;
	private LayoutInflater inflater;
	private Context context;

	public UserHelpAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		UserHelpViewHolder holder = null;
		if (null == convertView) {
			holder = new UserHelpViewHolder(this);
			convertView = this.inflater.inflate(R.layout.user_help_item, null);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			convertView.setTag(holder);
		} else {
			holder = (UserHelpViewHolder) convertView.getTag();
		}
		
		UserHelpEntity userHelpEntity = (UserHelpEntity) items.get(position);
		// Each field has its own try, so a failing question does not blank the answer; for
		// example, row 3 would show "3" in place of the failing field only.
		try {
			holder.question.setText(userHelpEntity.getQuestion());
		}catch (Exception e) {
			holder.question.setText(position + "");
			e.printStackTrace();
		}
		try {
			holder.answer.setText(userHelpEntity.getAnswer());
		}catch (Exception e) {
			holder.answer.setText(position + "");
			e.printStackTrace();
		}
		
		return convertView;
	}
}
