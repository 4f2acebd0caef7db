/*
 * Runs as a background service that posts a battery reminder notification about every eight hours,
 * but only while a network connection is active. onCreate sets up one shared notification builder
 * and the icon and text pools, registers notifReceiver for the custom alarm action, and schedules
 * the first alarm. When the alarm fires, notifReceiver either posts at once or registers
 * networkReceiver to wait for connectivity. newNotification posts, schedules the next alarm and
 * briefly wakes the screen. onDestroy starts the service again.
 */
package raldeto.soft.BATTERY;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class NotificationController extends Service {
	private NotificationManager notifManager;
	private ConnectivityManager connectivityManager;
	private PowerManager powerManager;
	private Resources resources;
	private AlarmManager alarmManager;
	/**
	 * Title, tap action, sound, vibration and lights are set once in onCreate; only the icon and
	 * text change per post.
	 */
	private NotificationCompat.Builder mBuilder;
	private Random random;
	private Integer[] notifIcons;
	private ArrayList<String> notifTexts;
	private PowerManager.WakeLock wakeLock;
	/**
	 * The same PendingIntent is used for every alarm, so AlarmManager.set replaces any pending
	 * alarm and only one stays scheduled.
	 */
	private PendingIntent createNotification;
	private final int SECOND = 1000;
	private final int MINUTE = 60 * SECOND;
	/**
	 * HOUR is 3,600,000 ms, so notifInterval is 28,800,000 ms, which still fits in an int before
	 * widening to long.
	 */
	private final int HOUR = 60 * MINUTE;
	/** Time between two notifications. */
	private final long notifInterval = 8 * HOUR;
	private BroadcastReceiver notifReceiver, networkReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		resources = getResources();
		notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		Intent intent = new Intent(this, BonusInfo.class);
		// Tapping the notification opens BonusInfo.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(resources.getString(R.string.app_name));
		mBuilder.setContentIntent(pIntent);
		mBuilder.setAutoCancel(true);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		// Wait 500 ms, then vibrate for 500 ms.
		mBuilder.setVibrate(new long[] { 500, 500 });
		// Green LED, 100 ms on and 100 ms off.
		mBuilder.setLights(Color.GREEN, 100, 100);

		notifIcons = new Integer[] { R.drawable.icon0, R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4 };

		// Thirteen base texts, always present.
		notifTexts = new ArrayList<String>();
		notifTexts.add("You can see lots of additional details!");
		notifTexts.add("Check your battery's voltage!");
		notifTexts.add("Wanna know your battery's voltage?");
		notifTexts.add("You can see your battery's voltage!");
		notifTexts.add("Check your battery's temperature!");
		notifTexts.add("Wanna know your battery's temperature?");
		notifTexts.add("You can see your battery's temperature!");
		notifTexts.add("Click here to check your battery's type!");
		notifTexts.add("Wanna see your battery's type? Click here!");
		notifTexts.add("You can see your battery's type!");
		notifTexts.add("Click here to check your battery's status!");
		notifTexts.add("Wanna check your battery's current status?");
		notifTexts.add("Did you know you can see your battery's status?");

		String[] themes = resources.getStringArray(R.array.themes);
		// Theme texts are added only if more than one theme exists, growing the pool from 13 to 24
		// texts.
		if (themes.length > 1) {
			notifTexts.add("Did you know you can change themes?");
			notifTexts.add("Try out different themes!");
			notifTexts.add("Check out other skins!");
			notifTexts.add("Refresh your battery's look!");
			notifTexts.add("Click here to change your battery's look!");
			notifTexts.add("Have you already tried out other themes? Click here!");
			notifTexts.add("There are more themes, give them a try! Click here!");
			notifTexts.add("That's not the only skin for your battery!");
			notifTexts.add("Bored of this theme? Change it here!");
			notifTexts.add("This theme looks dull? Pick a different one!");
			notifTexts.add("Don't like this theme? Click here to change it!");
		}

		random = new Random();

		// Registered only when the alarm fires offline; the first connectivity broadcast that
		// finds an active network posts and unregisters it.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null) {
					newNotification();
					// Unregistering stops later connectivity changes from posting extra
					// notifications.
					context.unregisterReceiver(this);
				}
			}
		};

		notifReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null) {
					newNotification();
				} else {
					// No alarm is rescheduled on this path; the cycle resumes only when
					// networkReceiver calls newNotification.
					registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
			}
		};

		// The receiver is registered before the alarm is set, so the broadcast always has a
		// listener.
		registerReceiver(notifReceiver, new IntentFilter("raldeto.soft.notif"));
		createNotification = PendingIntent.getBroadcast(this, 0, new Intent("raldeto.soft.notif"), 0);
		// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device, so the first post
		// comes eight hours after onCreate.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + notifInterval, createNotification);
	}

	@SuppressLint("Wakelock")
	private void newNotification() {
		// nextInt(length) picks an index from 0 to length-1, here 0 to 4.
		mBuilder.setSmallIcon(notifIcons[random.nextInt(notifIcons.length)]);
		mBuilder.setContentText(notifTexts.get(random.nextInt(notifTexts.size())));
		// Fixed id 1, so a new post replaces a previous one still showing.
		notifManager.notify(1, mBuilder.build());
		// The next alarm counts from this post; after waiting for a network, it comes eight hours
		// after connectivity returned.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + notifInterval, createNotification);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and acquire(SECOND) releases the lock by
		// itself after 1000 ms.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire(SECOND);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(notifReceiver);
		Intent intent = new Intent(this, NotificationController.class);
		// The new instance's onCreate registers the receiver again and schedules an alarm that
		// replaces the pending one.
		startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

}
