/*
 * Application object that sets up shared services and holds state that activities read through
 * getInstance or getApplication. onCreate stores the instance and initializes the map SDK and the
 * DAOs. It loads the oldInfo record by the IMEI saved under the user's key, installs a crash
 * handler, registers AppBroadcastReceiver, starts the push service and schedules a repeating
 * service-check alarm. It then derives fenceRange, may start the location service and configures
 * ImageLoader. showNotification posts a notification only when another app is in front, keeping
 * the unread message count in MessageDao; otherwise it only plays a sound.
 */
package com.xy.aliguli.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xy.aliguli.app.crash.CrashHandler;
import com.xy.aliguli.app.activity.MainActivity;
import com.xy.aliguli.app.activity.callbacks.OralMessageFragment;
import com.xy.aliguli.app.db.MessageDao;
import com.xy.aliguli.app.db.OldInfoDao;
import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.entity.PersonInfoEntity;
import com.xy.aliguli.app.entity.SetAdminEntity;
import com.xy.aliguli.app.media.AudioController;
import com.xy.aliguli.app.service.IMPushService;
import com.xy.aliguli.app.service.LocationService;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用程序Application类
 */
public class BaseApplication extends Application {

	/**
	 * Static counter that showNotification reloads from MessageDao before incrementing, so the
	 * stored count is what persists.
	 */
	public static int notificationCount = 0;

	PersonInfoEntity personInfo;
	private OldInfoEntity oldInfo;
	private MessageDao messageDao;
	private OldInfoDao oldInfoDao;

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	private AlarmManager alarmManager;
	private AppBroadcastReceiver messageReceiver;

	/**
	 * Compares each running service's full class name with the given one; an empty list returns
	 * false.
	 */
	public static boolean isServiceRunning(Context context,
			String fullServiceClassName) {
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> service = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(service.size() > 0)) {
			return false;
		}
		for (int i = 0; i < service.size(); i++) {
			if (service.get(i).service.getClassName()
					.equals(fullServiceClassName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * True only when the top task's top activity belongs to another package; it relies on instance
	 * being set.
	 */
	public static boolean isAppInBackground() {

		ActivityManager am = (ActivityManager) getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tskInfo = am.getRunningTasks(1);

		return !tskInfo.isEmpty()
				&& !tskInfo.get(0).topActivity.getPackageName().equals(
						getInstance().getPackageName());
	}

	public static String userKey;
	public boolean initialized = false;
	public ArrayList oldInfos;
	/**
	 * Broadcasts the check action first after 30 seconds and then roughly every 30 seconds of
	 * elapsed time, waking the device. FLAG_UPDATE_CURRENT with request code 0 reuses one
	 * PendingIntent, so calling this again replaces the alarm instead of adding another.
	 */
	private void scheduleCheckService() {
		//Section Start - 服务检测
		Intent checkServiceIntent = new Intent("com.aliguli.ACTION_CHECK_SERVICE");

		PendingIntent pendingCheckServiceIntent = PendingIntent.getBroadcast(
				this, 0, checkServiceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 30 * 1000;

		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, 30 * 1000,
				pendingCheckServiceIntent);
		//Section End
	}

	public BaseApplication() {
		// Created in the constructor so oldInfos is never null, even before onCreate.
		oldInfos = new ArrayList<OldInfoEntity>();
	}

	public void showNotification(Context ctx, Class activityClass, String title, String content, String ticker, boolean playSound) {
		NotificationManager notification = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent;
		// isAssignableFrom is true when activityClass is OralMessageFragment or one of its
		// supertypes; in that case MainActivity opens with the "oral" extra instead.
		if (activityClass.isAssignableFrom(OralMessageFragment.class)) {
			notificationIntent = new Intent(ctx, MainActivity.class);
			notificationIntent.putExtra("oral", "oral");
		}else{
			notificationIntent = new Intent(ctx, activityClass);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so only
		// the latest notification's target is kept.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		builder.setContentText(content);
		builder.setTicker(ticker);
		builder.setSmallIcon(R.drawable.app_icon);

		if (playSound)
		builder.setSound(Uri.parse("android.resource://"
				+ getPackageName() + "/2131034120"));

		// Fixed notification ids make each kind replace its predecessor: the battery-low title
		// uses one id and all other notifications share another.
		if (BaseApplication.isAppInBackground()) {
		if (title.equals(getText(R.string.battery_low_notification_title)
				.toString())) {
			notification.notify(R.string.hello_world, builder.build());
		}else{
			int count = messageDao.getMessageCount();
			BaseApplication.notificationCount = count;
	      notificationCount++;
	      // Keeps the first two characters, puts the count where index 2 was and appends the rest
	      // from index 3; ticker must have at least 3 characters. For example, "ab1cd" with a
	      // count of 12 becomes "ab12cd".
	      String newTicker = ticker.substring(0, 2)
	          + String.valueOf(BaseApplication.notificationCount)
	          + ticker.substring(3);

	      messageDao.updateMessageCount(BaseApplication.notificationCount);

	      builder.setTicker(newTicker);
	      notification.notify(R.string.app_name, builder.build());
		}
	      } else {

					// In the foreground no notification is posted; only the notification raw
					// resource is played, and only when playSound is set.
					if (playSound) {
						AudioController musicController = AudioController
								.getInstance();
			AssetFileDescriptor afd = this.getResources().openRawResourceFd(
					R.raw.notification);
					if (musicController != null) musicController.playAssetLooping(afd, false);
	      }
	}
}

	public OldInfoEntity getOldInfo() {
		return oldInfo;
	}

	public void setOldInfo(OldInfoEntity oldInfo) {
		this.oldInfo = oldInfo;
	}

	public PersonInfoEntity getPersonInfo() {
		return personInfo;
	}

	public OldInfoDao getOldInfoDao() {
		return oldInfoDao;
	}

	public MessageDao getMessageDao() {
		return messageDao;
	}

	/**
	 * Removes only the message notification and resets the stored count; cancelAllNotifications
	 * also removes the battery-low one.
	 */
	public void cancelAppNotification() {
		NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification.cancel(R.string.app_name);
		messageDao.clearMessageCount();
	}

	public void cancelAllNotifications() {
		NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification.cancel(R.string.app_name);
		notification.cancel(R.string.hello_world);
		messageDao.clearMessageCount();
	}

	public boolean fenceEnabled = false;
	public boolean loggedIn = false;
	public boolean hasOtherMessage = false;
	public boolean locationUploaded = false;
	public HashMap<String, SetAdminEntity> groupMembers = new HashMap<String, SetAdminEntity>();
	/**
	 * Default until onCreate derives it from preferences for the current oldInfo.
	 */
	public int fenceRange = 1;
	public boolean enabled = true;
	public HashMap pendingByGroup = new HashMap();
	public ArrayList systemContacts = new ArrayList();

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		SDKInitializer.initialize(this);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    personInfo = new PersonInfoEntity();
	    messageDao = MessageDao.getInstance(getApplicationContext());
	    oldInfoDao = OldInfoDao.getInstance(getApplicationContext());
	    SharedPrefs sp = SharedPrefs.getInstance(this);
	    // The IMEI is stored under the username followed by "_oldinfo_imei"; if no record matches,
	    // oldInfo may be null and the fence setup below is skipped.
	    String imei = sp.getString(personInfo.getUsername(BaseApplication.this) + "_" + "oldinfo_imei");
	    oldInfo = oldInfoDao.findByImei(imei);

		//Providing name of log file
		CrashHandler handler = CrashHandler.getInstance();
		File logFile = new File(StoragePaths.getLogDir(), "crash.log");
		handler.init(logFile, new CrashLogListener(this));

		//Override default handler
		Thread.setDefaultUncaughtExceptionHandler(handler);

		messageReceiver = new AppBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.aliguli.im.ACTION_LOGOUT");
		filter.addAction("com.aliguli.ACTION_LOCATION");
		registerReceiver(messageReceiver, filter);
		System.out.println("Application registerReceiver(messageReceiveBroad, filter)");
		startService(new Intent(this, IMPushService.class));

		//Start service checker
		scheduleCheckService();
		if (oldInfo != null) {
			// Maps the stored setting to a range: 0 gives 1, 2 gives 3, and 5 becomes 10 instead
			// of 6; a missing value defaults to 0.
			int originalFenceRange = sp.getIntWithDefault(oldInfo.getImei() + "_fence_range", 0);
			if (originalFenceRange == 5) {
				fenceRange = 10;
			}else{
				fenceRange = originalFenceRange + 1;
			}
			// The location service starts at launch only when the fence is enabled for this IMEI.
			if (sp.getBoolean(oldInfo.getImei() + "_electronic_fence", false)) {
			final Intent locationIntent = new Intent(this, LocationService.class);
			startService(locationIntent); // 启动定位服务
			}
		}

		// Images are decoded as RGB_565 with corners rounded by 5. The same default header image
		// stands in while loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_header)
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnFail(R.drawable.default_header)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		//Initialize ImageLoader with configuration.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(480, 800)
		.memoryCache(new WeakMemoryCache())	
		.memoryCacheSize(2 * 1024 * 1024)
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileCount(1000)
		.defaultDisplayImageOptions(options)	
		.build();
		ImageLoader.getInstance().init(config);


		initialized = false;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}
}
