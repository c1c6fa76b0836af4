package com.xy.aliguli.app.activity.callbacks;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.activity.AddDeviceActivity;
import com.xy.aliguli.app.activity.DeviceListActivity;
import com.xy.aliguli.app.activity.DeviceManagerActivity;
import com.xy.aliguli.app.activity.ElectronicFenceActivity;
import com.xy.aliguli.app.activity.GoogleMapActivity;
import com.xy.aliguli.app.activity.GoogleMapForJSActivity;
import com.xy.aliguli.app.activity.HtmlActivity;
import com.xy.aliguli.app.activity.InviteFriendActivity;
import com.xy.aliguli.app.activity.RemindListActivity;
import com.xy.aliguli.app.activity.ShowFootprintsMapActivity;
import com.xy.aliguli.app.activity.ShowPositionMapActivity;
import com.xy.aliguli.app.adapter.DeviceListAdapter;
import com.xy.aliguli.app.adapter.HomeGridAdapter;
import com.xy.aliguli.app.db.ContactsHelper;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.download.DownloadTask;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.entity.SystemContactsEntity;
import com.xy.aliguli.app.net.ImServiceCommands;
import com.xy.aliguli.app.net.ProtocolMessageBuilder;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.PinyinInitials;
import com.xy.aliguli.app.util.StoragePaths;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 首页: the current watch (avatar, name, online state, battery, last position), the carer, the followed
 * watches, and the menu of the screens reached from here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener {

	/** Messages: 1/2 update download progress/done, 101 battery, 102 address, 103 watch header, 105 reload, 107 redraw the watches, 109 logged out. */
	public static Handler handler;

	/** Menu entries: icons and labels in the same order; HomeMenuClickListener opens them by label. */
	final int menuIcons[] = { R.drawable.main_menu_position, R.drawable.main_menu_footprints,
			R.drawable.main_menu_fence, R.drawable.main_menu_remind, R.drawable.main_menu_device_manager,
			R.drawable.main_menu_device_list, R.drawable.main_menu_add_device, R.drawable.main_menu_invite,
			R.drawable.main_menu_car, R.drawable.main_menu_medical, R.drawable.main_menu_dingdang,
			R.drawable.main_menu_58, R.drawable.main_menu_fun, R.drawable.main_menu_google_map,
			R.drawable.main_menu_web_map };
	final int menuLabels[] = { R.string.show_position_title, R.string.footprints,
			R.string.electronic_fence_title, R.string.main_menu_remind, R.string.device_manager_title,
			R.string.main_menu_device_list, R.string.add_device_title, R.string.invite_friend_title,
			R.string.car, R.string.medical, R.string.dingdang, R.string.home_58, R.string.fun,
			R.string.main_menu_google_map, R.string.main_menu_web_map };

	String batteryLevel = "0%";
	String address = "";
	String apkUrl = "";
	String username;
	boolean soundOn = true;
	boolean online = false;
	int downloadProgress;
	PositionInfo positionInfo;
	ImageView headerImage;
	OldInfoEntity oldInfo;
	ArrayList<OldInfoEntity> oldInfoList = new ArrayList<OldInfoEntity>();
	DeviceListAdapter deviceAdapter;
	MyGridView deviceGrid;
	HomeGridAdapter menuAdapter;
	TextView nameText;
	TextView stateText;
	TextView batteryText;
	TextView addressText;
	TextView userText;
	private MyGridView menuGrid;
	private LocationStateReceiver stateReceiver;
	private GeoCoder geoCoder;

	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = app.getPersonInfo().getUsername(activity);
		soundOn = settings.getBoolean("sound", true);
		handler = new HomeHandler(this);
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		stateReceiver = new LocationStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.ACTION_LOCATION_UPDATE");
		filter.addAction("com.aliguli.im.REPLY_RECEIVED");
		activity.registerReceiver(stateReceiver, filter);
		uploadContacts();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		((TextView) findView(R.id.public_titlebar_title)).setText(R.string.app_name);
		findView(R.id.public_titlebar_image_left).setVisibility(View.GONE);
		findView(R.id.public_titlebar_button_right).setVisibility(View.GONE);
		headerImage = (ImageView) findView(R.id.iv_header);
		nameText = (TextView) findView(R.id.tv_name);
		stateText = (TextView) findView(R.id.tv_state);
		batteryText = (TextView) findView(R.id.tv_battery);
		addressText = (TextView) findView(R.id.tv_address);
		userText = (TextView) findView(R.id.tv_user);
		deviceGrid = (MyGridView) findView(R.id.gv_device_list);
		menuGrid = (MyGridView) findView(R.id.gv_menu);
	}

	@Override
	protected void initData() {
		deviceAdapter = new DeviceListAdapter(oldInfoList, activity, deviceGrid, app.getMessageDao());
		deviceGrid.setAdapter(deviceAdapter);
		menuAdapter = new HomeGridAdapter(activity, menuIcons, menuLabels);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setOnItemClickListener(new HomeMenuClickListener(this));
		loadHome();
	}

	/**
	 * Asks the server for the carer's profile and, with a current watch, for its state and its group.
	 */
	final void loadHome() {
		if (oldInfo != app.getOldInfo()) {
			online = false;
			positionInfo = null;
		}
		oldInfo = app.getOldInfo();
		String udid = DeviceUtils.getUdid(activity);
		showProgress(getString(R.string.loading));
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("udid", udid);
		AsyncHttpUtil.post("http://api.service.example//user/userinfo.php", params, new ProfileInfoHandler(this));
		if (oldInfo == null) {
			handler.sendEmptyMessage(103);
			return;
		}
		RequestParams homeParams = new RequestParams();
		homeParams.put("user", username);
		homeParams.put("udid", udid);
		homeParams.put("mobile", oldInfo.getImei());
		AsyncHttpUtil.post("http://api.service.example//user/home.php", homeParams, new HomeInfoHandler(this));
		RequestParams groupParams = new RequestParams();
		groupParams.put("user", username);
		groupParams.put("mobile", oldInfo.getImei());
		groupParams.put("udid", udid);
		groupParams.put("action", "list");
		AsyncHttpUtil.post("http://api.service.example//user/admingroup.php", groupParams, new GroupInfoHandler(this));
	}

	/**
	 * The watch's last fix; its address comes from the reverse geocoder (message 102).
	 */
	final void applyPositionInfo(JSONObject info) {
		positionInfo = new PositionInfo(info.getDoubleValue("x"), info.getDoubleValue("y"));
		positionInfo.setTime(info.getLongValue("time") * 1000);
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(new LatLng(positionInfo.getX(), positionInfo.getY()));
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(converter.convert()));
	}

	/**
	 * The user's watches ("list": mobile, names, image): the grid, the current watch's name and avatar,
	 * and a getstate for each, answered through LocationStateReceiver.
	 */
	final void applyAccountInfo(JSONObject json) {
		oldInfoList.clear();
		JSONArray list = json.getJSONArray("list");
		ProtocolMessageBuilder builder = new ProtocolMessageBuilder();
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject item = list.getJSONObject(i);
			OldInfoEntity entity = new OldInfoEntity();
			entity.setImei(item.getString("mobile"));
			entity.setNickname(item.getString("names"));
			entity.setHeaderUrl(item.getString("image"));
			oldInfoList.add(entity);
			app.getOldInfoDao().saveOldInfo(entity);
			if (oldInfo != null && entity.getImei().equals(oldInfo.getImei())) {
				oldInfo.setNickname(entity.getNickname());
				oldInfo.setHeaderUrl(entity.getHeaderUrl());
			}
			ImServiceCommands.sendRequest(activity, builder.buildGetStateMessage(builder.currentTimestamp(), username, entity.getImei()));
		}
		app.oldInfos = oldInfoList;
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * The carer's own profile.
	 */
	final void applyUserInfo(JSONObject json) {
		app.getPersonInfo().setNickname(json.getString("nickname"));
		app.getPersonInfo().setSex(json.getString("sex"));
		app.getPersonInfo().setBirthday(json.getString("birthday"));
		app.getPersonInfo().setHeaderUrl(json.getString("headimag"));
		userText.setText(StringUtils.isNullOrEmpty(json.getString("nickname")) ? username : json.getString("nickname"));
	}

	/**
	 * The watch's group: the members for the voice chat, and whether this user is the admin
	 * (the device manager entry is dimmed otherwise).
	 */
	final void loadAdmins(JSONArray list) {
		app.groupMembers.clear();
		for (int i = 0; i < list.size(); i++) {
			JSONObject item = list.getJSONObject(i);
			SetAdminEntity admin = new SetAdminEntity();
			admin.setUsername(item.getString("username"));
			admin.setName(item.getString("name"));
			admin.setIamgeUrl(item.getString("headimag"));
			app.groupMembers.put(item.getString("username"), admin);
			if (item.getString("username").equals(username) && oldInfo != null) {
				oldInfo.setAdmin(item.getString("admin"));
			}
		}
		menuAdapter.setItemsEnabled(oldInfo != null && "1".equals(oldInfo.getAdmin()));
	}

	/** Message 103: the current watch's name, online state and avatar (grey while offline). */
	final void showHeader() {
		if (oldInfo == null) {
			nameText.setText(R.string.main_home_no_watch);
			stateText.setText("");
			return;
		}
		nameText.setText(StringUtils.isNullOrEmpty(oldInfo.getNickname(oldInfo.getImei())) ? oldInfo.getImei() : oldInfo.getNickname(oldInfo.getImei()));
		stateText.setText(online ? R.string.main_home_online : R.string.main_home_offline);
		ImageLoader.getInstance().displayImage(oldInfo.getHeaderUrl(), headerImage, new AvatarImageListener(this));
	}

	/**
	 * Phone contacts, sorted by letter for the contact pickers; those added since the last upload are sent.
	 */
	private void uploadContacts() {
		ArrayList<SystemContactsEntity> contacts = ContactsHelper.getInstance().loadContacts(activity);
		if (contacts == null) {
			return;
		}
		for (SystemContactsEntity contact : contacts) {
			contact.setLetter(PinyinInitials.getInitial(contact.getContactsName()));
		}
		Collections.sort(contacts, new SystemContactsComparator(this));
		app.systemContacts = contacts;
		ArrayList<SystemContactsEntity> added = ContactsHelper.getInstance().loadContactsAfter(activity, settings.getInt(username + "_contact"));
		if (added == null) {
			return;
		}
		JSONArray array = new JSONArray();
		int lastId = 0;
		for (SystemContactsEntity contact : added) {
			JSONObject item = new JSONObject();
			item.put("name", contact.getContactsName());
			item.put("phone", contact.getPhoneNumber());
			array.add(item);
			lastId = Math.max(lastId, contact.getId());
		}
		RequestParams params = new RequestParams();
		params.put("user", username);
		params.put("udid", DeviceUtils.getUdid(activity));
		params.put("contacts", array.toJSONString());
		AsyncHttpUtil.post("http://api.service.example//user/contacts.php", params, new ContactUploadHandler(this, lastId));
	}

	/** Opens the screen of a menu entry. */
	final void openMenu(int label) {
		Intent intent = new Intent();
		switch (label) {
		case R.string.show_position_title:
			if (positionInfo == null) {
				showMessageRes(R.string.no_address);
				return;
			}
			intent.setClass(activity, ShowPositionMapActivity.class);
			intent.putExtra("positionInfo", positionInfo);
			break;
		case R.string.footprints:
			intent.setClass(activity, ShowFootprintsMapActivity.class);
			break;
		case R.string.main_menu_google_map:
		case R.string.main_menu_web_map:
			if (positionInfo == null) {
				showMessageRes(R.string.no_address);
				return;
			}
			intent.setClass(activity, label == R.string.main_menu_google_map ? GoogleMapActivity.class : GoogleMapForJSActivity.class);
			intent.putExtra("positionInfo", positionInfo);
			break;
		case R.string.electronic_fence_title:
			intent.setClass(activity, ElectronicFenceActivity.class);
			// the watch's last fix, which the fence's LocationService measures the phone against
			intent.putExtra("positionInfo", positionInfo);
			break;
		case R.string.main_menu_remind:
			intent.setClass(activity, RemindListActivity.class);
			break;
		case R.string.device_manager_title:
			intent.setClass(activity, DeviceManagerActivity.class);
			break;
		case R.string.main_menu_device_list:
			intent.setClass(activity, DeviceListActivity.class);
			startActivityForResult(intent, 100);
			return;
		case R.string.add_device_title:
			// MainActivity reloads the home (105) when a watch was added (request 102, result 101)
			intent.setClass(activity, AddDeviceActivity.class);
			activity.startActivityForResult(intent, 102);
			return;
		case R.string.invite_friend_title:
			intent.setClass(activity, InviteFriendActivity.class);
			break;
		default:
			intent.setClass(activity, HtmlActivity.class);
			intent.putExtra("type", label == R.string.car ? "car" : label == R.string.medical ? "medical"
					: label == R.string.dingdang ? "dingdang" : label == R.string.home_58 ? "58" : "fun");
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// another watch was picked in the device list
		if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {
			loadHome();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The forced update dialog's button: downloads the new version (messages 1 and 2). */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			hideConfirmDialog();
			DownloadTask task = new DownloadTask(apkUrl, new DownloadProgressListener(this));
			task.setSavePath(StoragePaths.getApkDir() + File.separator + apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
			task.start();
		}
	}

	final void installApk(String name) {
		File file = new File(StoragePaths.getApkDir(), name);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || positionInfo == null) {
			return;
		}
		address = result.getAddress();
		positionInfo.setAddress(address);
		handler.sendEmptyMessage(102);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(stateReceiver);
		geoCoder.destroy();
		handler = null;
		super.onDestroy();
	}
}
