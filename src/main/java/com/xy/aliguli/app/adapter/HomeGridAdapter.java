/*
 * Builds the home grid from two parallel resource arrays: drawable ids in icons and string ids in
 * labels. The count comes from icons alone, so labels needs at least as many entries.
 * setItemsEnabled toggles a flag and redraws the grid. While the flag is off, the cell whose label
 * is the device manager title gets the hint color and half alpha, and every other cell keeps
 * normal styling.
 */
package com.xy.aliguli.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.R;

@SuppressLint("NewApi")
public class HomeGridAdapter extends BaseAdapter {
	private Context context;
	private int[] icons;
	private int[] labels;
	private LayoutInflater inflater;
	private HomeGridViewHolder holder;
	/**
	 * Starts true, so no cell is greyed until setItemsEnabled(false) is called.
	 */
	private boolean enabled = true;

	public HomeGridAdapter(Context context, int[] icons, int[] labels) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItemsEnabled(boolean enabled) {
		this.enabled = enabled;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return icons != null ? icons.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return icons != null ? icons[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_grid_view_item, null);
			holder = new HomeGridViewHolder(this);
			holder.labelText = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (HomeGridViewHolder) convertView.getTag();
		}
		// The match is by label resource id, not by position. Both branches set the color and the
		// alpha, because a recycled cell may still carry the greyed style from an earlier
		// position.
		if(!enabled && labels[position] == R.string.device_manager_title) {
			holder.labelText.setTextColor(context.getResources().getColor(R.color.hint_text_color));
			holder.icon.setAlpha(0.5f);
		}else {
			holder.labelText.setTextColor(context.getResources().getColor(R.color.text_color));
			holder.icon.setAlpha(1f);
		}
		holder.labelText.setText(labels[position]);
		holder.icon.setImageResource(icons[position]);
		return convertView;
	}
}
