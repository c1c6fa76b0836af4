package com.xy.aliguli.app.activity.callbacks;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.AboutAliguliActivity;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.DeviceListActivity;
import com.xy.aliguli.app.activity.InviteFriendActivity;
import com.xy.aliguli.app.activity.ModifyPasswordActivity;
import com.xy.aliguli.app.activity.PersonInfoActivity;
import com.xy.aliguli.app.activity.UserHelpActivity;
import com.xy.aliguli.app.net.ImServiceCommands;

/**
 * 设置: rows opening the account and device screens, and the message sound switch.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/** Set by SettingVersionReceiver when the home found a new version; About shows it. */
	boolean hasNewVersion = false;
	ImageView newVersionImage;
	private CheckBox soundBox;
	private SettingVersionReceiver versionReceiver;

	public SettingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versionReceiver = new SettingVersionReceiver(this);
		activity.registerReceiver(versionReceiver, new IntentFilter("com.aliguli.ACTION_NEW_VERSION"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		((TextView) findView(R.id.public_titlebar_title)).setText(R.string.main_setting_title);
		findView(R.id.public_titlebar_image_left).setVisibility(View.GONE);
		findView(R.id.public_titlebar_button_right).setVisibility(View.GONE);
		newVersionImage = (ImageView) findView(R.id.new_version);
		soundBox = (CheckBox) findView(R.id.cb_sound);
	}

	@Override
	protected void initData() {
		int rows[] = { R.id.rl_setting_person, R.id.rl_setting_password, R.id.rl_setting_add_device,
				R.id.rl_setting_device_list, R.id.rl_setting_invite, R.id.rl_setting_sound,
				R.id.rl_setting_help, R.id.rl_setting_about };
		for (int row : rows) {
			findView(row).setOnClickListener(this);
		}
		soundBox.setChecked(settings.getBoolean("sound", true));
		newVersionImage.setVisibility(hasNewVersion ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_setting_person:
			intent.setClass(activity, PersonInfoActivity.class);
			break;
		case R.id.rl_setting_password:
			intent.setClass(activity, ModifyPasswordActivity.class);
			break;
		case R.id.rl_setting_add_device:
			intent.setClass(activity, AddDeviceActivity.class);
			activity.startActivityForResult(intent, 102);
			return;
		case R.id.rl_setting_device_list:
			intent.setClass(activity, DeviceListActivity.class);
			break;
		case R.id.rl_setting_invite:
			intent.setClass(activity, InviteFriendActivity.class);
			break;
		case R.id.rl_setting_sound:
			soundBox.toggle();
			ImServiceCommands.playSound(activity, soundBox.isChecked());
			return;
		case R.id.rl_setting_help:
			intent.setClass(activity, UserHelpActivity.class);
			break;
		case R.id.rl_setting_about:
			intent.setClass(activity, AboutAliguliActivity.class);
			intent.putExtra("isHaveNewVersion", hasNewVersion);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(versionReceiver);
		super.onDestroy();
	}
}
