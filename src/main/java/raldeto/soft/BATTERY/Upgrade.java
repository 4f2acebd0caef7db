/*
 * Handles a broadcast whose data names this app's package: clears widget settings, forces a redraw
 * and may show the what's-new dialog.
 */
package raldeto.soft.BATTERY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Upgrade extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A substring match on the data string, such as a package URI.
		if (intent.getDataString().contains(context.getResources().getString(R.string.package_name))) {
			Widget.clearSettings(context);
			Intent forceUpIntent = new Intent(context, Widget.UpdateService.class);
			forceUpIntent.putExtra("EXTRA_NEW_WIDGET", true);
			context.startService(forceUpIntent);
			if (context.getResources().getBoolean(R.bool.show_whats_new)) {
				Intent dialog = new Intent(context, WhatsNewDialog.class);
				// NEW_TASK is required to start an activity from a receiver's context.
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);
			}
		}
	}
}
