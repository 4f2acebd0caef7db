/*
 * Checks the reminder cycle. Creating the service arms a wakeup alarm eight hours ahead, and
 * firing it posts notification 1 with a battery icon and a tap target of BonusInfo, then arms the
 * next alarm. When offline, the reminder is held until the first connectivity broadcast, and later
 * broadcasts post nothing more.
 */
package raldeto.soft.BATTERY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
	/**
	 * 8 × 60 × 60 × 1000 = 28,800,000 ms.
	 */
	private static final long EIGHT_HOURS = 8 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/** Creates the service and fires the alarm it arms, checking that it is 8 h ahead. */
	private void startAndFireAlarm() {
		// Only create runs, so the alarm checked below must be armed in onCreate.
		Robolectric.buildService(NotificationController.class).create();
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// An exact match holds because the test clock does not move between creation and this
		// check.
		assertEquals(SystemClock.elapsedRealtime() + EIGHT_HOURS, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		// Runs the main looper so the work queued by the fired alarm completes before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertReminderPosted() {
		Notification posted = notifications.getNotification(1);
		assertNotNull(posted);
		assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle().toString());
		int icon = posted.getSmallIcon().getResId();
		// Accepts any of icon0 to icon4, taking their resource ids to lie between those two ends.
		assertTrue(icon >= R.drawable.icon0 && icon <= R.drawable.icon4);
		assertEquals(BonusInfo.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull("re-armed", alarms.peekNextScheduledAlarm());
	}

	@Test
	public void theAlarmPostsTheReminderWhenOnline() {
		startAndFireAlarm();
		assertReminderPosted();
	}

	@Test
	public void offlineTheReminderWaitsForTheFirstConnection() {
		// Kept so the online state can be restored later in the test.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network is what counts as offline here.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startAndFireAlarm();
		assertEquals(0, notifications.size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The first connectivity change after going online should deliver the held reminder.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertReminderPosted();

		// Clearing the posted notification lets the next assert see whether a second one appears.
		manager.cancelAll();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a second change posts nothing", 0, notifications.size());
	}
}
