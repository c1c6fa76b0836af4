/*
 * Shows one web page, chosen by the "type" intent extra, in a WebView with JavaScript, DOM
 * storage, database, geolocation and zoom turned on. initViews maps the type to a URL and title,
 * adds a language parameter for the help, about and declare pages, and picks a cache mode from
 * network state. It then loads the page with a loading dialog shown. For "car" the URL carries the
 * stored location and phone. If no location is known yet, a receiver is registered for location
 * updates and unregistered in onDestroy. The back key walks the WebView history before leaving.
 */
package com.xy.aliguli.app.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.util.Base64Encoder;
import com.xy.aliguli.app.util.StringUtils;

import java.net.URLEncoder;

public class HtmlActivity extends BaseActivity implements View.OnClickListener{
	WebView webView;
	private TextView titleView;
	private ImageView backButton;
	private String type;
	String url;
	private HtmlLocationReceiver locationReceiver;
	
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		backButton = (ImageView) findViewById(R.id.public_titlebar_image_left);
		
		// A missing or unknown type leaves url null and the title unset.
		if(!StringUtils.isNullOrEmpty(type)){
			if(type.equals("help")){
				url="http://api.backend.example//api/help.php";
				titleView.setText(getString(R.string.help));
			}else if(type.equals("about")){
				url="http://api.backend.example//api/about.php";
				titleView.setText(getString(R.string.about));
			}else if(type.equals("declare")){
				url="http://api.backend.example/api/declare.php";
				titleView.setText(getString(R.string.terms_of_service));
			}else if(type.equals("fun")){
				url="http://api.backend.example/api/thirdpart.php";
				titleView.setText(getString(R.string.fun));
			}else if(type.equals("car")){
				url="http://webapp.diditaxi.com.cn/?channel=YOUR_CHANNEL_ID&maptype=baidu&";
				if(app.getPersonInfo()!=null){
					if(app.getPersonInfo().getBdLocation()!=null){
						BDLocation location = app.getPersonInfo().getBdLocation();
						// The whole suffix is built before it is appended, so if encoding fails,
						// for example on a null address, url keeps its base value with no
						// location. The phone is Base64-encoded twice with flag 2.
						try {
							url+="fromlat="+location.getLatitude()+"&fromlng="+location.getLongitude()+
									"&fromaddr="+URLEncoder.encode(location.getAddrStr(),"UTF-8") +"&phone="+
							              new String(Base64Encoder.encode(Base64Encoder.encode(app.getPersonInfo().getPhoneNumber().getBytes(),2),2))+
							              "&scheduletime="+System.currentTimeMillis()+"&d="+System.currentTimeMillis();
							System.err.println(url);
						} catch (Exception e) {
							e.printStackTrace();
						} 				
					}else{
						 //show dialog
						 showLoading(getString(R.string.location_tip)); 
						 
						 //register receiver
						 locationReceiver = new HtmlLocationReceiver(this);
						 IntentFilter locationFilter = new IntentFilter();
						 locationFilter.addAction("com.aliguli.ACTION_LOCATION_UPDATE");
						 registerReceiver(locationReceiver, locationFilter);
					}
				}		
				titleView.setText(getString(R.string.car));
			}else if(type.equals("medical")){
				url="http://api.backend.example/api/thirdpart.php?cate=wwz";
				titleView.setText(getString(R.string.medical));
			}else if(type.equals("dingdang")){
				url="http://api.backend.example//api/thirdpart.php?cate=dd";
				titleView.setText(getString(R.string.dingdang));
			}else if(type.equals("58")){
				url="http://api.backend.example//api/thirdpart.php?cate=58";
				titleView.setText(getString(R.string.home_58));
			}
		}
		// Only these three types take a language, and their base URLs have no query, so "?" starts
		// it. For locale "zh_cn" this gives ".../help.php?lang=cn". Locales that are neither
		// Chinese nor Italian fall back to "en".
		if("help".equals(type)||"about".equals(type)||"declare".equals(type)){
			String locale = getResources().getConfiguration().locale.toString()
					.toLowerCase();
			String lang = "en";
			if(locale.contains("zh")){
				lang = "cn";
			}else if(locale.contains("it")){
				lang = "it";
			}else{
				lang = "en";
			}
			url+="?lang="+lang;
		}
		
		
		webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(new HtmlWebViewClient(this));
 
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setDatabaseEnabled(true);
		// The geolocation database is kept in the app-private "database" directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	    webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
	    webSettings.setDomStorageEnabled(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		/*
		 * 常用的方法 1,LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据 2,LOAD_DEFAULT:
		 * （默认）根据cache-control决定是否从网络上取数据。
		 * 3,LOAD_NO_CACHE: 不使用缓存，只从网络获取数据. 4,LOAD_CACHE_ELSE_NETWORK，
		 * 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
		 */
		if (isNetworkConnected()) {
			webSettings.setAppCacheEnabled(false);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.setWebChromeClient(new HtmlChromeClient(this));

		webView.loadUrl(url);
		showLoading(getString(R.string.loading));
	}
	
	protected void bindListeners() {
		backButton.setOnClickListener(this);
	}
	
	/*---------------------------------------------------------------
	 * isNetworkConnected 检测当前网络是否连接
	 ---------------------------------------------------------------*/
	public boolean isNetworkConnected() {
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					System.out.println(i + "===状态===" + infos[i].getState());
					System.out.println(i + "===类型===" + infos[i].getTypeName());
					if (infos[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return isConnected;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_titlebar_image_left:
			finish();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.xy.aliguli.app.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		type = getIntent().getStringExtra("type");
		initViews();
		bindListeners();
	}
	
	
	@Override
	protected void onDestroy() {
		// Only the car page without a location registers the receiver, so it is null in every
		// other case.
		if(locationReceiver!=null){
			unregisterReceiver(locationReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history and only closes the screen when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
