/*
 * Runs at launch and chooses between a first-run picture guide and an automatic login. The stored
 * "is_frist" flag, true until written, picks the branch. On first run the four-page ViewPager is
 * shown with narration chained through AudioController, and the enter button on the last page
 * opens LoginActivity. Later runs hide the pager and either log in with the remembered account or
 * go straight to LoginActivity. The flag is cleared after either branch, and push registration
 * runs on every launch.
 */
package com.xy.aliguli.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixintui.pushsdk.PushSdkApi;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.BaseActivity;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.adapter.BannerPagerAdapter;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.EncryptUtils;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager pager;
	private BannerPagerAdapter pagerAdapter;
	private List pageViews;
	private Button enterButton;
	/**
	 * Static, so reassigning it for Italian or English in initViews changes it for every later
	 * instance in the process. goToPage and onPageSelected take the page count from its length.
	 */
	private static int[] guideImages = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };
	private String udid;
	private String phone;
	private String password;
	private String encryptedPwd;
	private String countryCode;
	private String userId = "";
	private String token = "";
	private String versionName = "";
	String locale = "";
	AudioController guidePlayer;
	String username = "";
	private boolean firstRun = false;
	

	/**
	 * userid and token are required keys and "mobile" is optional. A non-empty mobile is saved
	 * under a key built from username, so user "u1" gives "u1_oldinfo_imei", and becomes the old
	 * info. Without one, old info is cleared. The session is then handed to AsyncHttpUtil, and the
	 * login fields are saved for the next launch.
	 */
	void handleLoginResult(JSONObject json) {

		MobclickAgent.onEvent(this, "login");
		userId = json.getString("userid");
		token = json.getString("token");
		String imei = "";
		if(json.containsKey("mobile")){
			imei = json.getString("mobile");
		}

		/*
		 * 判断是否绑定了手机号，以便设置手机号
		 */
		if (!StringUtils.isNullOrEmpty(imei)) {
			OldInfoEntity oldInfoEntity = new OldInfoEntity();
			oldInfoEntity.setImei(imei);
			settings.putString(username + "_" + "oldinfo_imei",
					imei);
			app.setOldInfo(oldInfoEntity);
		} else {
			app.setOldInfo(null);
		}

		app.getPersonInfo().setUserId(userId);
		AsyncHttpUtil.init(userId, token, Build.VERSION.RELEASE + "",
				versionName, locale);
		settings.putString("country_code", countryCode);
		settings.putString("phone_number", phone);
		settings.putString("password", password);
	}

	/*
	 * 翻到指定引导页
	 */
	private void goToPage(int page) {
		if (page >= 0 && page < guideImages.length) {
			pager.setCurrentItem(page);
		}
	}

	// -----------------------------auto login ---------------------------------

	/*
	 * 自动登录
	 */
	private void autoLogin() {
		// Nothing is sent when phone or password is empty, and no other screen is opened here in
		// that case.
		if (!StringUtils.isNullOrEmpty(phone)
				&& !StringUtils.isNullOrEmpty(password)) {
			app.getPersonInfo().setCountryCode(countryCode);
			app.getPersonInfo().setPhoneNumber(phone);
			username = app.getPersonInfo().getUsername(this);
			udid = DeviceUtils.getUdid(this);
			// The signed value is rebuilt from the udid, the username read after setting country
			// code and phone, the password and a fixed suffix. It replaces the encryptedPwd read
			// from the remembered account.
			encryptedPwd = EncryptUtils.encrypt(udid + username + password
					+ "#1QWE");
			app.getPersonInfo().setUdid(udid);
			System.out.println("---------->udid=" + udid);
			LoginResponseCallback handler = new LoginResponseCallback(this);
			RequestParams params = new RequestParams();
			params.put("udid", udid);
			params.put("user", username);
			params.put("upass", password);
			params.put("pwd", encryptedPwd);
			params.put("country", countryCode);
			AsyncHttpUtil.get("http://api.backend.example//user/login.php", params, handler);
		}
	}
	// -----------------------------download from net ---------------------------------
	final void fetchGkList(){
		GateListResponseCallback handler = new GateListResponseCallback(this);
		RequestParams params = new RequestParams();
		params.put("format", "json");
		AsyncHttpUtil.get("http://api.backend.example//api/gklist.php",params, handler);
	}
	//-----------------------------interface implements ---------------------------------
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int selectedIndex) {
		//中文环境下播放当前页对应的引导音频
		if(guidePlayer!=null&&locale.contains("cn")){
			AssetFileDescriptor afd = null; 
			switch (selectedIndex) {
			case 0:
				afd = this.getResources().openRawResourceFd(R.raw.guide1);
				break;
			case 1:
				afd = this.getResources().openRawResourceFd(R.raw.guide2);
				break;
			case 2:
				afd = this.getResources().openRawResourceFd(R.raw.guide3);
				break;
			case 3:
				afd = this.getResources().openRawResourceFd(R.raw.guide4);
				break;
			}
			if(afd!=null){
				guidePlayer.playAssetWithListener(afd, null);
			}
		}
		// With four images the enter button appears only on index 3, and it hides again if the
		// user swipes back.
		if (selectedIndex >= guideImages.length - 1){
			enterButton.setVisibility(View.VISIBLE);
		} else {
			enterButton.setVisibility(View.GONE);
		}
	}
	
	//-----------------------------basic override ---------------------------------

	protected void initViews() {
		enterButton= (Button) this.findViewById(R.id.enter);
		pageViews = new ArrayList();
		// The substring checks run in order, so a locale containing "it" wins over "en". Any other
		// locale keeps the default images and button background.
		if(locale.contains("it")){
			guideImages = new int[] { R.drawable.guide1_it, R.drawable.guide2_it,
					R.drawable.guide3_it, R.drawable.guide4_it };
			enterButton.setBackgroundResource(R.drawable.guide_button_it);
		}else if(locale.contains("en")){
			guideImages = new int[] { R.drawable.guide1_en, R.drawable.guide2_en,
					R.drawable.guide3_en, R.drawable.guide4_en };
			enterButton.setBackgroundResource(R.drawable.guide_button_en);
		}
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView pageView = new ImageView(this);
			pageView.setLayoutParams(pageParams);
			pageView.setBackgroundResource(guideImages[i]);
			pageViews.add(pageView);
		}
		pager = (ViewPager) this.findViewById(R.id.viewpager);
		pagerAdapter = new BannerPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
	}

	protected void bindListeners() {
		pager.setOnPageChangeListener(this);
		enterButton.setOnClickListener(this);
	}
	//-----------------------------onclick listener ---------------------------------
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.enter) {
			if (guidePlayer != null) {
				guidePlayer.stop();
			}
			Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Any other view routed here must carry an Integer tag holding a page index; goToPage
			// ignores indices outside the image range.
			int position = ((Integer) v.getTag()).intValue();
			goToPage(position);
		}
	}

	//-----------------------------activity life ---------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unregistering a receiver that is not registered throws, so the failure is swallowed and
		// startup continues.
		try {
			if (null != receiver) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_guide);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);// 输出日志

		SharedPrefs sp = SharedPrefs.getInstance(this);
		// Defaults to true, so a fresh install with no stored flag takes the guide branch.
		firstRun = sp.getBoolean("is_frist", true);

		System.err.println("GuideActivity onCreate");
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = info.versionName;

		// Must be set before initViews, which uses it to choose the image set.
		locale = getResources().getConfiguration().locale.toString()
				.toLowerCase();
		initViews();
		if (!firstRun) {// 不是第一次进入
			pager.setVisibility(View.GONE);
			String rememberedAccount = sp.getStringWithDefault(
					"remember_account", "");
			// 保存的账号中含有密码，不输出原文
			System.err.println("account:" + (rememberedAccount.equals("") ? "" : "saved"));
			if (!rememberedAccount.equals("")) {
				// The remembered account must hold at least five comma-separated fields in the
				// order udid, phone, password, encryptedPwd, countryCode. For "d,p,w,e,c", phone
				// becomes "p" and countryCode becomes "c".
				String user[] = rememberedAccount.split(",");
				this.udid = user[0];
				this.phone = user[1];
				this.password = user[2];
				this.encryptedPwd = user[3];
				this.countryCode = user[4];
				autoLogin();
			} else {
				Intent intent = new Intent(GuideActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			guidePlayer = AudioController.getInstance();
			AssetFileDescriptor afd = this.getResources().openRawResourceFd(R.raw.notification);
			// Each clip starts when the one before it finishes: notification, then guide0, then
			// guide1, which is the same clip onPageSelected plays for index 0.
			guidePlayer.playAssetWithListener(afd,new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
								guidePlayer.playAssetWithListener(
									getResources().openRawResourceFd(R.raw.guide0),
									new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											guidePlayer.playAssetWithListener(
												getResources()
														.openRawResourceFd(R.raw.guide1),
												null);
										}
									});
						}
					});
			pager.setVisibility(View.VISIBLE);
			// Listeners are bound only in this branch, so the pager and enter button respond only
			// during the guide.
			bindListeners();
		}
		// Written after both branches, so even a run that goes straight to login marks the guide
		// as seen.
		sp.putBoolean("is_frist", false);
		// The key resource is parsed as an integer, so a non-numeric value throws
		// NumberFormatException here, after the navigation above has already started.
		PushSdkApi.register(this, Integer.parseInt(getResources().getString(R.string.ixintui_key)),
				"aliguli", versionName);
		

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		System.err.println("GuideActivity onResume");
		super.onResume();
	}

}
