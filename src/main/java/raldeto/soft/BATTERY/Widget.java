/*
 * Keeps every placed widget showing the battery percentage drawn over the chosen theme's image.
 * Placing a widget starts UpdateService with a force flag, and also starts NotificationController.
 * The service listens for battery broadcasts for as long as it runs and redraws only when the
 * whole percentage changes. The theme name is shared through the "battery" preferences, which
 * clearSettings empties.
 */
package raldeto.soft.BATTERY;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;

/**
 * Home-screen widget showing the battery level. Placing it starts the update service, which keeps
 * every widget drawn, and the reminder notifications.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Without this extra the service would wait for the next battery broadcast before drawing
		// the new widget.
		Intent forceUpIntent = new Intent(context, UpdateService.class);
		forceUpIntent.putExtra("EXTRA_NEW_WIDGET", true);
		context.startService(forceUpIntent);
		context.startService(new Intent(context, NotificationController.class));
	}

	/** Forgets the chosen theme, so the next redraw uses the first one. */
	public static void clearSettings(Context context) {
		// Clears every key in the "battery" file, not only the theme, and commit writes it before
		// returning.
		context.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Follows ACTION_BATTERY_CHANGED and redraws the widgets when the level changes. A start with
	 * EXTRA_NEW_WIDGET true redraws even when it has not.
	 */
	public static class UpdateService extends Service {
		private final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		/**
		 * Starts at -1 so that the first level received always differs and is drawn.
		 */
		private int lastLevel = -1;
		private BroadcastReceiver batteryReceiver;

		@Override
		public void onCreate() {
			super.onCreate();
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int level = level(intent);
					if (level != lastLevel)
						draw(level);
				}
			};
			// The battery broadcast can only be received through a receiver registered at run
			// time. Registering also delivers the current sticky value, so a first draw follows.
			registerReceiver(batteryReceiver, batteryFilter);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// After a sticky restart the intent is null, and the service then only resumes
			// listening.
			if (intent != null && intent.getBooleanExtra("EXTRA_NEW_WIDGET", false)) {
				Intent battery = registerReceiver(null, batteryFilter);
				if (battery != null)
					draw(level(battery));
			}
			// Asks the system to recreate the service if it is killed. It is recreated with a null
			// intent.
			return START_STICKY;
		}

		private static int level(Intent battery) {
			// Integer percentage that truncates. For example, 114 of 200 gives 11400 / 200 = 57,
			// and 113 of 200 gives 56.
			return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		}

		private void draw(int level) {
			// Recorded first so that a later broadcast at the same level is skipped.
			lastLevel = level;
			// Falls back to the first entry of the themes array when no theme is stored, as after
			// clearSettings.
			String theme = getSharedPreferences("battery", Context.MODE_PRIVATE).getString("KEY_CUR_THEME",
					getResources().getStringArray(R.array.themes)[0]);
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
			try {
				// The asset is looked up by the theme name plus ".png".
				InputStream image = getAssets().open(theme + ".png");
				views.setImageViewBitmap(R.id.result, BitmapFactory.decodeStream(image));
				image.close();
			} catch (IOException e) {
				// No image for this theme: the level is still drawn.
			}
			views.setTextViewText(R.id.text, level + "%");
			Intent details = new Intent(this, BonusInfo.class);
			details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and flags 0 give the same PendingIntent on every redraw, opening
			// BonusInfo in a new task.
			views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(this, 0, details, 0));
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// One RemoteViews is applied to every widget id of this provider at once.
			manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, Widget.class)), views);
		}

		@Override
		public void onDestroy() {
			// Matches the registration in onCreate, so the receiver does not outlive the service.
			unregisterReceiver(batteryReceiver);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			// The service is only started, never bound.
			return null;
		}
	}
}
