/*
 * Binds device entries to grid cells that show a nickname, a new-message badge and a round avatar.
 * The badge state comes from two sources: the application's pending map keyed by the entry's
 * getImei value, and the stored notification count for that device and the signed-in user. Avatars
 * are requested from AsyncImageLoader after the cell is tagged with the image URL. A drawable
 * returned at once is shown directly; otherwise the default header is shown until
 * AvatarLoadCallback finds the cell by its tag. For offline devices, every image goes through the
 * offline bitmap conversion.
 */
package com.xy.aliguli.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.util.AsyncImageLoader;
import com.xy.aliguli.app.util.BitmapUtils;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.MyGridView;
import com.xy.aliguli.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Package-visible so that AvatarLoadCallback can load the default header drawable for offline
	 * cells.
	 */
	Context context;
	private List items;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	/**
	 * Holder of the row bound most recently; it is overwritten on every getView call.
	 */
	private DeviceViewHolder holder;
	/**
	 * AvatarLoadCallback searches this view for the cell whose tag equals a finished image URL.
	 */
	MyGridView gridView;
	private MessageDao messageStore;

	public DeviceListAdapter(ArrayList items, Context context, MyGridView gridView, MessageDao messageStore) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new AsyncImageLoader();
		this.gridView = gridView;
		this.messageStore = messageStore;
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_device_list_item,
					null);
			holder = new DeviceViewHolder(this);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_header);
			holder.deleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_delete_icon);
			holder.newMsgBadge = (ImageView) convertView
					.findViewById(R.id.new_msg);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
			// Clears the old avatar so a recycled cell does not show the previous device's picture
			// while the new one loads.
			holder.avatar.setImageDrawable(null);
		}
		OldInfoEntity entity = (OldInfoEntity) items.get(position);
		holder.nameText.setText(entity.getNickname());

		BaseApplication application = (BaseApplication) context.getApplicationContext();
		// A non-empty pending entry for this device turns the badge on.
		if (!StringUtils.isNullOrEmpty((String) application.pendingByGroup.get(entity.getImei()))) {
			holder.newMsgBadge.setVisibility(View.VISIBLE);
		} else {
			holder.newMsgBadge.setVisibility(View.INVISIBLE);
		}
		// Badge also shows when stored notifications for this device and the current user are
		// above zero; it hides only when neither holds.
		if (messageStore.countNotifications(entity.getImei(), BaseApplication.getInstance().getPersonInfo()
				.getUsername(context)) > 0) {
			holder.newMsgBadge.setVisibility(View.VISIBLE);
		} else if (StringUtils.isNullOrEmpty((String) application.pendingByGroup.get(entity.getImei()))) {
			holder.newMsgBadge.setVisibility(View.INVISIBLE);
		}

		boolean isOnLine = entity.isOnline();
		if (holder.avatar != null) {
			if (!StringUtils.isNullOrEmpty(entity.getHeaderUrl())
					&& imageLoader != null) {
				// The tag must be set before loadImage so that a later callback can find this
				// cell; if a rebind retags the cell with another URL, the earlier result no longer
				// matches.
				holder.avatar.setTag(entity.getHeaderUrl());
				Drawable cachedImage = this.imageLoader.loadImage(
						entity.getImei(), entity.getHeaderUrl(),
						new AvatarLoadCallback(this, isOnLine));
				// No drawable is available yet, so the default header is shown, greyed for an
				// offline device, until the callback replaces it.
				if (cachedImage == null) {
					if(entity.isOnline()) {
						holder.avatar.setImageResource(R.drawable.default_header);
					}else {
						holder.avatar
						.setImageBitmap(BitmapUtils
								.toOfflineBitmap(context.getResources()
										.getDrawable(
												R.drawable.default_header)));
					}
				} else {
					if(entity.isOnline()) {
						holder.avatar.setImageDrawable(cachedImage);
					}else {
						holder.avatar
						.setImageBitmap(BitmapUtils
								.toOfflineBitmap(cachedImage));
					}
				}
			} else {
				// With no URL, the default header stays in place for this cell.
				if(entity.isOnline()) {
					holder.avatar.setImageResource(R.drawable.default_header);
				}else {
					holder.avatar
					.setImageBitmap(BitmapUtils
							.toOfflineBitmap(context.getResources().getDrawable(
									R.drawable.default_header)));
				}
			}
		} else {
			if(entity.isOnline()) {
				holder.avatar.setImageResource(R.drawable.default_header);
			}else {
				holder.avatar
				.setImageBitmap(BitmapUtils
						.toOfflineBitmap(context.getResources().getDrawable(
								R.drawable.default_header)));
			}
		}
		return convertView;
	}
}
