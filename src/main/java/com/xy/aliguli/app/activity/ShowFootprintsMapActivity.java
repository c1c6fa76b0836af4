/*
 * Plays back past positions on a Baidu map. onCreate starts a server request, and loadPositions
 * parses the returned records into PositionInfo objects. processPositions thins them into the
 * index-aligned lists points and addressedPositions, then gives each point an address one at a
 * time: it takes cached ones from PositionDao and asks GeoCoder for the rest, and
 * onGetReverseGeoCodeResult picks the walk up again after each answer. Once the last point has an
 * address, every point is marked and the previous, play and next controls appear. The address
 * walk, stepping and timed playback all share currentIndex, and they all run on the UI thread
 * through handler messages and runOnUiThread.
 */
package com.xy.aliguli.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.PositionDao;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 历史轨迹演示
 */
@SuppressLint("NewApi")
public class ShowFootprintsMapActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, OnGetGeoCoderResultListener{

	private TextView titleView;
	private Button rightButton;
	private MapView mapView = null;
	private LinearLayout buttonLayout;
	private Button previousButton;
	private Button playButton;
	private Button nextButton;
	private BaiduMap baiduMap;
	private LayoutInflater inflater;
	private GeoCoder geoCoder = null;
	private PositionDao positionStore;
	/**
	 * Parsed records in server order; records whose x or y is empty are left out.
	 */
	private ArrayList positions = new ArrayList();
	/**
	 * Kept records, aligned by index with points: entry i holds the time and address for
	 * points.get(i).
	 */
	private ArrayList addressedPositions = new ArrayList();
	/**
	 * Label text for each map point, keyed by the converted LatLng; showMarker and drawAllMarkers
	 * read it.
	 */
	private HashMap addressMap = new HashMap();
	/**
	 * Points in Baidu coordinates that survive the thinning in processPositions.
	 */
	List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * The single address label on the map; each new label removes this one first, so only one
	 * label is shown at a time.
	 */
	private Marker currentMarker;
	/**
	 * Index into points; it is the cursor of the address walk first, and afterward the point shown
	 * while stepping and playing.
	 */
	int currentIndex = 0;
	/**
	 * Created on the first play press and reused; each start of playback schedules a new playTask
	 * on it.
	 */
	private Timer playTimer;
	private TimerTask playTask;
	
    Handler handler;		/* 所有handler消息处理 */
    private final int MSG_SHOW_CONTROLS = 100;			/* 显示操作按钮 */
    final int MSG_PLAY_STOPPED = 101;			/* 播放完成停止 */
	private final int MSG_PLAYING = 102;					/* 播放中 */
	private final int MSG_UPDATE_BUTTONS = 103;      /* 控制按钮状态 */
	/**
	 * True while playTask is scheduled; the play button uses it to decide between starting and
	 * stopping.
	 */
	boolean playing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SDKInitializer must run before setContentView inflates the layout that holds the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_show_position_map);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		positionStore = PositionDao.getInstance(this);
        handler = new Handler(this);
		initViews();
		bindListeners();
		// Starts the network request; onCreate itself draws nothing.
		uploadLog();
	}
	
	
	 /**
     * 	从JasonArray中加载坐标点
     * @param jsonArray
     */
	@SuppressWarnings("unchecked")
	void loadPositions(JSONArray jsonArray){
		try{
			// Only positions is cleared; if reading any record throws, processPositions is skipped
			// and nothing from this response is drawn.
			positions.clear();
			PositionInfo positionInfo;
			for(int i=0;i<jsonArray.size();i++){
				JSONObject positionJSONObject = jsonArray.getJSONObject(i);
				positionInfo = new PositionInfo();
				if(StringUtils.isNullOrEmpty(positionJSONObject.getString("x")) || StringUtils.isNullOrEmpty(positionJSONObject.getString("y"))){
					;
				}else{
					// Server time is in seconds; multiplying by 1000 gives the milliseconds Date
					// expects, so 90 becomes 90000.
					positionInfo.setTime(positionJSONObject.getLongValue("time")*1000);
					positionInfo.setX(positionJSONObject.getDoubleValue("x"));
					positionInfo.setY(positionJSONObject.getDoubleValue("y"));
					positions.add(positionInfo);
				}
			}
			processPositions();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 在地图上画marker
	 * @param point
	 */
	@SuppressLint("NewApi")
	void showMarker(LatLng point) {
        // The message is handled after the current UI task returns, so the button state follows
        // whatever currentIndex the caller leaves, including the increment made after this call
        // during playback.
        handler.sendEmptyMessage(MSG_UPDATE_BUTTONS);
		if(currentMarker != null){
			currentMarker.remove();
		}
		// The label is the position_address layout with its text looked up in addressMap by point,
		// turned into a bitmap icon.
		View positionView = inflater.inflate(R.layout.position_address, null);
		TextView addressView = (TextView) positionView.findViewById(R.id.address);
		addressView.setText((String)addressMap.get(point));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(positionView);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		currentMarker = (Marker) baiduMap.addOverlay(option);
		// Z-index 99 keeps the label above the plain position marks added by drawAllMarkers.
		currentMarker.setZIndex(99);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19.0f));
	}
	
	
	/**
	 * Works like showMarker but takes the label text directly, for a point chosen from the list
	 * that need not be in addressMap.
	 */
	private void showMarkerWithAddress(LatLng point,String address) {
        handler.sendEmptyMessage(MSG_UPDATE_BUTTONS);
		if(currentMarker != null){
			currentMarker.remove();
		}
		View positionView = inflater.inflate(R.layout.position_address, null);
		TextView addressView = (TextView) positionView.findViewById(R.id.address);
		addressView.setText(address);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(positionView);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		currentMarker = (Marker) baiduMap.addOverlay(option);
		currentMarker.setZIndex(99);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19.0f));
	}
	
	private void processPositions(){
		// The converter reads GPS coordinates and returns Baidu map coordinates; x is passed as
		// latitude and y as longitude.
		CoordinateConverter converter= new CoordinateConverter();
		converter.from(CoordType.GPS);
		for(int i=0;i<positions.size();i++){
			converter.coord(new LatLng(((PositionInfo) positions.get(i)).getX(), ((PositionInfo) positions.get(i)).getY()));
			// Thinning rule: the first and last records are always kept, and a record in between
			// is kept only when it is more than 250 (meters, as DistanceUtil reports) from the
			// last kept point. For records A, B, C with B 100 from A, points becomes A, C.
			if(points.size() > 0){
				if( i < positions.size()-1){
					if(DistanceUtil.getDistance(points.get(points.size() - 1), converter.convert()) > 250){
						points.add(converter.convert());
						((PositionInfo) positions.get(i)).setAddress(positionStore.findAddress((PositionInfo) positions.get(i)));
						addressedPositions.add((PositionInfo) positions.get(i));
					}
				}else{
					points.add(converter.convert());
					((PositionInfo) positions.get(i)).setAddress(positionStore.findAddress((PositionInfo) positions.get(i)));
					addressedPositions.add((PositionInfo) positions.get(i));
				}
			}else{
				points.add(converter.convert());
				((PositionInfo) positions.get(i)).setAddress(positionStore.findAddress((PositionInfo) positions.get(i)));
				addressedPositions.add((PositionInfo) positions.get(i));
			}
		}
		// an empty track has no address to wait for
		if(points.size() > 0){
			showProgress(getText(R.string.loading).toString());
		}
			// Address walk: cached addresses go into addressMap and the loop moves on. At the
			// first point without an address, a reverse geocode is sent and the loop stops,
			// leaving currentIndex on that point for onGetReverseGeoCodeResult to resume from.
			for(int j=0;j<addressedPositions.size();j++) {
		    	currentIndex = j;
				if (StringUtils.isNullOrEmpty(((PositionInfo) addressedPositions.get(j)).getAddress())) {
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(points.get(j)));
					break;
				}else{
					addressMap.put(points.get(j), ((PositionInfo) addressedPositions.get(j)).getAddress());
					// Markers are drawn only when the walk reaches the last point with an address;
					// if every address is cached, this happens on the final pass.
					if(currentIndex == points.size()-1){
						dismissLoading();
						drawAllMarkers();
				        handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
					}
				}
			}
	}
	
	
	private void drawAllMarkers(){
    	Iterator iterator = addressMap.keySet().iterator();
		// Each point gets a permanent position_mark overlay plus an address label that replaces
		// the previous one. Afterward all marks remain, only the last point's label is shown, and
		// the map ends zoomed on the last point.
		for(int j=0;j<points.size();j++){
	    	LatLng point = points.get(j);
			String address = (String) addressMap.get(point);
			View positionView = inflater.inflate(R.layout.position_mark, null);
			View addressPositionView = inflater.inflate(R.layout.position_address, null);
			TextView addressView = (TextView) addressPositionView.findViewById(R.id.address);
			addressView.setText(address);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(positionView);
			BitmapDescriptor addressBitmap = BitmapDescriptorFactory.fromView(addressPositionView);
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			OverlayOptions addressOption = new MarkerOptions().position(point).icon(addressBitmap);
			baiduMap.addOverlay(option);
			if(currentMarker != null){
				currentMarker.remove();
			}
			currentMarker = (Marker) baiduMap.addOverlay(addressOption);
			currentMarker.setZIndex(99);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19.0f));
	    }
		// currentIndex holds the last index here, so next is disabled and stepping starts backward
		// from the end.
		handler.sendEmptyMessage(MSG_UPDATE_BUTTONS);
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.footprints));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setBackgroundResource(R.drawable.map_list_selector);
		buttonLayout = (LinearLayout) findViewById(R.id.map_button);
		mapView = (MapView) findViewById(R.id.bmapView);
		previousButton = (Button) findViewById(R.id.map_previous);
		playButton = (Button) findViewById(R.id.map_play);
		nextButton = (Button) findViewById(R.id.map_next);
		baiduMap = mapView.getMap();
		// Finds the MapView's built-in ZoomControls child and hides it; the search stops at the
		// first match.
		int count = mapView.getChildCount();  
        View zoomView = null;  
        for(int i=0;i<count;i++){  
            View child = mapView.getChildAt(i);  
            if(child instanceof ZoomControls){  
                zoomView  = child;
                break;  
            }  
        }  
        zoomView.setVisibility(View.GONE);
		// The GeoCoder is created here so that bindListeners can attach this activity as its
		// listener.
		geoCoder = GeoCoder.newInstance();
	}

	protected void bindListeners() {
		geoCoder.setOnGetGeoCodeResultListener(this);
		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.public_titlebar_image_left:{
				finish();
				break;
			}
			case R.id.public_titlebar_button_right:{
				Intent intent = new Intent();
				intent.setClass(this, ShowPositionListActivity.class);
				// onActivityResult matches request code 1000 to show the chosen position.
				startActivityForResult(intent, 1000);
				break;
			}
			case R.id.map_previous:{
				// Stepping back stops playback first so the timer cannot move the marker
				// afterward; at index 0 the press only disables previous.
				if(currentIndex > 0){
					nextButton.setAlpha(1.0f);
					nextButton.setEnabled(true);
					if(playTask != null && playing){
				        handler.sendEmptyMessage(MSG_PLAY_STOPPED);
						playTask.cancel();
						playing = false;
					}
					// The pre-decrement updates currentIndex before showMarker posts the button
					// update.
					showMarker(points.get(--currentIndex));
				}else{
					if(currentIndex == 0){
						previousButton.setAlpha(0.5f);
						previousButton.setEnabled(false);
					}
				}
				break;
			}
			case R.id.map_play:{
				// The Timer is made once and kept; only the TimerTask is replaced for each play.
				if(playTimer == null){
					playTimer = new Timer();
				}
				if(playing){
			        handler.sendEmptyMessage(MSG_PLAY_STOPPED);
					if(playTask != null){
						playTask.cancel();
					}
					playing = false;
				}else{
			        handler.sendEmptyMessage(MSG_PLAYING);
					// Playback always restarts from the first point.
					currentIndex = 0;
					playTask = new TimerTask() {
						
						@Override
						public void run() {
							// the map and currentIndex are changed on the UI thread only
							runOnUiThread(new Runnable() {
								public void run() {
									// Each tick shows point currentIndex and then advances. With 3
									// points, ticks at 0, 1000 and 2000 ms show indexes 0, 1 and
									// 2; currentIndex then reaches 3 and playback stops.
									showMarker(points.get(currentIndex));
									currentIndex ++;
									if(currentIndex >= points.size()){
										// Runnable has no cancel method, so this call goes to the
										// enclosing TimerTask and no further ticks run.
										cancel();
										handler.sendEmptyMessage(MSG_PLAY_STOPPED);
										playing = false;
									}
								}
							});
						}
					};
					// The first tick runs at once, then one every 1000 ms.
					playTimer.schedule(playTask,0,1000);
					playing = true;
				}
				break;
			}
			case R.id.map_next:{
				// Mirrors previous: stops playback, then moves one point forward; at the last
				// index the press only disables next.
				if(currentIndex < points.size()-1){
					previousButton.setAlpha(1.0f);
					previousButton.setEnabled(true);
					if(playTask != null && playing){
				        handler.sendEmptyMessage(MSG_PLAY_STOPPED);
						playTask.cancel();
						playing = false;
					}
					showMarker(points.get(++currentIndex));
				}else{
					if(currentIndex == points.size()-1){
						nextButton.setAlpha(0.5f);
						nextButton.setEnabled(false);
					}
				}
				break;
			}
		}
		
	}

	protected void uploadLog() {
		// Runs only when app.getOldInfo() is set; otherwise no request is made. It sends the user
		// name, the IMEI from that info and this device's UDID, and FootprintsMapResponseHandler
		// receives the reply.
		if (app.getOldInfo() != null) {
			showLoading(getString(R.string.position_loading));
			String user = app.getPersonInfo().getUsername(this);
	        String mobile = app.getOldInfo().getImei();
	        RequestParams params = new RequestParams();
	        params.put("user", user);
	        params.put("mobile", mobile);
	        params.put("udid", DeviceUtils.getUdid(this));
	        AsyncHttpUtil.post("http://api.tracker.example//user/xylog.php", params, new FootprintsMapResponseHandler(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task stops further ticks from touching the map once it is destroyed.
		if(playTask != null){
			playTask.cancel();
		}
		if(mapView != null){
			mapView.onDestroy();
		}
		if(geoCoder != null){
			geoCoder.destroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's resume and pause forwarded to it.
		if(mapView != null){
			mapView.onResume();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mapView != null){
			mapView.onPause();
		}
	}


	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		;
	}


	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The answer always belongs to addressedPositions.get(currentIndex), because the walk
		// sends one request at a time and waits for it.
		if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
			String address = result.getAddress();
			try{
				// Strips the province name from the address; if the detail is missing, the full
				// address is kept.
				address = result.getAddress().replace(result.getAddressDetail().province,"");
			}catch(Exception e){
				;
			}
			System.out.println(address);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			// The label text is the address, a line break, and the record time formatted as
			// yyyy-MM-dd  HH:mm; the record is also written through positionStore.savePosition.
			addressMap.put(points.get(currentIndex),address + "\n" + sdf.format(new Date(((PositionInfo) addressedPositions.get(currentIndex)).getTime())));
			((PositionInfo) addressedPositions.get(currentIndex)).setAddress(address + "\n" + sdf.format(new Date(((PositionInfo) addressedPositions.get(currentIndex)).getTime())));
			positionStore.savePosition((PositionInfo) addressedPositions.get(currentIndex));
			String message = "" ;
			if(app.getOldInfo() != null){
				message += app.getOldInfo().getNickname() + getString(R.string.the_position) + address;
			}
		}else{
			showToastResId(R.string.geocode_failure);
			// the point shows its time alone, and the next points go on
			((PositionInfo) addressedPositions.get(currentIndex)).setAddress(new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(new Date(((PositionInfo) addressedPositions.get(currentIndex)).getTime())));
		}
		// Resumes the walk at currentIndex: that point now has an address, so it goes into
		// addressMap and the loop moves to the next point without one, or draws everything at the
		// last point. A failed lookup still counts, because the time-only text set above is
		// non-empty.
		if(currentIndex < points.size()){
			for(int i = currentIndex;i < addressedPositions.size();i++){
				currentIndex = i;
				if (StringUtils.isNullOrEmpty(((PositionInfo) addressedPositions.get(i)).getAddress())) {
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(points.get(i)));
					break;
				}else{
					addressMap.put(points.get(i), ((PositionInfo) addressedPositions.get(i)).getAddress());
					if(currentIndex == points.size()-1){
						dismissLoading();
						drawAllMarkers();
				        handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
					}
				}
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_CONTROLS:
			buttonLayout.setVisibility(View.VISIBLE);
			break;
		case MSG_PLAY_STOPPED:
			playButton.setBackgroundResource(R.drawable.map_play);
			previousButton.setAlpha(1.0f);
			nextButton.setAlpha(1.0f);
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
			break;
		case MSG_PLAYING:
			playButton.setBackgroundResource(R.drawable.map_pause);
			previousButton.setAlpha(0.5f);
			nextButton.setAlpha(0.5f);
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			break;
		case MSG_UPDATE_BUTTONS:
			// With one point, index 0 is also the last index, and only previous is disabled
			// because the first branch wins.
			if(currentIndex == 0){
				previousButton.setAlpha(0.5f);
				previousButton.setEnabled(false);
			}else if(currentIndex == points.size()-1){
				nextButton.setAlpha(0.5f);
				nextButton.setEnabled(false);
			}else{
				previousButton.setAlpha(1.0f);
				nextButton.setAlpha(1.0f);
				previousButton.setEnabled(true);
				nextButton.setEnabled(true);
			}
			break;
		default:
			break;
		}
		// Returning false lets Handler go on to its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1000){
			if(resultCode == Activity.RESULT_OK){
				// The list returns a PositionInfo under positionInfo. Its GPS coordinates are
				// converted as in processPositions and shown with its stored address, leaving
				// currentIndex and playback unchanged.
				PositionInfo positionInfo = (PositionInfo) data.getSerializableExtra("positionInfo");
				CoordinateConverter converter= new CoordinateConverter();
				converter.from(CoordType.GPS);
				converter.coord(new LatLng(positionInfo.getX(),positionInfo.getY()));
				showMarkerWithAddress(converter.convert(), positionInfo.getAddress());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
