/*
 * Shows one position on a Google map. onCreate reads a PositionInfo from the intent and asks the
 * map fragment for the map. onMapReady then zooms to level 14, centres on the position, drops an
 * untitled marker and starts a MarkerNotifier thread. Message 101 on the handler adds a titled
 * marker at the same position. Picking a position from ShowPositionListActivity replaces
 * positionInfo and redraws through the stored map.
 */
package com.xy.aliguli.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.PositionInfo;

/**
 * @description 在谷歌地图上显示位置
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class GoogleMapActivity extends FragmentActivity implements
		LocationListener, Handler.Callback, View.OnClickListener, OnMapReadyCallback {

	private TextView titleText;
	private Button listButton;
	
	// Null when the intent carries no "positionInfo" extra, and onMapReady then does nothing.
	PositionInfo positionInfo;
	// Set in onMapReady and reused by handleMessage, so message 101 must not arrive before the map
	// is ready.
	LatLng position;
	Handler handler;

	/**  谷歌地图控件 */
	private GoogleMap googleMap;
	String markerTitle = "";
	
	/*!
	 *  处理消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Only message 101 is handled. Returning false also lets the Handler's own handleMessage
		// run.
		switch (msg.what) {
		case 101:
			googleMap.addMarker(new MarkerOptions().title(markerTitle).position(
					position)).showInfoWindow();
			break;
		}

		return false;
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}

	/*!
	 *  状态改变时激发的函数.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// Reruns onMapReady with the map already held, so the new position gets the same zoom,
	// centring and marker. Earlier markers stay on the map.
	private void refreshPosition() {
		// the picked position is shown as the first one was
		onMapReady(googleMap);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		if (positionInfo != null) {
			googleMap = map;
			// X is passed as latitude and Y as longitude.
			position = new LatLng(positionInfo
					.getX(), positionInfo.getY());

			// 设置级别
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(14);

			// 应用缩放级别
			googleMap.moveCamera(zoom);

			// 转移
			CameraUpdate center = CameraUpdateFactory.newLatLng(position);
			googleMap.moveCamera(center);

			googleMap.addMarker(
					new MarkerOptions()
							.position(position))
					.showInfoWindow();

			// Runs MarkerNotifier on a new thread, handing it this activity.
			new Thread(new MarkerNotifier(GoogleMapActivity.this)).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		
		positionInfo = (PositionInfo) getIntent().getSerializableExtra(
				"positionInfo");
		// Bound to the looper of the thread running onCreate, so handleMessage runs on the main
		// thread even when a message is posted from another thread.
		handler = new Handler(this);

		initViews();
		initData();
	}


	protected void initData() {
	}

	/*!
	 *  程序初始化.
	 */
	protected void initViews() {
		// 通用标题栏
		titleText = (TextView)findViewById(R.id.public_titlebar_title);
		titleText.setText(getString(R.string.show_position_title));
	
		listButton=(Button) findViewById(R.id.public_titlebar_button_right);
		listButton.setBackgroundResource(R.drawable.map_list_selector);
		
		// getMapAsync calls onMapReady later, once the map exists.
		MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFrag.getMapAsync(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1000 comes from the list button in onClick.
		case 1000:
			if (resultCode == RESULT_OK) {
				// 获取已选择的地址信息
				positionInfo = (PositionInfo) data
						.getSerializableExtra("positionInfo");
				
				refreshPosition();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.public_titlebar_button_right: // 位置列表
			intent = new Intent();
			intent.setClass(GoogleMapActivity.this, ShowPositionListActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.public_titlebar_image_left:// 关闭
			finish();
			break;
		}

	}
}
