/*
 * Lists the track as stays. loadPositions parses the server records, and consecutive records that
 * lie close together fold into one entry whose end time grows. Each entry gets an address from
 * PositionDao or a placeholder string. The PullToRefreshListView shows the entries through
 * PositionListAdapter, which is given the positions list. The map activity opens this screen for a
 * result and reads a PositionInfo under positionInfo.
 */
package com.xy.aliguli.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.PositionListAdapter;
import com.xy.aliguli.app.db.PositionDao;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.PositionInfo;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.StringUtils;
import com.xy.aliguli.app.view.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class ShowPositionListActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Handed to the adapter in initViews; it is filled in place, and notifyDataSetChanged is
	 * called afterward.
	 */
	private LinkedList positions;
	PositionListAdapter adapter;
	private PositionDao positionStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_position_list);
		positionStore = PositionDao.getInstance(this);
		initViews();
		bindListeners();
		uploadLog();
	}
	
	
	@SuppressWarnings("unchecked")
	void loadPositions(JSONArray jsonArray){
		try{
			// initViews creates positions, and onCreate runs it first, so positions is non-null
			// here; old entries are dropped before parsing.
			positions.clear();
			PositionInfo positionInfo;
			for(int i=0;i<jsonArray.size();i++){
				JSONObject positionJSONObject = jsonArray.getJSONObject(i);
				positionInfo = new PositionInfo();
				if(StringUtils.isNullOrEmpty(positionJSONObject.getString("x")) || StringUtils.isNullOrEmpty(positionJSONObject.getString("y"))){
					;
				}else{
					// Seconds from the server become milliseconds.
					positionInfo.setTime(positionJSONObject.getLongValue("time")*1000);
					positionInfo.setX(positionJSONObject.getDoubleValue("x"));
					positionInfo.setY(positionJSONObject.getDoubleValue("y"));
					// merge with the previously kept position when it is nearby
					if(positions.size() > 0){
						// Both points are converted from GPS to Baidu coordinates before
						// measuring; the one converter is reused by setting a new coord before
						// each convert.
						CoordinateConverter converter= new CoordinateConverter();
						converter.from(CoordType.GPS);
						converter.coord(new LatLng(positionInfo.getX(),positionInfo.getY()));
						LatLng latLng = converter.convert();
						converter.coord(new LatLng(((PositionInfo) positions.get(positions.size() - 1)).getX(),
								((PositionInfo) positions.get(positions.size() - 1)).getY()));
						// Example: A is kept at 100 s and B lies 50 away at 160 s, so A's end time
						// becomes 160000 and B is dropped; a record 300 away would start a new
						// entry instead.
						if(DistanceUtil.getDistance(latLng, converter.convert()) < 250){
							((PositionInfo) positions.get(positions.size() - 1)).setEndTime(positionInfo.getTime());
						}else{
							String address = positionStore.findAddress(positionInfo);
							if(StringUtils.isNullOrEmpty(address)){
								// Without a cached address, the entry shows the check_position
								// text.
								address = getString(R.string.check_position);
							}
							positionInfo.setAddress(address);
							positions.add(positionInfo);
						}
					}else{
						String address = positionStore.findAddress(positionInfo);
						if(StringUtils.isNullOrEmpty(address)){
							address = getString(R.string.check_position);
						}
						positionInfo.setAddress(address);
						positions.add(positionInfo);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// a bad record ends the list early, but the list still shows what it holds
		refreshListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		
	}
	

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.position_list_title));
		refreshListView = (PullToRefreshListView) findViewById(R.id.plv_datalist);
		refreshListView.setOnRefreshListener(new PositionListRefreshListener(this));
		refreshListView.setOnLastItemVisibleListener(new PositionListLastItemListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		// The list must exist before the adapter is made, since the adapter is given this
		// instance.
		positions = new LinkedList();
		adapter = new PositionListAdapter(positions,this);
		listView.setAdapter(adapter);
	}

	protected void bindListeners() {
		listView.setOnItemClickListener(new PositionItemClickListener(this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.public_titlebar_image_left:{
				finish();
				break;
			}
		}
	}
	
	protected void uploadLog() {
		if (app.getOldInfo() != null) {
			showLoading(getString(R.string.position_loading));
			String user = app.getPersonInfo().getUsername(this);
	        String mobile = app.getOldInfo().getImei();
	        RequestParams params = new RequestParams();
	        params.put("user", user);
	        params.put("mobile", mobile);
	        params.put("udid", DeviceUtils.getUdid(this));
	        AsyncHttpUtil.post("http://api.tracker.example//user/xylog.php", params, new PositionListResponseHandler(this));
		}
	}
	
	@Override
	protected void onResume() {
		// Redraws the list whenever the screen comes back to the front; onCreate sets the adapter,
		// so it is non-null after the first start.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}


}
