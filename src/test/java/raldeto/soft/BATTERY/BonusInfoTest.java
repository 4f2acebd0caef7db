/*
 * Sends a sticky battery broadcast, then starts BonusInfo. This checks that the four texts are
 * formatted from the broadcast's extras and that the buttons open Themes and finish the screen.
 */
package raldeto.soft.BATTERY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonusInfoTest {

	private static String text(BonusInfo screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBatteryDetailsAndLeadsOnToThemes() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
		battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
		// It must be sticky and sent before setupActivity, because onCreate reads the last sticky
		// battery intent without waiting.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		BonusInfo screen = Robolectric.setupActivity(BonusInfo.class);

		// BATTERY_STATUS_CHARGING is 2, so it selects index 1 of the states array.
		assertEquals("Status: Charging", text(screen, R.id.status));
		assertEquals("Voltage: 4123 mV", text(screen, R.id.voltage));
		assertEquals("Temperature: 31.2 °C", text(screen, R.id.temperature));
		assertEquals("Technology: Li-ion", text(screen, R.id.technology));

		((ViewGroup) screen.findViewById(R.id.bonusInfoButtons)).getChildAt(0).performClick();
		assertEquals(Themes.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The back button's click must reach finish.
		screen.findViewById(R.id.backButton).performClick();
		assertTrue(screen.isFinishing());
	}
}
