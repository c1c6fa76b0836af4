/*
 * Shows one stored position on the map. The position arrives in the intent or from
 * ShowPositionListActivity, and is converted from GPS coordinates and reverse-geocoded. The
 * asynchronous result draws a marker and an address label, saves the address with the position
 * and, when the device's fence setting is on, draws the fence. Views and the geocoder must exist
 * before reverseGeocode runs, and the map view follows the activity's pause, resume and destroy.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.PositionDao;
import com.xy.aliguli.app.entity.PositionInfo;

public class ShowPositionMapActivity extends BaseActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {

	private Button rightButton;
	private TextView titleView;
	private MapView mapView = null;
	/**
	 * Created in initViews and given this activity as listener in initListeners, so reverseGeocode
	 * may run only after both.
	 */
	private GeoCoder geoCoder = null;
	private BaiduMap baiduMap;
	/**
	 * The converted coordinate of the last request; the result callback places both markers here.
	 */
	private LatLng position;
	private LayoutInflater inflater;
	private PositionInfo positionInfo;
	private PositionDao positionDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so the SDK is ready when the layout's MapView is created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_show_position_map);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		positionInfo = (PositionInfo) getIntent().getSerializableExtra(
				"positionInfo");
		positionDao = PositionDao.getInstance(this);
		initViews();
		initListeners();
		// Without a position in the intent, the map stays empty until one is picked from the list.
		if (positionInfo != null) {
			reverseGeocode();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			Intent intent = new Intent();
			intent.setClass(this, ShowPositionListActivity.class);
			this.startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			// A cancelled pick keeps the current position and map.
			if (resultCode == RESULT_OK) {
				PositionInfo positionInfo = (PositionInfo) data
						.getSerializableExtra("positionInfo");
				this.positionInfo = positionInfo;
				reverseGeocode();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void reverseGeocode() {
		// The loading indicator is closed in onGetReverseGeoCodeResult on both success and
		// failure.
		showLoading(getString(R.string.loading));
		// the stored position is a GPS coordinate; convert it for the Baidu map
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(new LatLng(positionInfo.getX(), positionInfo.getY()));
		position = converter.convert();
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		// The answer arrives asynchronously in onGetReverseGeoCodeResult.
		geoCoder.reverseGeoCode(option.location(position));
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.show_position_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setBackgroundResource(R.drawable.map_list_selector);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// hide the map's built-in zoom controls
		int childCount = mapView.getChildCount();
		View zoom = null;
		// Scans the map view's children and stops at the first ZoomControls.
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		geoCoder = GeoCoder.newInstance();
	}

	protected void initListeners() {
		geoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		dismissLoading();
		// A failed lookup leaves the previous overlays in place and saves nothing.
		if (result == null || result.error != ERRORNO.NO_ERROR) {
			showToastResId(R.string.geocode_failure);
			return;
		}
		View positionMark = inflater.inflate(R.layout.position_mark, null);
		View addressMark = inflater.inflate(R.layout.position_address, null);
		TextView addressText = (TextView) addressMark.findViewById(R.id.address);
		String addr = result.getAddress();
		// With device info the label reads nickname, then the_position text, then the address;
		// otherwise it shows only the address.
		if (app.getOldInfo() != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(app.getOldInfo().getNickname())
					.append(getString(R.string.the_position)).append(addr);
			addressText.setText(buffer.toString());
		} else {
			addressText.setText(addr);
		}
		BitmapDescriptor descriptor = BitmapDescriptorFactory
				.fromView(positionMark);
		BitmapDescriptor addressDescriptor = BitmapDescriptorFactory.fromView(addressMark);
		MarkerOptions options = new MarkerOptions().position(position).icon(
				descriptor);
		MarkerOptions addrOptions = new MarkerOptions().position(position)
				.icon(addressDescriptor);
		// The camera centres on the geocoder's returned location at zoom 16, while the markers use
		// the converted coordinate.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				result.getLocation(), 16.0F));
		// Clearing first drops the previous position's overlays, including any fence circle.
		baiduMap.clear();
		baiduMap.addOverlay(options);
		baiduMap.addOverlay(addrOptions);
		// The address is set before saving so the stored record carries it.
		positionInfo.setAddress(result.getAddress());
		if (positionDao != null) {
			positionDao.savePosition(positionInfo);
		}
		boolean isOpen = false;
		if (app.getOldInfo() != null) {
			// The fence flag is stored per device under the IMEI followed by _electronic_fence,
			// and is false when unset.
			isOpen = settings.getBoolean(app.getOldInfo().getImei()
					+ "_electronic_fence", false);
		}
		// electronic fence: marker and circle around the session's position
		if (app.getPersonInfo() != null
				&& app.getPersonInfo().getPositionInfo() != null && isOpen) {
			LatLng point = new LatLng(app.getPersonInfo().getPositionInfo().getX(),
					app.getPersonInfo().getPositionInfo().getY());
			MarkerOptions mo = new MarkerOptions().position(point).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.position_mark));
			baiduMap.addOverlay(mo);
			CircleOptions circleOverlayOptions = new CircleOptions();
			// The radius is fenceRange times 1000, so a fenceRange of 2 gives 2000.
			circleOverlayOptions
					.center(point)
					.fillColor(0x3389AAD5)
					.radius(app.fenceRange * 1000)
					.stroke(new Stroke(1, 0xCC75A1DC));
			baiduMap.addOverlay(circleOverlayOptions);
		}
	}

	@Override
	protected void onDestroy() {
		// The map view and geocoder are released here so they do not outlive the activity.
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the map view, as onResume forwards resumes.
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}
}
