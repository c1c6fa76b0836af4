/*
 * Drives an app under Robolectric one step at a time, doing the system's share of the work between
 * the app's calls. Each step idles the main looper, then moves the ShadowApplication queues of
 * started and stopped services and started activities into Robolectric controllers. Services are
 * kept in `services` by class, and activities in `stack` with the last entry on top. It then pops
 * finishing activities and hands their results down. running() copies every change to `services`
 * into the shadow ActivityManager. run and until only loop over step, and shutdown must end each
 * test because it destroys the controllers and resets the app's static singletons by reflection.
 */
package com.xy.aliguli.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
import com.loopj.android.http.AsyncHttpClient;
import com.xy.aliguli.app.download.AsyncHttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, as Android would do it: runs the main looper, starts the services
 * and activities the app asks for, keeps the activity stack and hands results back to the caller.
 */
public class Host {

	/** The app's own singletons, which outlive one test in Robolectric's shared class loader. */
	private static final String[] SINGLETONS = { "com.xy.aliguli.app.util.SharedPrefs",
			"com.xy.aliguli.app.media.AudioController", "com.xy.aliguli.app.db.MessageDao",
			"com.xy.aliguli.app.db.OldInfoDao", "com.xy.aliguli.app.db.PositionDao",
			"com.xy.aliguli.app.db.RemindDao", "com.xy.aliguli.app.net.MinaClientHandler",
			"com.xy.aliguli.app.qrcode.camera.CameraManager",
			"com.nostra13.universalimageloader.core.ImageLoader" /* its caches would show the last test's pictures */ };

	/**
	 * Taken from Robolectric once, when the Host is built; the package manager, activity manager
	 * and shadows below are all reached through this instance.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in start order; the last one is the activity that top() returns.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * One controller per service class. A second start of the same class reuses it, so onCreate
	 * runs once and only onStartCommand repeats.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	/** Intents for other apps (no component: the installer, a browser), kept here instead of started. */
	public final List<Intent> external = new ArrayList<Intent>();

	/** The stand-in backend, with the run's data file. */
	public static StubServer startServer() throws Exception {
		StubServer server = new StubServer();
		// The relative path resolves against the JVM's working directory.
		server.start(new File("stubs/server/data.json"));
		return server;
	}

	/**
	 * The phone's SMS service (asked for the subscription when a text is divided), which Robolectric lacks;
	 * its shadow SmsManager records the sending.
	 */
	public static void smsService() {
		// The proxy answers every ISms call. asBinder gets a fresh Binder so the service manager
		// can hold it; methods returning boolean get false and int get 0; everything else gets
		// null.
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/** Starts the launcher activity as the home screen does. */
	public Activity launch(Class<? extends Activity> launcher) {
		return start(new Intent(app, launcher).setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public Activity start(Intent intent) {
		// The class comes from the intent's explicit component, which is why step moves intents
		// without one to `external` before they reach here.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		stack.add(controller);
		// setup runs create, start, postCreate, resume and visible; any activity this starts is
		// only queued, and a later step stacks it above this entry.
		controller.setup();
		return controller.get();
	}

	public Activity top() {
		// Null on an empty stack. Otherwise it is the last controller's activity even while it is
		// finishing, since finished ones leave the stack only in a step's sweep.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the host for about the given time. */
	public void run(long millis) {
		// Measured in wall-clock time, and the do-while steps at least once even for 0 ms. With
		// the 10 ms sleep per step, run(3000) makes at most about 300 steps.
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	public interface Condition {
		boolean met();
	}

	/** Runs until the condition holds; fails after the timeout. */
	public void until(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is tested before the first step, so one that already holds returns without
		// running the looper. The timeout is only checked after a false result.
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMillis + " ms; top: " + top());
			}
			step();
		}
	}

	/** Runs until an activity of the class is on top, and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T until(final Class<T> cls, long timeoutMillis) {
		until(new Condition() {
			public boolean met() {
				// isInstance(null) is false, so an empty stack keeps waiting; subclasses of cls
				// also match.
				return cls.isInstance(top());
			}
		}, timeoutMillis);
		return (T) top();
	}

	/** Runs until the app has shown a toast with the text. */
	public void untilToast(final String text) {
		until(new Condition() {
			public boolean met() {
				// Only toasts built on the app's custom layout count, matched by the text of their
				// R.id.tv_contant view; the timeout is a fixed 10 seconds.
				return ShadowToast.showedCustomToast(text, R.id.tv_contant);
			}
		}, 10000);
	}

	public void step() {
		// Runs every main-looper task due now, including messages that background threads posted
		// since the last step.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication application = shadowOf(app);
		Intent intent;
		// Starts are read before stops, so a start followed by a stop within one step creates the
		// service and then destroys it.
		while ((intent = application.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = application.getNextStoppedService()) != null) {
			// Removed before running() so the published list drops it; a stop for a service the
			// host never started finds no controller and only republishes the list.
			ServiceController<? extends Service> controller = services.remove(classOf(intent));
			running();
			if (controller != null) {
				controller.destroy();
			}
		}
		while ((intent = application.getNextStartedActivity()) != null) {
			// An intent without a component, such as an install or browser view, is recorded and
			// never started.
			if (intent.getComponent() == null) {
				external.add(intent);
				continue;
			}
			// Read before bringToFront, which may destroy activities above a singleTask one.
			Activity caller = top();
			if (bringToFront(intent)) {
				continue;
			}
			// With FLAG_ACTIVITY_CLEAR_TASK every activity, the caller included, is destroyed from
			// the top down, so the new one becomes the only entry.
			if (caller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
				}
			} else if (caller != null && !caller.isFinishing()) {
				// Otherwise the top goes to the background before the new activity is set up. A
				// finishing caller is skipped here because the sweep below pauses, stops and
				// destroys it.
				stack.get(stack.size() - 1).pause().stop();
			}
			start(intent);
		}
		// Walking down from the top keeps the indices still to visit valid after remove(i). For
		// example, with [A, B, C] and B finishing, removing index 1 leaves A at index 0, which is
		// visited next.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				// Read before removal, while the size still includes this entry.
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				controller.pause().stop().destroy();
				if (i > 0) {
					// the result goes to the activity that started this one
					ActivityController<? extends Activity> parent = stack.get(i - 1);
					try {
						// The parent's shadow matches the result to its startActivityForResult
						// request by the finished activity's own intent. The code and data are
						// whatever the finished activity passed to setResult, and they go to the
						// entry just below it.
						shadowOf(parent.get()).receiveResult(activity.getIntent(),
								shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without startActivityForResult: no result to hand back
					}
					// Only an activity that was on top brings its parent back; when a finishing
					// activity sat under another one, its parent stays stopped.
					if (wasTop) {
						parent.restart().resume();
					}
				}
			}
		}
		try {
			// The pause lets the HTTP, IM and server threads progress between looper idles, and it
			// paces run and until.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A singleTask activity already running is brought to the front with the new intent, as Android does. */
	private boolean bringToFront(Intent intent) {
		// Scanned from the bottom, so the lowest live singleTask instance of the class is the one
		// reused.
		for (int i = 0; i < stack.size(); i++) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing()
					&& launchMode(activity) == ActivityInfo.LAUNCH_SINGLE_TASK) {
				if (i == stack.size() - 1) {
					// Already on top, it only goes through pause, onNewIntent and resume, and
					// nothing is destroyed.
					controller.pause().newIntent(intent).resume();
				} else {
					// Otherwise everything above it is destroyed from the top down, then it
					// receives the intent, restarts and resumes.
					while (stack.size() > i + 1) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
					controller.newIntent(intent).restart().resume();
				}
				// True tells step not to start another instance.
				return true;
			}
		}
		return false;
	}

	private int launchMode(Activity activity) {
		try {
			// The launch mode comes from the package manager's entry for the activity; a missing
			// entry ends the step with an IllegalStateException.
			return app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startService(Intent intent) {
		Class<?> cls = classOf(intent);
		ServiceController<? extends Service> controller = services.get(cls);
		// First start of a class: the service is built with the intent, created, recorded and
		// published to the running list.
		if (controller == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> serviceClass = (Class<? extends Service>) cls;
			controller = Robolectric.buildService(serviceClass, intent).create();
			services.put(cls, controller);
			running();
		} else {
			// Later starts reuse the live service and only swap in the new intent.
			controller.withIntent(intent);
		}
		// Every start runs onStartCommand with flags 0 and start id 1.
		controller.startCommand(0, 1);
		// A service that called stopSelf during onStartCommand is removed and destroyed at once
		// instead of staying in the map.
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			// stopSelf ends the service as stopService does
			services.remove(cls);
			running();
			controller.destroy();
		}
	}

	/** The services that run, as the ActivityManager tells them. */
	private void running() {
		// The whole list is rebuilt from the keys and replaces the shadow's list, so
		// getRunningServices shows exactly the host's services, or none after shutdown.
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> cls : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, cls);
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	/** The system ends a service without onDestroy, as when its process dies; the IM link goes with it. */
	public void kill(Class<? extends Service> cls) {
		// Only the map entry goes; the controller is dropped without destroy, so the service's
		// onDestroy never runs.
		services.remove(cls);
		running();
		forget("com.xy.aliguli.app.net.MinaClient");
	}

	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls);
		return controller == null ? null : cls.cast(controller.get());
	}

	private Class<?> classOf(Intent intent) {
		try {
			// A null component throws NullPointerException here, and an unknown class name becomes
			// an IllegalArgumentException.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The texts shown by the visible views under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Only this view's own flag is checked, so an INVISIBLE or GONE view hides its whole
		// subtree; children are walked depth-first in order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass counts, buttons and edit fields included, and empty texts are
		// skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The text of the last toast the app showed. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast was shown. Otherwise the toast must carry the R.id.tv_contant view,
		// and a toast without it fails here.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_contant)).getText().toString();
	}

	/** Ends the run: closes activities and services and the IM link, and forgets the app's singletons. */
	public void shutdown() {
		// Activities are closed from the top down, and each failure is skipped so the rest still
		// close.
		while (!stack.isEmpty()) {
			try {
				stack.remove(stack.size() - 1).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// an activity already destroyed by the app
			}
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			try {
				controller.destroy();
			} catch (RuntimeException ignored) {
				// a service that stopped itself
			}
		}
		// The map is emptied and published, so the ActivityManager lists no services afterwards.
		services.clear();
		running();
		// The IM client is disconnected before the other singletons are cleared.
		forget("com.xy.aliguli.app.net.MinaClient");
		for (String name : SINGLETONS) {
			forget(name);
		}
		// the app's HTTP client is static, so it outlives the app here: its idle connections end with the app
		try {
			// Reflection on the private static field "client". closeIdleConnections with 0 ms
			// closes every connection that is idle at this moment, and any failure here fails the
			// teardown.
			Field client = AsyncHttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).getHttpClient().getConnectionManager()
					.closeIdleConnections(0, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void forget(String className) {
		try {
			Field field = Class.forName(className).getDeclaredField(
					className.endsWith("CameraManager") ? "cameraManager" : "instance");
			field.setAccessible(true);
			Object instance = field.get(null);
			if (instance != null && className.endsWith("MinaClient")) {
				// auto-reconnect off first, as the app's own disconnect does: else its filter loops on the closed session
				instance.getClass().getMethod("setAutoReconnect", boolean.class).invoke(instance, false);
				instance.getClass().getMethod("disconnect").invoke(instance);
			}
			// Set to null for every listed class, even one whose instance was already null; a
			// missing class or field becomes an IllegalStateException naming the class.
			field.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(className, e);
		}
	}
}
