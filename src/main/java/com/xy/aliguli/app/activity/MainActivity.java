/*
 * Hosts the three-tab main screen and decides at creation whether a remembered account must be
 * logged in again. If the person info holds no user id, it splits the stored "remember_account"
 * string and sends a login request. With no remembered account it opens the login screen instead.
 * If a user id already exists, it only uploads the device token. Static collections of tab views
 * let other classes reach the unread badges. The location-tips receiver is registered on every
 * resume and unregistered before any other activity is started, so it is live only while this
 * screen is in front.
 */
package com.xy.aliguli.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.R;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.dialog.DialogUtils;
import com.xy.aliguli.app.dialog.LoadingDialog;
import com.xy.aliguli.app.download.AsyncHttpUtil;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.activity.callbacks.HomeFragment;
import com.xy.aliguli.app.activity.callbacks.OralMessageFragment;
import com.xy.aliguli.app.activity.callbacks.SettingFragment;
import com.xy.aliguli.app.util.DeviceUtils;
import com.xy.aliguli.app.util.DimensionUtils;
import com.xy.aliguli.app.util.EncryptUtils;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 主activity
 */
public class MainActivity extends FragmentActivity {


    /** tab对应的Fragment */
    private Class tabFragments[] = {HomeFragment.class, OralMessageFragment.class,
            SettingFragment.class};
    /** tab图标 */
    private int tabIcons[] = {
            R.drawable.selector_menu_btn_home,
            R.drawable.selector_menu_btn_oral,
            R.drawable.selector_menu_btn_setting
    };
    /** tab标题*/
    private String tabTitles[];
    /** 消息数量提示 */
    public static HashMap<String, TextView> tabViews = new HashMap<String, TextView>();
    /**
     * Title views in tab order, appended once per indicator.
     */
    public static ArrayList<TextView> tabTitleViews = new ArrayList<TextView>();
    private LayoutInflater inflater;
    /** Tab切换的内容*/
    private FrameLayout tabContent;
    /** tag*/
    String tabTags[] = {"HomeFragment", "OralMessageFragment", "SettingFragment"};
    /** Tab切换的主布局 */
    public FragmentTabHost tabHost;
    /**
     * Registered in onCreate for message, new-version and connectivity broadcasts, and
     * unregistered only in onDestroy.
     */
    private MainMessageReceiver messageReceiver;
    /**
     * Registered in every onResume and unregistered in startActivity, startActivityForResult and
     * onDestroy. Those unregister calls are wrapped because the receiver may already be
     * unregistered.
     */
    private ElectronicFenceReceiver locationTipsReceiver;
    /** 定位 */
    private LocationManager locationManager = null;
    /* GPS位置变化监听事件 */
    private final LocationListener locationListener = new LocationListenerImpl(this);
    protected LoadingDialog loadingDialog;
    /** 用户消息*/
    MessageDao messageStore;
    /**
     * True until the first onResume, which switches to the settings tab once and then clears it.
     */
    private boolean initialTabPending = true;
    private String countryCode;
    private String phoneNumber;
    private String password;
    /** 用户名 */
    String username;
    /** 版本提示图 */
    ImageView newVersionDot;
    /**
     * Hash sent as "pwd". login() recomputes it, replacing the value read from the remembered
     * account.
     */
    private String encryptedPassword;
    private String udid;
    private boolean ready = true;
    /**
     * userId and token come from the login response and are then passed to AsyncHttpUtil.init.
     */
    private String userId = "";
    private String token = "";
    private String versionName = "";
    BaseApplication app;
    SharedPrefs preferences;
    private String locale = "";
    Dialog fenceDialog;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        tabTitles = getResources().getStringArray(R.array.fragment_menu);
        messageStore = MessageDao.getInstance(this);
        preferences = SharedPrefs.getInstance(this);
        // The logged-in flag is set before any login attempt has finished.
        preferences.putBoolean("logined", true);
        loadingDialog = new LoadingDialog(this);
        setContentView(R.layout.fragment_tabs);
        username = app.getPersonInfo().getUsername(this);

        // The auto-login path runs only when the person info holds no user id yet. A non-empty id
        // means a session already exists, so only the device token is uploaded.
        if (app.getPersonInfo() != null && StringUtils.isNullOrEmpty(app.getPersonInfo().getUserId())) {// 手机号未登录，则自动登录
            String account = preferences.getStringWithDefault("remember_account", "");
            System.err.println("account remembered:" + !account.equals(""));
            if (!account.equals("")) {//已经登陆过
                // The remembered account is one comma-separated string with five fields in fixed
                // order: udid, phone number, password, encrypted password, country code.
                String[] string = account.split(",");
                udid = string[0];
                phoneNumber = string[1];
                password = string[2];
                encryptedPassword = string[3];
                countryCode = string[4];
                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The version name and the lowercase locale are kept for AsyncHttpUtil.init once
                // login succeeds.
                versionName = info.versionName + "";
                Locale localeObject = getResources().getConfiguration().locale;
                locale = localeObject.toString().toLowerCase();
                login();
            } else {
                // With no remembered account this activity finishes. onCreate still continues
                // below and builds the tabs.
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
            }

        } else {
            uploadDeviceToken();// 已登录时，直接上传devicetoken
        }
        // Tabs are built on every path, so tabHost is set before onResume reads it.
        initTabs();
        messageReceiver = new MainMessageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.aliguli.im.MESSAGE_RECEIVED");
        filter.addAction("com.aliguli.ACTION_NEW_VERSION");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(messageReceiver, filter);
        // Only created here; onResume does the registering.
        locationTipsReceiver = new ElectronicFenceReceiver(this);

    }

    /**
     * 初始化Tabs
     */
    private void initTabs() {
        inflater = LayoutInflater.from(this);
        tabContent = (FrameLayout) findViewById(R.id.realtabcontent);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; the tab fragments are placed into realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = tabFragments.length;
        tabTitleViews.clear(); // a main screen made before this one leaves its titles here
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]).setIndicator(
                    createTabIndicator(i));
            // 将Tab按钮添加进Tab选项卡中
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
        // The message badge is shown only when an old-info record exists, its notification count
        // for that imei and username is positive, and the message tab is not current.
        int msgUnreadCnt = 0;
        if (app.getOldInfo() != null)
            msgUnreadCnt = messageStore.countNotifications(app.getOldInfo().getImei(), username);
        if (app.getOldInfo() != null && msgUnreadCnt > 0
                && tabHost.getCurrentTab() != 1 && tabViews != null) {
            tabViews.get(tabTags[1]).setVisibility(View.VISIBLE);
            tabViews.get(tabTags[1]).setText(msgUnreadCnt + "");
        }
    }


    /**
     * 返回每个Tab按钮
     */
    private View createTabIndicator(int index) {
        // Builds one tab button and records its badge and title views in the static collections.
        // For index 1 it draws an 18dp red circle (radius 8dp, centred at 9dp) as the badge
        // background. For index 2 it keeps the new-version dot.
        View view = inflater.inflate(R.layout.tab_item_view, null);
        ImageView img = (ImageView) view.findViewById(R.id.iv_menu);
        TextView tv_hint = (TextView) view.findViewById(R.id.new_msg);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        if (index == 1) {
            Bitmap bm = Bitmap.createBitmap(
                    DimensionUtils.dpToPx(this, 18), DimensionUtils.dpToPx(this, 18),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);// 抗锯齿
            canvas.drawBitmap(bm, new Matrix(), paint);
            canvas.drawCircle(DimensionUtils.dpToPx(this, 9),
                    DimensionUtils.dpToPx(this, 9), DimensionUtils.dpToPx(this, 8), paint);
            tv_hint.setBackgroundDrawable(new BitmapDrawable(bm));
        }
        if (index == 2) {
            newVersionDot = (ImageView) view.findViewById(R.id.new_version);
        }
        img.setImageResource(tabIcons[index]);// 设置按钮图标
        tabViews.put(tabTags[index], tv_hint);
        textView.setText(tabTitles[index]);// 设置按钮文字
        tabTitleViews.add(textView);
        return view;
    }

    /**
     * The username sent is the country code followed by the phone number. The udid is taken from
     * the device again rather than from the remembered string. The reply goes to
     * MainLoginResponseHandler, which is built with this activity.
     */
    private void login() {
        showLoading(getString(R.string.logining));
        app.getPersonInfo().setCountryCode(countryCode);
        app.getPersonInfo().setPhoneNumber(phoneNumber);
        String username = countryCode + phoneNumber;
        udid = DeviceUtils.getUdid(MainActivity.this);
        // The hash input joins udid, username, plain password and a fixed suffix in that order;
        // any change of order changes the "pwd" value sent.
        String value = udid + username + password + "#1QWE";
        encryptedPassword = EncryptUtils.encrypt(value);
        app.getPersonInfo().setUdid(udid);
        System.out.println("---------->udid=" + udid);
        RequestParams par = new RequestParams();
        par.put("udid", udid);
        par.put("user", username);
        par.put("upass", password);
        par.put("pwd", encryptedPassword);
        par.put("country", countryCode);
        AsyncHttpUtil.get("http://api.service.example//user/login.php", par, new MainLoginResponseHandler(this));
    }

    /**
     * Package-private so other classes in this package can trigger it; the list is requested in
     * JSON format.
     */
    final void fetchGkList() {
        RequestParams par = new RequestParams();
        par.put("format", "json");
        AsyncHttpUtil.get("http://api.service.example//api/gklist.php", par, new MainGkListResponseHandler(this));
    }

    /**
     * Reads userid and token; "mobile" is optional. A non-empty mobile becomes the imei of a new
     * OldInfoEntity and is saved under "<username>_oldinfo_imei" (e.g. "u1_oldinfo_imei") so
     * onResume can restore it. An empty or missing mobile clears old info. The username here is
     * the field set in onCreate, not the local one built in login.
     */
    void handleLoginResponse(JSONObject result) {
        //umeng统计
        MobclickAgent.onEvent(this, "login");
        this.userId = result.getString("userid");
        this.token = result.getString("token");
        String imei = "";
        if (result.containsKey("mobile")) {
            imei = result
                    .getString("mobile");
        }

        if (!StringUtils.isNullOrEmpty(imei)) {
            OldInfoEntity info = new OldInfoEntity();
            info.setImei(imei);
            preferences.putString(username + "_" + "oldinfo_imei", imei);
            app.setOldInfo(info);
        } else {
            app.setOldInfo(null);
        }
        app.getPersonInfo().setUserId(userId);
        // The session values reach AsyncHttpUtil before the device-token upload that follows.
        AsyncHttpUtil.init(userId, token, Build.VERSION.RELEASE + "", versionName, locale);
        uploadDeviceToken();
        preferences.putString("country_code", countryCode);
        preferences.putString("phone_number", phoneNumber);
        preferences.putString("password", password);
    }

    /**
     * Sends the application's userKey as "devicetoken" with the username. Nothing is sent when the
     * person info is null.
     */
    private void uploadDeviceToken() {
        if (BaseApplication.getInstance().getPersonInfo() != null) {
            String username = BaseApplication.getInstance().getPersonInfo().getUsername(MainActivity.this);
            RequestParams par = new RequestParams();
            par.put("user", username);
            par.put("devicetoken", BaseApplication.getInstance().userKey);
            AsyncHttpUtil.post("http://api.service.example/user/upload_ios.php", par, new MainMessageResponseHandler(this));
        }
    }

    /**
     * A null message keeps whatever text the dialog already had.
     */
    protected void showLoading(String msg) {
        if (msg != null)
            loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first back press (repeat count 0) sends the whole task to the background without
        // calling super, so the activity is not finished. Repeated key events fall through to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void hideLoading() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 for request code 102 is forwarded, as message what 105 with obj
        // 101. Nothing is sent while HomeFragment.handler is null.
        if (resultCode == 101 && requestCode == 102) {
            Message msg = new Message();
            msg.what = 105;
            msg.obj = 101;
            if (HomeFragment.handler != null)
                HomeFragment.handler.sendMessage(msg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Restores missing old info through the imei saved by handleLoginResponse. findByImei may
        // return null, so old info can stay null.
        if (app.getOldInfo() == null && app.getPersonInfo() != null) {
            String imei = preferences.getString(app.getPersonInfo().getUsername(this) + "_" + "oldinfo_imei");
            OldInfoEntity info = app.getOldInfoDao().findByImei(imei);
            app.setOldInfo(info);
        }
        // Refreshes the message badge on each resume unless the message tab is showing.
        if (tabHost.getCurrentTab() != 1) {
            int msgUnreadCnt = 0;
            if (app.getOldInfo() != null)
                msgUnreadCnt = messageStore.countNotifications(app.getOldInfo().getImei(), username);
            if (msgUnreadCnt > 0) {
                tabViews.get(tabTags[1]).setText(msgUnreadCnt + "");
                tabViews.get(tabTags[1]).setVisibility(View.VISIBLE);
            }
        }
        if (initialTabPending) {
            tabHost.setCurrentTab(2);
            setVisible(true);
            initialTabPending = false;
        }
        MobclickAgent.onResume(this);      //统计时长
        // An intent whose "oral" extra equals "oral" opens the message tab. onNewIntent stores
        // newer intents, so they are seen here too. The extra is then reset to "" so a later
        // resume does not switch again.
        Intent intent = getIntent();
        String value = intent.getStringExtra("oral");
        System.out.println("value:" + value + ",mTabHost" + tabHost);
        if (value != null && value.equals("oral") && tabHost != null) {
            System.out.println("mTabHost.setCurrentTab(1)");
            tabHost.setCurrentTab(1);
            setVisible(true);
            intent.putExtra("oral", "");
        }
        // Registered again on each resume because starting another activity unregisters it.
        if (locationTipsReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.aliguli.ACTION_LOCATION_TIPS");
            registerReceiver(locationTipsReceiver, filter);
        }
        // The fence tip is shown once: the flag is cleared before the dialog opens, and only when
        // old info exists. An empty nickname is replaced by a default phrase.
        if (preferences.getBoolean("electronic_fence_tips", false)) {
            if (app.getOldInfo() != null) {
                preferences.putBoolean("electronic_fence_tips", false);
                fenceDialog = DialogUtils.showRadioDialog(this, null,
                        new String[]{getText(R.string.electronic_fence_tips).toString(),
                                getText(R.string.electronic_fence_content) + (StringUtils.isNullOrEmpty(app.getOldInfo().getNickname()) ? "他/她" : app.getOldInfo().getNickname()) + getText(R.string.electronic_fence_content2)}, null, true,
                        new ElectronicFenceClickListener(locationTipsReceiver));
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this); // 统计时长
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws, which is caught here.
        try {
            if (messageReceiver != null)
                unregisterReceiver(messageReceiver);
            if (locationTipsReceiver != null)
                unregisterReceiver(locationTipsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so onResume's getIntent sees the newest "oral" extra.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Stops location tips while another activity is in front; onResume registers the receiver
        // again.
        try {
            if (locationTipsReceiver != null)
                unregisterReceiver(locationTipsReceiver);
        } catch (Exception e) {
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (locationTipsReceiver != null)
                unregisterReceiver(locationTipsReceiver);
        } catch (Exception e) {
        }
        super.startActivityForResult(intent, requestCode);
    }

    // 位置变化回调，目前不做处理
    void handleLocation(Location loc) {
    }

}
