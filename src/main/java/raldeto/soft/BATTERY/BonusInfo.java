/*
 * Reads the latest battery broadcast once, when the screen is created, and fills four text views
 * from it. The Themes and back buttons are plain click handlers: one opens the theme picker over
 * this screen and the other closes it.
 */
package raldeto.soft.BATTERY;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the battery's status, voltage, temperature and technology, read from the sticky
 * ACTION_BATTERY_CHANGED intent, and leads on to the Themes screen.
 */
public class BonusInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bonus_info);
		// A null receiver registers nothing and only returns the last sticky battery intent. That
		// is null if none has been sent, and the texts then stay as the layout has them.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return;
		String[] states = getResources().getStringArray(R.array.states);
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// BATTERY_STATUS_UNKNOWN (1) to BATTERY_STATUS_FULL (5) index the states from 0.
		((TextView) findViewById(R.id.status)).setText("Status: " + states[status - 1]);
		((TextView) findViewById(R.id.voltage)).setText("Voltage: " + battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " mV");
		((TextView) findViewById(R.id.temperature)).setText("Temperature: " + battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 + " °C");
		((TextView) findViewById(R.id.technology)).setText("Technology: " + battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
	}

	/**
	 * Starts Themes on top of this screen, which stays in the back stack.
	 */
	public void themes(View v) {
		startActivity(new Intent(this, Themes.class));
	}

	public void back(View v) {
		finish();
	}
}
