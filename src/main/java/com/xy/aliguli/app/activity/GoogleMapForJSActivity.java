/*
 * Shows positions on a map page loaded from the app's assets into a WebView with JavaScript turned
 * on. onCreate reads the starting PositionInfo from the launching intent, sets up the title bar,
 * then builds the WebView, and the WebView's client is given this activity. The right title button
 * opens ShowPositionListActivity with request code 1000. A successful result replaces positionInfo
 * and reloads the page. The location callbacks only record the latest fix in the location field.
 */
package com.xy.aliguli.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.entity.PositionInfo;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleMapForJSActivity extends BaseActivity implements
		LocationListener,View.OnClickListener{

	
    WebView webView;
    private Location location;
    Handler handler;
    PositionInfo positionInfo;
    private TextView titleView;

	private Button rightButton;

	/**
	 * JavaScript must be on before loadMapPage runs, or the asset page's scripts would not run on
	 * the first load.
	 */
	private void initWebView(){
		webView=(WebView)findViewById(R.id.webview01);
		webView.getSettings().setJavaScriptEnabled(true);
		loadMapPage();
	}

	@SuppressLint("JavascriptInterface")
	private void loadMapPage() {
		webView.setWebViewClient(new GoogleMapWebViewClient(this));
		webView.loadUrl("file:///android_asset/google_map.html");
	}

	protected void initTitleBar() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.show_position_title));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setBackgroundResource(R.drawable.map_list_selector);
	}

	protected void initExtras() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the list screen's code 1000 with RESULT_OK is handled, so a cancelled pick keeps
		// the current positionInfo and does not reload.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			positionInfo = (PositionInfo) data.getSerializableExtra("positionInfo");
			loadMapPage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_titlebar_button_right:
			Intent intent = new Intent();
			intent.setClass(this, ShowPositionListActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.public_titlebar_image_left:
			finish();
			break;

		}	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_for_js);
        positionInfo = (PositionInfo) getIntent().getSerializableExtra("positionInfo");
        handler=new Handler();
		initTitleBar();
		initExtras();
        initWebView();
    }

	@Override
	public void onLocationChanged(Location location) {
		this.location=location;
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
