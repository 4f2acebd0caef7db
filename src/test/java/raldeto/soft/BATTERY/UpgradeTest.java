/*
 * Checks that replacing this app's package clears the stored theme, force-redraws the widget and
 * opens WhatsNewDialog. Replacing any other package changes nothing. It also checks that the
 * dialog shows the whatsNew text under the title "What's new?" and finishes on OK.
 */
package raldeto.soft.BATTERY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("battery", Context.MODE_PRIVATE);

	/**
	 * Robolectric's sendBroadcast drops the manifest filter's data scheme, so this delivers the
	 * broadcast as the system does: to each receiver that the package manager resolves for it.
	 */
	private void replace(String packageName) throws Exception {
		// A theme is stored first so the tests can tell whether the upgrade cleared it.
		settings.edit().putString("KEY_CUR_THEME", "blue").commit();
		// The "package:" data is what the manifest filter resolves against, and it carries which
		// package was replaced.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	@Test
	public void upgradingThisAppResetsTheWidgetAndShowsWhatsNew() throws Exception {
		replace("raldeto.soft.BATTERY");
		assertNull(settings.getString("KEY_CUR_THEME", null));
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(Widget.UpdateService.class.getName(), update.getComponent().getClassName());
		// The force flag makes the redraw use the now-default first theme at once.
		assertEquals(true, update.getBooleanExtra("EXTRA_NEW_WIDGET", false));
		assertEquals(WhatsNewDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void upgradingAnotherPackageDoesNothing() throws Exception {
		// The receiver still resolves for another package, so the package-name check must happen
		// inside onReceive.
		replace("com.example.other");
		assertEquals("blue", settings.getString("KEY_CUR_THEME", null));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void whatsNewShowsThisVersionsNewsAndOkFinishes() {
		WhatsNewDialog screen = Robolectric.setupActivity(WhatsNewDialog.class);
		// The dialog is the one the activity showed while being set up.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new?", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.whatsNew), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the queued button handler run before checking that the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, screen.isFinishing());
	}
}
