/*
 * Shows a list of PositionInfo records; each row gives a start time and an address, and adds an
 * end time in a bottom section when the record has one. getView inflates the row layout only when
 * no recycled view is passed in, caches its views in a PositionViewHolder tag, and rebinds those
 * cached views on every call.
 */
package com.xy.aliguli.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.util.DimensionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PositionListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Expected to hold PositionInfo objects, since getView casts each element; a null list gives a
	 * count of zero.
	 */
	private List items;
	/**
	 * Renders epoch milliseconds as the date, two spaces, then the 24-hour time.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm");

	public PositionListAdapter(LinkedList items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row index doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PositionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_show_position_list_item, null);
			holder = new PositionViewHolder();
			holder.beginTimeText = ((TextView) convertView
					.findViewById(R.id.begin_time));
			holder.addressText = ((TextView) convertView
					.findViewById(R.id.address));
			holder.endTimeText = ((TextView) convertView
					.findViewById(R.id.end_time));
			holder.middleLayout = ((RelativeLayout) convertView
					.findViewById(R.id.middle));
			holder.bottomLayout = ((RelativeLayout) convertView
					.findViewById(R.id.bottom));

			convertView.setTag(holder);
		} else {
			holder = (PositionViewHolder) convertView.getTag();
		}
		// items is the LinkedList passed to the constructor, so get walks the list from one end
		// for each row.
		PositionInfo positionInfo = (PositionInfo) items.get(position);
		holder.beginTimeText.setText(timeFormat.format(new Date(positionInfo
				.getTime())));
		holder.addressText.setText(positionInfo.getAddress());
		// 有结束时间时显示结束时间和底部布局
		if (positionInfo.getEndTime() > 0) {
			holder.endTimeText.setText(timeFormat.format(new Date(positionInfo
					.getEndTime())));
			holder.middleLayout.setPadding(0,
					DimensionUtils.dpToPx(context, 20f), 0,
					DimensionUtils.dpToPx(context, 20f));
			holder.bottomLayout.setVisibility(View.VISIBLE);
		} else {
			// Every field set in the other branch is reset here, because a recycled row may still
			// show a previous record's end time, padding and bottom section.
			holder.endTimeText.setText("");
			holder.middleLayout.setPadding(0, 0, 0, 0);
			holder.bottomLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}
